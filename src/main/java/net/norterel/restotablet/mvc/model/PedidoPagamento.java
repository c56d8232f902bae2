/*
 * Data bean that callers fill through setters and read through a few getters. Most fields are
 * codes and amounts that are written but not read back here. fromFormaPagamento seeds an instance
 * from a FormaPagamento entry, and callers then add card, terminal and integration details. Gson's
 * SerializedName sends amountToPay under the key ValorAPagar.
 */
package net.norterel.restotablet.mvc.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class PedidoPagamento extends ContentBody {

	private static final long serialVersionUID = 2920524691111439189L;
	
	private Integer atendimento;
	private String codAutorizacaoTrans;
	private String codFormaPagamentoInterna;
	private String conexaoId;
	/**
	 * Created at construction, so each new instance gets its own random value; no setter here
	 * changes it.
	 */
	private String guuid = UUID.randomUUID().toString();	
	private String nsu;
	private Integer unidade;
		
	private String codFormaPagamento;
	private String codTipoFormaPagamento;
	private String lancamentoId;
	private Double saldo;
	private Double troco;
	/**
	 * Gson uses the key ValorAPagar for this field, so renaming the Java field does not change the
	 * serialized form.
	 */
	@SerializedName("ValorAPagar")
	private Double amountToPay;
	private Double valorPago;
	private Long numParcelas;
	private String bandeira;
	
	private String numTerminal;
	private String maskNumCartao;
	private String tipoFormaPagamento;
	
	private String formaPagamento;
	private String tipoIntegradora;
	private String integradoraId;
	private String pagamentoTransId;
	
	private IntegrationPaymentDetails integrationDetails;

	/**
	 * The entry's valor goes into both the amount to pay and the amount paid, while saldo and
	 * troco stay null. The entry id becomes the internal code as text, so an id of 7 gives "7".
	 */
	public static PedidoPagamento fromFormaPagamento(FormaPagamento pagamentoEntry){
		PedidoPagamento pagamento = new PedidoPagamento();
		
		pagamento.setAmountToPay(pagamentoEntry.getValor());
		pagamento.setValorPago(pagamentoEntry.getValor());
		pagamento.setCodFormaPagamentoInterna(String.valueOf(pagamentoEntry.getId()));
		return pagamento;
	}

	public String getLancamentoId() {
		return lancamentoId;
	}

	public Double getSaldo() {
		return saldo;
	}

	public Double getTroco() {
		return troco;
	}

	public Double getValorPago() {
		return valorPago;
	}

	/**
	 * The amount to pay (key "ValorAPagar").
	 */
	public Double getValor() {
		return amountToPay;
	}
	
	/**
	 * True only for a positive balance; a null saldo, or a value of 0.0 or below, counts as no
	 * balance.
	 */
	public boolean hasSaldo() {
		return saldo != null && saldo>0;
	}
	
	/**
	 * Sets the value that getValor returns.
	 */
	public void setAmountToPay(Double amountToPay) {
		this.amountToPay = amountToPay;
	}
	
	public void setAtendimento(Integer atendimento) {
		this.atendimento = atendimento;
	}

	public void setCodAutorizacaoTrans(String codAutorizacaoTrans) {
		this.codAutorizacaoTrans = codAutorizacaoTrans;
	}

	public void setCodFormaPagamentoInterna(String codFormaPagamentoInterna) {
		this.codFormaPagamentoInterna = codFormaPagamentoInterna;
	}

	public void setConexaoId(String conexaoId) {
		this.conexaoId = conexaoId;
	}

	public void setNsu(String nsu) {
		this.nsu = nsu;
	}

	public void setUnidade(Integer unidade) {
		this.unidade = unidade;
	}

	public void setValorPago(Double valorPago) {
		this.valorPago = valorPago;
	}

	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}

	public void setCodFormaPagamento(String codFormaPagamento) {
		this.codFormaPagamento = codFormaPagamento;
	}

	public void setCodTipoFormaPagamento(String codTipoFormaPagamento) {
		this.codTipoFormaPagamento = codTipoFormaPagamento;
	}

	public void setFormaPagamento(String formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	public void setMaskNumCartao(String maskNumCartao) {
		this.maskNumCartao = maskNumCartao;
	}

	public void setNumParcelas(Long numParcelas) {
		this.numParcelas = numParcelas;
	}

	public void setPagamentoTransId(String pagamentoTransId) {
		this.pagamentoTransId = pagamentoTransId;
	}

	public void setTipoFormaPagamento(String tipoFormaPagamento) {
		this.tipoFormaPagamento = tipoFormaPagamento;
	}

	public void setTipoIntegradora(String tipoIntegradora) {
		this.tipoIntegradora = tipoIntegradora;
	}
}
