/*
 * Reports whether a cash-register session is open, from its session id, its opening time and a
 * 24-hour flag.
 */
package net.norterel.restotablet.mvc.model;

import java.util.Date;

public class CaixaStatus extends ContentBody {
	
	private static final long serialVersionUID = 8490303854966184175L;
	private Date dataHoraAbertura;
	private String sessaoId;
	private boolean caixaAberto24h;

	public Date getDataHoraAbertura() {
		return dataHoraAbertura;
	}

	public String getSessaoId() {
		return sessaoId;
	}

	public boolean isCaixaAberto24h() {
		return caixaAberto24h;
	}

	/**
	 * True only when the session id is null or blank and no opening time is set; an id made of
	 * spaces together with a date counts as opened.
	 */
	public boolean isNotOpened() {
		return (sessaoId == null || sessaoId.trim().isEmpty()) && dataHoraAbertura == null;
	}

	public void setDataHoraAbertura(Date dataHoraAbertura) {
		this.dataHoraAbertura = dataHoraAbertura;
	}

	public void setSessaoId(String sessaoId) {
		this.sessaoId = sessaoId;
	}
	
}
