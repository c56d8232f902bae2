/*
 * Envelope that wraps a single PedidoPagamento in the same dataset shape as the other request
 * envelopes, but under its own dataset name.
 */
package net.norterel.restotablet.mvc.model.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.norterel.restotablet.mvc.model.PedidoPagamento;

public class PedidoPagamentoRequest implements Serializable {

	private static final long serialVersionUID = 3932151201477201267L;
	private String                   dataSetName      = "Pagamento_DataSet";
	private List<PedidoPagamento>    dataFieldList;
	private Integer                  dataSetCount;

	/**
	 * Envelope holding the one payment, so dataSetCount is 1.
	 */
	public static PedidoPagamentoRequest create(PedidoPagamento pagamento) {
		// There are no setters, so the factory writes the private fields directly, and the list is
		// created here rather than at its declaration.
		PedidoPagamentoRequest request = new PedidoPagamentoRequest();
		request.dataFieldList = new ArrayList<>();
		request.dataFieldList.add(pagamento);
		request.dataSetCount = request.dataFieldList.size();
		return request;
	}
}
