/*
 * Declares a single check of whether two KotlinTypeMarker values are equal types.
 */
package typesystem;

public interface TypeEqualityChecker {

    boolean isEqualTypes(KotlinTypeMarker first, KotlinTypeMarker second);

}
