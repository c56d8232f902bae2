/*
 * An empty final class with no fields or methods.
 */
package cielo.orders.domain.extension;

public final class UtilExtensionKt {
}
