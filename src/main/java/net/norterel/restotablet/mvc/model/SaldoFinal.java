package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

/**
 * Closing balance of a cashier report; the app reads none of its values.
 */
public class SaldoFinal implements Serializable {

	private static final long serialVersionUID = 1L;
}
