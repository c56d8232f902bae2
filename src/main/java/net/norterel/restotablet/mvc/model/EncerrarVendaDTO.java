/*
 * Result of closing a sale: the JSON keys "Inclusao" and "Situacao" map to the inclusion time and
 * the status code, alongside the fiscal document and a message.
 */
package net.norterel.restotablet.mvc.model;

import com.google.gson.annotations.SerializedName;

public class EncerrarVendaDTO extends ContentBody {

	private static final long serialVersionUID = 1271362002862830635L;
	@SerializedName("Inclusao")
	private String horaInclusao;
	@SerializedName("Situacao")
	private Integer status;
	private DocumentoFiscal documentoFiscal;
	private String mensagem;

	public DocumentoFiscal getDocumentoFiscal() {
		return documentoFiscal;
	}

	public Integer getStatus() {
		return status;
	}

}
