/*
 * Holds nine Double amounts filled by deserialization; only valorDesconto and valorNf have
 * getters, so the other values cannot be read through this class.
 */
package net.norterel.restotablet.mvc.model;

public class TotalIcms {
	private Double outrosValores;
	private Double valorCofins;
	private Double valorCofinsSt;
	private Double valorDesconto;
	private Double valorIcms;
	private Double valorNf;
	private Double valorPis;
	private Double valorPisSt;
	private Double valorProduto;

	/**
	 * Construct a new total icms.
	 */
	public TotalIcms() {
	}

	public Double getValorDesconto() {
		return valorDesconto;
	}

	public Double getValorNf() {
		return valorNf;
	}
}
