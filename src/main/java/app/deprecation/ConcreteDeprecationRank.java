/*
 * Fixes stability to true for every subclass, so equal-level comparisons return zero.
 */
package app.deprecation;

public abstract class ConcreteDeprecationRank extends DeprecationRank {
    @Override
    public boolean isStable() {
        return true;
    }
}
