/*
 * Holds one anonymous subclass instance typed with ConcreteDeprecationRank, created once when the
 * class loads and returned unchanged by the static getter.
 */
package app.deprecation;

public final class TypeTokens {
    private static final kotlin.reflect.jvm.internal.impl.descriptors.a_2.a_3<ConcreteDeprecationRank> typeToken = new kotlin.reflect.jvm.internal.impl.descriptors.a_2.a_3<ConcreteDeprecationRank>() {};

    public static final kotlin.reflect.jvm.internal.impl.descriptors.a_2.a_3<ConcreteDeprecationRank> getTypeToken() {
        return typeToken;
    }
}
