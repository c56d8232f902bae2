package app.deprecation;

import kotlin.reflect.jvm.internal.impl.resolve.deprecation.DeprecationLevelValue;

/**
 * Ranks order by getLevel() first; isStable() only matters when levels tie.
 */
public abstract class DeprecationRank implements Comparable<DeprecationRank> {
    public abstract DeprecationLevelValue getLevel();

    public abstract boolean isStable();

    @Override
    public int compareTo(DeprecationRank other) {
        int compareTo = getLevel().compareTo(other.getLevel());
        // On equal levels a non-stable rank sorts after a stable one
        return (compareTo != 0 || isStable() || !other.isStable()) ? compareTo : 1;
    }
}
