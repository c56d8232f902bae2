package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

/**
 * Message of the tax authority printed on a fiscal document.
 */
public class MsgFisco implements Serializable {

	private static final long serialVersionUID = 1L;

	private String campo;
	private String texto;

	public String getCampo() {
		return campo;
	}

	public String getTexto() {
		return texto;
	}
}
