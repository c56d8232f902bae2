/*
 * Mutable id/name pair for one restaurant unit, with plain getters and setters. The id is a
 * primitive int, so an unset unit reads as 0.
 */
package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

/**
 * Restaurant unit (branch) of tb_unidade (ID, NOME).
 */
public class Unidade implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String nome;

	public Unidade() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
