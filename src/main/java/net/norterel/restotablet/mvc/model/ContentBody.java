package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

/**
 * Base of the server's JSON replies: an error text (key "MensagemErro") and a flag the server
 * sets when the cashier is closed (key "CaixaFechado"). Both are absent on success.
 */
public class ContentBody implements Serializable {

	private static final long serialVersionUID = -3012850417360476146L;

	private String mensagemErro;
	private Boolean caixaFechado;

	public ContentBody() {
	}

	public String getErrorMessage() {
		return mensagemErro;
	}

	public boolean hasError() {
		return mensagemErro != null && !mensagemErro.trim().isEmpty();
	}

	public boolean isCashierClosed() {
		return caixaFechado != null && caixaFechado;
	}
}
