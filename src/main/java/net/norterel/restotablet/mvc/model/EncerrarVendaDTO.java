package net.norterel.restotablet.mvc.model;

import f1.c_2;

public class EncerrarVendaDTO extends ContentBody {

	private static final long serialVersionUID = 1271362002862830635L;
	@c_2("Inclusao")
	private String horaInclusao;
	@c_2("Situacao")
	private Integer status;
	private DocumentoFiscal documentoFiscal;
	private String mensagem;

	public DocumentoFiscal getDocumentoFiscal() {
		return documentoFiscal;
	}

	/**
	 * Boxed, so this may be null; check before comparing it to int codes.
	 */
	public Integer getStatus() {
		return status;
	}

}
