/*
 * Identification block of a fiscal document: number, issue date and time, series, environment,
 * issuer tax id, register number and QR code data.
 */
package net.norterel.restotablet.mvc.model;

public class Ide {

	private Integer nf;
	private String dataEmissao;
	private String horaEmissao;
	private String tpAmb;
	private Integer serie;
	private Integer serieSat;
	private Integer mode;
	private Integer uf;
	private Integer nNf;
	private String cnpj;
	private String signAc;
	private Integer numeroCaixa;
	private Integer cfe;
	private Integer dv;
	private String qrCode;
	private String urlChave;

	public String getDataEmissao() {
		return dataEmissao;
	}

	public String getHoraEmissao() {
		return horaEmissao;
	}

	public String getQrCode() {
		return qrCode;
	}

	public Integer getSerie() {
		return serie;
	}

	public Integer getSerieSat() {
		return serieSat;
	}

	public String getUrlChave() {
		return urlChave;
	}

	/**
	 * Returns nNf, not nf; the two are separate fields and only nNf is exposed.
	 */
	public Integer getNumeroNotaFiscal() {
		return nNf;
	}

}
