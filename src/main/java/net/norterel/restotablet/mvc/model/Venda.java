package net.norterel.restotablet.mvc.model;

/**
 * The class has no setters. Each Double may be null, so check it before unboxing.
 */
public class Venda {
	private String descricao;
	private Double percentualVendido;
	private Double valorVendido;

	/**
	 * Construct a new venda.
	 */
	public Venda() {
	}

	/**
	 * @return the descricao
	 */
	public String getDescricao() {
		return descricao;
	}

	/**
	 * @return the percentualVendido
	 */
	public Double getPercentualVendido() {
		return percentualVendido;
	}

	/**
	 * @return the valorVendido
	 */
	public Double getValorVendido() {
		return valorVendido;
	}
}
