/*
 * Holds settings deserialized with Gson: the three fields marked @SerializedName are read from the
 * Portuguese JSON keys, and the rest are read under their own names.
 */
package net.norterel.restotablet.mvc.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Configuration implements Serializable {
	
	private static final long serialVersionUID = 8454316638161804518L;
	public static final String DEFAULT_LABEL_OF_FEE = "GORJETA";

	@SerializedName("informarPessoas")
	private Boolean informPeople;
	
	@SerializedName("naoDiferenciar")
	private Boolean notDifferentiate;
	
	@SerializedName("nomenclatura")
	private String labelOfFee;
	
	private boolean exigeSenhaDeCancelamento;
	private boolean permiteVendaBalcao;
	private Boolean bloquearAtendimentoNaConferencia;

	/**
	 * Boxed, so this is null when the key is missing; unboxing it directly would throw.
	 */
	public Boolean getInformPeople() {
		return informPeople;
	}

	public Boolean getNotDifferentiate() {
		return notDifferentiate;
	}

	/**
	 * Falls back to "GORJETA" when the label is null or only spaces, so callers always get text to
	 * show.
	 */
	public String getLabelOfFee() {
		return labelOfFee != null && !labelOfFee.trim().isEmpty() ? labelOfFee : DEFAULT_LABEL_OF_FEE;
	}

	public boolean isExigeSenhaDeCancelamento() {
		return exigeSenhaDeCancelamento;
	}

	public boolean isPermiteVendaBalcao() {
		return permiteVendaBalcao;
	}
	
}
