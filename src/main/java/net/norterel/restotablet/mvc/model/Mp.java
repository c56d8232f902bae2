/*
 * Product entry read from the JSON keys CodigoMP, DescMP and ValorMP; the getters expose only the
 * description and the value.
 */
package net.norterel.restotablet.mvc.model;

import com.google.gson.annotations.SerializedName;

public class Mp {
	
	@SerializedName("CodigoMP")
	private String codigoMp;
	
	@SerializedName("DescMP")
	private String descMp;
	
	@SerializedName("ValorMP")
	private Double valorMp;

	public String getProductDescription() {
		return descMp;
	}

	public Double getProductValue() {
		return valorMp;
	}
	
}
