/*
 * Serializable payload for closing a counter sale. create converts the domain orders into request
 * form and stores the launch id and the payment list through their setters.
 */
package net.norterel.restotablet.mvc.model;

import java.io.Serializable;
import java.util.List;

import net.norterel.restotablet.mvc.model.request.PedidoRequest;

/**
 * Closing of a counter sale (/caixa/encerrar-balcao.asp): the sale's launch id, its orders and
 * the payments made.
 */
public class AtendimentoBalcaoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String lancamentoId;
	protected List<PedidoRequest> pedidos;
	protected List<PedidoPagamento> pagamentos;

	public AtendimentoBalcaoDTO() {
	}

	public static AtendimentoBalcaoDTO create(String lancamentoId, List<Pedido> pedidos, List<PedidoPagamento> pagamentos) {
		AtendimentoBalcaoDTO dto = new AtendimentoBalcaoDTO();
		dto.setLancamentoId(lancamentoId);
		// Set directly because there is no setter for pedidos; the orders are stored as
		// PedidoRequest objects, not as Pedido.
		dto.pedidos = PedidoRequest.fromPedidos(pedidos);
		dto.setPagamentos(pagamentos);
		return dto;
	}

	public void setLancamentoId(String lancamentoId) {
		this.lancamentoId = lancamentoId;
	}

	public void setPagamentos(List<PedidoPagamento> pagamentos) {
		this.pagamentos = pagamentos;
	}
}
