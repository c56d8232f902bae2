/*
 * Serializable line holding quantity, unit price, total price and product name, read through
 * getters. Nothing in the class sets the fields, so they hold whatever a deserializer fills in.
 */
package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

public class PedidoVendaCupomDTO implements Serializable {

	private static final long serialVersionUID = -830762876354724687L;
	
	private Double qde, precoUnitario, precoTotal;
	private String un;
	private String produtoNome;
	private String qdeFormatada;
	
	/**
	 * Construct a new pedido venda cupom dto.
	 */
	public PedidoVendaCupomDTO() {
	}

	public Double getPrecoTotal() {
		return precoTotal;
	}

	public Double getPrecoUnitario() {
		return precoUnitario;
	}

	public String getProdutoNome() {
		return produtoNome;
	}

	public Double getQde() {
		return qde;
	}

}
