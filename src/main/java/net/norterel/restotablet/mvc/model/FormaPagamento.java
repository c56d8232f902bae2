/*
 * Models one cash-desk payment method and the amount typed for it. create builds the id/name pair
 * used for list entries. isNone classifies an entry by its id, while isMoney and isCardPayment
 * classify it by its tipo text. getPaymentMethodTypes hands out the card subtypes as interface
 * values.
 */
package net.norterel.restotablet.mvc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.norterel.restotablet.mvc.model.integration.IPaymentMethod;
import net.norterel.restotablet.mvc.model.integration.PaymentMethod;

/**
 * Payment method of the cash desk (/caixa/formas-pagamento.asp). tipo tells cash ("DINHEIRO")
 * from card ("CARTAO"); id 0 is the blank entry put first in the spinners. valor is the amount
 * typed for this method.
 */
public class FormaPagamento implements InterfaceObj, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both constants are matched with equalsIgnoreCase, so "dinheiro" also counts, and a null tipo
	 * matches neither.
	 */
	private static final String TIPO_DINHEIRO = "DINHEIRO";
	private static final String TIPO_CARTAO = "CARTAO";

	private Integer id;
	private String nome;
	private String tipo;
	private Double valor;
	private Double remainingAmount;
	private List<PaymentMethod> paymentMethodTypes;
	private PaymentMethod paymentMethod;

	public FormaPagamento() {
	}

	public static FormaPagamento create(int id, String nome) {
		FormaPagamento formaPagamento = new FormaPagamento();
		formaPagamento.id = id;
		formaPagamento.nome = nome;
		return formaPagamento;
	}

	@Override
	public String describe() {
		return nome;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	/**
	 * A null id counts as blank as well as 0, so an entry built by the no-arg constructor is
	 * treated as the blank one.
	 */
	public boolean isNone() {
		return id == null || id == 0;
	}

	public boolean isMoney() {
		return TIPO_DINHEIRO.equalsIgnoreCase(tipo);
	}

	public boolean isCardPayment() {
		return TIPO_CARTAO.equalsIgnoreCase(tipo);
	}

	public Double getRemainingAmount() {
		return remainingAmount;
	}

	/**
	 * Copies into a new list, widening PaymentMethod to IPaymentMethod. A null source gives an
	 * empty list, and changes to the result never reach the field.
	 */
	public List<IPaymentMethod> getPaymentMethodTypes() {
		List<IPaymentMethod> types = new ArrayList<>();
		if (paymentMethodTypes != null) types.addAll(paymentMethodTypes);
		return types;
	}

	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
}
