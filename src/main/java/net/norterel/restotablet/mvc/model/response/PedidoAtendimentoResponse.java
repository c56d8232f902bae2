/*
 * ContentBody subclass that also carries a PedidoAtendimentoDTO list. Gson fills the list from the
 * DataFieldList key, and getList() exposes it.
 */
package net.norterel.restotablet.mvc.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.norterel.restotablet.mvc.model.ContentBody;
import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO;

public class PedidoAtendimentoResponse extends ContentBody {

	private static final long serialVersionUID = -3219036598141531771L;

	@SerializedName("DataFieldList")
	private List<PedidoAtendimentoDTO> list;

	public List<PedidoAtendimentoDTO> getList() {
		return list;
	}
}
