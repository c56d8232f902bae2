package net.norterel.restotablet.mvc.model;

import java.io.Serializable;
import java.util.List;

/**
 * Checking values of a cashier report: one row per payment method and the totals of the system
 * value (totalGeral), the informed value (totalVlReal) and the difference (totalVlFinal).
 */
public class ValorDeConferencia implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Valor> valores;
	private Double totalGeral;
	private Double totalVlReal;
	private Double totalVlFinal;

	public List<Valor> getValores() {
		return valores;
	}

	public Double getTotalGeral() {
		return totalGeral;
	}

	public Double getTotalVlReal() {
		return totalVlReal;
	}

	public Double getTotalVlFinal() {
		return totalVlFinal;
	}
}
