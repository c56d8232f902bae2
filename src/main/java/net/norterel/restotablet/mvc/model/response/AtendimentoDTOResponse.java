/*
 * ContentBody subclass that carries a read-only list of ImpressaoProducao. Gson fills it from the
 * plural key ComandasDeProducao, not the singular key that AtendimentoBalcaoDTOResponse uses.
 */
package net.norterel.restotablet.mvc.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.norterel.restotablet.mvc.model.ContentBody;
import net.norterel.restotablet.mvc.model.ImpressaoProducao;

public class AtendimentoDTOResponse extends ContentBody {
	private static final long serialVersionUID = -1469501434222517122L;

	@SerializedName("ComandasDeProducao")
	private List<ImpressaoProducao> impressoesProducao;

	public List<ImpressaoProducao> getImpressoesProducao() {
		return impressoesProducao;
	}
}
