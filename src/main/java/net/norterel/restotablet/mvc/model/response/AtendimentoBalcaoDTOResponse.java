/*
 * Response read back after an AtendimentoBalcao request. It is a ContentBody plus one
 * ImpressaoProducao and a lancamentoId, exposed read-only through getters.
 */
package net.norterel.restotablet.mvc.model.response;

import com.google.gson.annotations.SerializedName;

import net.norterel.restotablet.mvc.model.ContentBody;
import net.norterel.restotablet.mvc.model.ImpressaoProducao;

public class AtendimentoBalcaoDTOResponse extends ContentBody {

	private static final long serialVersionUID = 4914250413283964651L;

	/**
	 * Gson fills this field from the JSON key ComandaDeProducao instead of the field name.
	 */
	@SerializedName("ComandaDeProducao")
	private ImpressaoProducao impressaoProducao;

	private String lancamentoId;

	public ImpressaoProducao getImpressaoProducao() {
		return impressaoProducao;
	}

	public String getLancamentoId() {
		return lancamentoId;
	}
}
