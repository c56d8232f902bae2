package net.norterel.restotablet.mvc.model.response;

import f1.c_2;

import java.io.Serializable;
import java.util.List;

import net.norterel.restotablet.mvc.model.PedidoDetalhe;

/**
 * Marked deprecated, so new code should not depend on this response.
 */
@Deprecated
public class PedidoDetalheResponse implements Serializable {

	private static final long serialVersionUID = 8120910640017240830L;

	@c_2("DataFieldList")
	private List<PedidoDetalhe> list;

	public List<PedidoDetalhe> getList() {
		return list;
	}
}
