package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

/**
 * Bank or cash account for cash-desk moves (/contascorrente.asp). createEmpty gives the blank
 * entry (id 0) put first in the spinners.
 */
public class ContaCorrente implements InterfaceObj, Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String nome;

	public ContaCorrente() {
	}

	public static ContaCorrente createEmpty() {
		ContaCorrente contaCorrente = new ContaCorrente();
		contaCorrente.id = 0;
		contaCorrente.nome = "";
		return contaCorrente;
	}

	@Override
	public String describe() {
		return nome;
	}

	@Override
	public Integer getId() {
		return id;
	}
}
