package net.norterel.restotablet.mvc.model;

import java.io.Serializable;
import java.util.List;

/**
 * Net sales of a cashier report: one row per payment method and the total.
 */
public class VendaLiquida implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Venda> vendas;
	private Double totalVendaLiquida;

	public List<Venda> getVendas() {
		return vendas;
	}

	public Double getTotalVendaLiquida() {
		return totalVendaLiquida;
	}
}
