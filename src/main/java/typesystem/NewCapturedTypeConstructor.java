/*
 * Extends TypeConstructorMarker only; it declares no methods or constants.
 */
package typesystem;

public interface NewCapturedTypeConstructor extends TypeConstructorMarker {
}
