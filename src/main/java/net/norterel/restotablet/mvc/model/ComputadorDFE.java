package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

/**
 * Computer that issues the fiscal documents (/computadores/dfe.asp). createEmpty gives the blank
 * entry (id 0) put first in the spinner.
 */
public class ComputadorDFE implements InterfaceObj, Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String nome;

	public ComputadorDFE() {
	}

	public static ComputadorDFE createEmpty() {
		ComputadorDFE computadorDFE = new ComputadorDFE();
		computadorDFE.id = 0;
		computadorDFE.nome = "";
		return computadorDFE;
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
