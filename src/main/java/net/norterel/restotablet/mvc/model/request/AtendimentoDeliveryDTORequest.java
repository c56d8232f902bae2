/*
 * Delivery request that reuses the AtendimentoBalcaoDTO shape. forDelivery creates an instance and
 * sets only the payments list and lancamentoId; it sets nothing else.
 */
package net.norterel.restotablet.mvc.model.request;

import java.util.List;

import net.norterel.restotablet.mvc.model.AtendimentoBalcaoDTO;
import net.norterel.restotablet.mvc.model.PedidoPagamento;

public class AtendimentoDeliveryDTORequest extends AtendimentoBalcaoDTO {

	private static final long serialVersionUID = 5887036658087916508L;

	/**
	 * The payments list is stored by reference rather than copied, so any later change the caller
	 * makes to it shows up in this request.
	 */
	public static AtendimentoDeliveryDTORequest forDelivery(String lancamentoId, List<PedidoPagamento> pagamentos) {
		AtendimentoDeliveryDTORequest atendimentoDelivery = new AtendimentoDeliveryDTORequest();
		atendimentoDelivery.setPagamentos(pagamentos);
		atendimentoDelivery.setLancamentoId(lancamentoId);
		return atendimentoDelivery;
	}

	@Override
	public void setLancamentoId(String lancamentoId) {
		this.lancamentoId = lancamentoId;
	}

	@Override
	public void setPagamentos(List<PedidoPagamento> pagamentos) {
		this.pagamentos = pagamentos;
	}
}
