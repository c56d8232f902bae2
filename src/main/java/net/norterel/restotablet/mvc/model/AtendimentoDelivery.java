/*
 * Carries one delivery order as a serializable body: address, customer, courier, products, payment
 * forecasts and amounts, all read through getters. getAddressLabel turns the address fields into a
 * printable label of up to three lines.
 */
package net.norterel.restotablet.mvc.model;

import java.util.Date;
import java.util.List;

public class AtendimentoDelivery extends ContentBody {
	
	private static final long serialVersionUID = 2244334617303035767L;
	
	private Double desconto;
	private String entregaBairro;
	private String entregaCEP;
	private String entregaCidade;
	private String entregaUF;
	private String entregaComplemento;
	private String entregaEndereco;
	private Integer entregaNumero;
	private String entregaReferencia;
	private String entregaNome;
	private String entregaTelefones;
	private Double frete;
	private String lancamentoId;
	private String memorando;
	private List<FormaPagamento> previsaoPagamento;
	private List<ProdutoDelivery> produtos;
	private Double valor;
	private Double valorTotal;
	private String clienteNome;
	private Long clienteID;
	private String clienteApelido;
	private Long modalidadeId;
	private Date envio;
	private String modalidadeDescricao;
	private String entregadorNome;
	private String entregadorApelido;
	private Double descontoPercentual;
	
	
	/**
	 * Puts the street and optional number on line one and the neighbourhood on line two, and adds
	 * a third line only when the reference or the complement has non-blank text. Example: street
	 * "Rua A", number 10, neighbourhood "Centro", reference "Perto da praça" and complement null
	 * give "Rua A - 10\nCentro\nPerto da praça".
	 */
	public String getAddressLabel() {
		StringBuilder sb = new StringBuilder();
		sb.append(getEntregaEndereco());

		if (getEntregaNumero() != null) {
			sb.append(" - ");
			sb.append(getEntregaNumero());
		}

		sb.append("\n");
		sb.append(getEntregaBairro());

		if ((getEntregaReferencia() != null && !getEntregaReferencia().trim().isEmpty()) || (getEntregaComplemento() != null && !getEntregaComplemento().trim().isEmpty())) {

			sb.append("\n");
			// A reference that is blank but not null is still appended; the separator below is
			// added only when the reference has text.
			if (getEntregaReferencia() != null) {
				sb.append(getEntregaReferencia());
			}

			// With reference "Casa 2" and complement "Fundos" the third line reads "Casa 2 /
			// Fundos"; with only a complement it has no separator.
			if (getEntregaReferencia() != null && !getEntregaReferencia().trim().isEmpty()) {
				sb.append(" / ");
			}

			if (getEntregaComplemento() != null) {
				sb.append(getEntregaComplemento());
			}
		}
		return sb.toString();

	}

	public String getClienteNome() {
		return clienteNome;
	}

	public Double getDesconto() {
		return desconto;
	}
	
	public String getEntregaBairro() {
		return entregaBairro;
	}
	
	public String getEntregaComplemento() {
		return entregaComplemento;
	}
	
	public String getEntregaEndereco() {
		return entregaEndereco;
	}
	
	public Integer getEntregaNumero() {
		return entregaNumero;
	}
	
	public String getEntregaReferencia() {
		return entregaReferencia;
	}

	public String getEntregaTelefones() {
		return entregaTelefones;
	}

	public Double getFrete() {
		return frete;
	}

	public String getLancamentoId() {
		return lancamentoId;
	}

	public String getMemorando() {
		return memorando;
	}

	public List<FormaPagamento> getPrevisaoPagamento() {
		return previsaoPagamento;
	}

	public List<ProdutoDelivery> getProdutos() {
		return produtos;
	}

	public Double getValor() {
		return valor;
	}

	public Double getValorTotal() {
		return valorTotal;
	}
	
}
