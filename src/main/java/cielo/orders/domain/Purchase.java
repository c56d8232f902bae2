/*
 * Holds a single boolean status flag with no accessors.
 */
package cielo.orders.domain;

public class Purchase {
  private boolean status;
}
