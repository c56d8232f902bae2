package net.norterel.restotablet.mvc.model;

/**
 * All amounts are boxed Doubles that stay null unless filled from outside. The class has no
 * setters.
 */
public class Valor {

	private Double vlDiferenca;
	private Double valorReal;
	private String descricao;
	private Double vlInfo;

	/**
	 * Construct a new valor.
	 */
	public Valor() {
	}

	/**
	 * @return the descricao
	 */
	public String getDescricao() {
		return descricao;
	}

	/**
	 * @return the valorReal
	 */
	public Double getValorReal() {
		return valorReal;
	}

	/**
	 * @return the vlDiferenca
	 */
	public Double getVlDiferenca() {
		return vlDiferenca;
	}

	/**
	 * @return the vlInfo
	 */
	public Double getVlInfo() {
		return vlInfo;
	}

}
