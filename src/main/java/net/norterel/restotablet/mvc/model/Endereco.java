/*
 * Read-only address record for the issuer or consumer of a fiscal document: logradouro, numero,
 * bairro, municipio, cep and uf, all kept as strings and exposed through getters only.
 */
package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

/**
 * Address of the issuer or the consumer of a fiscal document.
 */
public class Endereco implements Serializable {

	private static final long serialVersionUID = 1L;

	private String logradouro;
	private String numero;
	private String bairro;
	private String municipio;
	/**
	 * Kept as text, and no format is checked here.
	 */
	private String cep;
	private String uf;

	public String getLogradouro() {
		return logradouro;
	}

	public String getNumero() {
		return numero;
	}

	public String getBairro() {
		return bairro;
	}

	public String getMunicipio() {
		return municipio;
	}

	public String getCep() {
		return cep;
	}

	public String getUf() {
		return uf;
	}
}
