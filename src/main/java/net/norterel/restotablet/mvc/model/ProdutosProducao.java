/*
 * Read-only item of a kitchen ticket: code, description, formatted quantity, the side items and
 * notes as lists of text, and a flag for printing it on its own.
 */
package net.norterel.restotablet.mvc.model;

import java.io.Serializable;
import java.util.List;

/**
 * Item of a kitchen (production) ticket.
 */
public class ProdutosProducao implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Can be null when absent, and the getter returns this list itself, not a copy.
	 */
	private List<String> acompanhamentos;
	private String codigo;
	private String descricao;
	private boolean imprimirSeparado;
	private List<String> observacoes;
	private String qdeFormatada;

	public List<String> getAcompanhamentos() {
		return acompanhamentos;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public boolean isImprimirSeparado() {
		return imprimirSeparado;
	}

	public List<String> getObservacoes() {
		return observacoes;
	}

	public String getQdeFormatada() {
		return qdeFormatada;
	}
}
