/*
 * Read-only header value with no setters; each getter returns null while its field is unset.
 */
package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

/**
 * Header of a cashier report.
 */
public class Cabecalho implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nomeFantasia;
	private String titulo;
	private String descricao;

	public String getNomeFantasia() {
		return nomeFantasia;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getDescricao() {
		return descricao;
	}
}
