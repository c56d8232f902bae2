/*
 * Another TypeConstructorMarker subtype with an empty body, used purely as a type.
 */
package typesystem;

public interface SimpleTypeConstructor extends TypeConstructorMarker {
}
