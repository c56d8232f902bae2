package net.norterel.restotablet.mvc.model.response;

import f1.c_2;

import net.norterel.restotablet.mvc.model.ContentBody;
import net.norterel.restotablet.mvc.model.ImpressaoProducao;

public class AtendimentoBalcaoDTOResponse extends ContentBody {

	private static final long serialVersionUID = 4914250413283964651L;

	@c_2("ComandaDeProducao")
	private ImpressaoProducao impressaoProducao;

	/**
	 * This class has no setters, so both fields stay null unless assigned from outside its
	 * methods.
	 */
	private String lancamentoId;

	public ImpressaoProducao getImpressaoProducao() {
		return impressaoProducao;
	}

	public String getLancamentoId() {
		return lancamentoId;
	}
}
