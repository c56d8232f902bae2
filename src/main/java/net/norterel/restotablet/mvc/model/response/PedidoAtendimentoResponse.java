package net.norterel.restotablet.mvc.model.response;

import f1.c_2;

import java.util.List;

import net.norterel.restotablet.mvc.model.ContentBody;
import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO;

public class PedidoAtendimentoResponse extends ContentBody {

	private static final long serialVersionUID = -3219036598141531771L;

	@c_2("DataFieldList")
	private List<PedidoAtendimentoDTO> list;

	/**
	 * Returns the internal list reference, which is null if never populated.
	 */
	public List<PedidoAtendimentoDTO> getList() {
		return list;
	}
}
