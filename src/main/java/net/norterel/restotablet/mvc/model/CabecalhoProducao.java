/*
 * Read-only production ticket header with no setters. It exposes dataHora, descricaoAtendimento,
 * pedido, senha, setor and usuario, each null while unset.
 */
package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

/**
 * Header of a kitchen (production) ticket.
 */
public class CabecalhoProducao implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as a plain string, so no date parsing or formatting happens here.
	 */
	private String dataHora;
	private String descricaoAtendimento;
	private String pedido;
	private String senha;
	private String setor;
	private String usuario;

	public String getDataHora() {
		return dataHora;
	}

	public String getDescricaoAtendimento() {
		return descricaoAtendimento;
	}

	public String getPedido() {
		return pedido;
	}

	public String getSenha() {
		return senha;
	}

	public String getSetor() {
		return setor;
	}

	public String getUsuario() {
		return usuario;
	}
}
