/*
 * Read-only item of a fiscal document: product code, description, quantity, unit of measure, unit
 * value and item value, exposed through getters only.
 */
package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

/**
 * Item of a fiscal document.
 */
public class Produtos implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codigoProduto;
	private String descricao;
	private Double quantidade;
	private String unidadeMedida;
	private Double valorUnitario;
	/**
	 * Stored as received, not computed from quantidade and valorUnitario.
	 */
	private Double valorItem;

	public String getCodigoProduto() {
		return codigoProduto;
	}

	public String getDescricao() {
		return descricao;
	}

	public Double getQuantidade() {
		return quantidade;
	}

	public String getUnidadeMedida() {
		return unidadeMedida;
	}

	public Double getValorUnitario() {
		return valorUnitario;
	}

	public Double getValorItem() {
		return valorItem;
	}
}
