/*
 * Marked @Deprecated. It wraps a list of PedidoDetalhe that Gson fills from the DataFieldList key,
 * and the list is readable through getList().
 */
package net.norterel.restotablet.mvc.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.norterel.restotablet.mvc.model.PedidoDetalhe;

@Deprecated
public class PedidoDetalheResponse implements Serializable {

	private static final long serialVersionUID = 8120910640017240830L;

	@SerializedName("DataFieldList")
	private List<PedidoDetalhe> list;

	public List<PedidoDetalhe> getList() {
		return list;
	}
}
