package net.norterel.restotablet.mvc.model;

import f1.c_2;

/**
 * The getters expose the MP description and value under product-oriented names.
 */
public class Mp {
	
	@c_2("CodigoMP")
	private String codigoMp;
	
	@c_2("DescMP")
	private String descMp;
	
	@c_2("ValorMP")
	private Double valorMp;

	public String getProductDescription() {
		return descMp;
	}

	public Double getProductValue() {
		return valorMp;
	}
	
}
