/*
 * Read-only data of a non-fiscal sale receipt: header fields, the product lines, subtotal, the
 * service fee with its label, discount, grand total, the payments made and the change. It extends
 * ContentBody and adds getters only.
 */
package net.norterel.restotablet.mvc.model;

import java.util.List;

/**
 * Non-fiscal receipt of a sale (/caixa/venda-cupom.asp).
 */
public class VendaCupomDTO extends ContentBody {

	private static final long serialVersionUID = 1L;

	private String nomeFantasia;
	private String tipo;
	private String atendimento;
	private String lancamentoId;
	/**
	 * Date and time are kept as text and are not parsed here.
	 */
	private String dataHoraAtendimento;
	private String usuario;
	/**
	 * Each line is a PedidoVendaCupomDTO, and the getter returns this list itself.
	 */
	private List<PedidoVendaCupomDTO> produtos;
	private Double subTotal;
	private String rotuloTaxaServico;
	private Double taxaServico;
	private Double desconto;
	private Double totalGeral;
	/**
	 * Reuses FormaPagamento, so each payment can be asked isMoney or isCardPayment.
	 */
	private List<FormaPagamento> pagamentos;
	private Double troco;

	public String getNomeFantasia() {
		return nomeFantasia;
	}

	public String getTipo() {
		return tipo;
	}

	public String getAtendimento() {
		return atendimento;
	}

	public String getLancamentoId() {
		return lancamentoId;
	}

	public String getDataHoraAtendimento() {
		return dataHoraAtendimento;
	}

	public String getUsuario() {
		return usuario;
	}

	public List<PedidoVendaCupomDTO> getProdutos() {
		return produtos;
	}

	public Double getSubTotal() {
		return subTotal;
	}

	public String getRotuloTaxaServico() {
		return rotuloTaxaServico;
	}

	public Double getTaxaServico() {
		return taxaServico;
	}

	public Double getDesconto() {
		return desconto;
	}

	public Double getTotalGeral() {
		return totalGeral;
	}

	public List<FormaPagamento> getPagamentos() {
		return pagamentos;
	}

	public Double getTroco() {
		return troco;
	}
}
