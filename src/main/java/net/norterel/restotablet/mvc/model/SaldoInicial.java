package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

/**
 * Opening balance of one payment method in a cashier report.
 */
public class SaldoInicial implements Serializable {

	private static final long serialVersionUID = 1L;

	private String descricao;
	private Double valorInicial;

	public String getDescricao() {
		return descricao;
	}

	public Double getValorInicial() {
		return valorInicial;
	}
}
