package net.norterel.restotablet.mvc.model.response;

import net.norterel.restotablet.mvc.model.ContentBody;

/**
 * Reply of the balance check of a payment (/valida_saldo_atendimento.asp); only the error fields
 * of ContentBody are read.
 */
public class PedidoPagamentoResponse extends ContentBody {

	private static final long serialVersionUID = 1L;
}
