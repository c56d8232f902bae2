/*
 * Marker subtype of TypeConstructorMarker that adds no members of its own.
 */
package typesystem;

public interface IntersectionTypeConstructor extends TypeConstructorMarker {
}
