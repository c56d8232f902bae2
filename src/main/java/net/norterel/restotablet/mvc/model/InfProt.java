/*
 * Authorization protocol data of a fiscal document; only the access key, the receipt date-time and
 * the protocol number, returned from nProt, are exposed.
 */
package net.norterel.restotablet.mvc.model;

public class InfProt {

	private String nProt;
	private String dataHoraRecibo;
	private String chaveNfe;
	private String digVal;
	private String tipoAmbient;
	private Double cState;
	private String xMotivo;
	private String versaoAplicaco;

	public String getChaveNfe() {
		return chaveNfe;
	}

	public String getDataHoraRecibo() {
		return dataHoraRecibo;
	}

	public String getProtocolNumber() {
		return nProt;
	}
	
}
