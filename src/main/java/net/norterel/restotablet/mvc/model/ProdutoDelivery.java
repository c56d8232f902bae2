/*
 * Read-only delivery order line. Gson maps its fields from the server's JSON names Id, Descricao,
 * Qde, ValorUnit and ValorTotal.
 */
package net.norterel.restotablet.mvc.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Product line of a delivery order.
 */
public class ProdutoDelivery implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("Id")
	private Integer productId;
	@SerializedName("Descricao")
	private String name;
	@SerializedName("Qde")
	private Double quantity;
	@SerializedName("ValorUnit")
	private Double price;
	/**
	 * Kept as sent; nothing here checks it against quantity times unit price.
	 */
	@SerializedName("ValorTotal")
	private Double total;

	public Integer getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public Double getQuantity() {
		return quantity;
	}

	public Double getPrice() {
		return price;
	}

	public Double getTotal() {
		return total;
	}
}
