/*
 * Holds the issuer data printed on a fiscal document: ie, nome, fone, cnpj, fantasia and an
 * Endereco address. It has getters only, and no method of its own assigns any field.
 */
package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

/**
 * Issuer (emitente) of a fiscal document.
 */
public class Emit implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ie;
	private String nome;
	private String fone;
	private String cnpj;
	private String fantasia;
	/**
	 * The nested address; callers of getEndereco must allow for null when it was never filled.
	 */
	private Endereco endereco;

	public String getIe() {
		return ie;
	}

	public String getNome() {
		return nome;
	}

	public String getFone() {
		return fone;
	}

	public String getCnpj() {
		return cnpj;
	}

	public String getFantasia() {
		return fantasia;
	}

	public Endereco getEndereco() {
		return endereco;
	}
}
