/*
 * Describes a cash-register session: setters fill the connection, account, session, shift, user,
 * opening time and payment forms, and impressao carries print data read through its getter.
 * toStatus reduces the session to a CaixaStatus holding only the opening time and the session id.
 */
package net.norterel.restotablet.mvc.model;

import java.util.Date;
import java.util.List;

public class Caixa extends ContentBody {
	
	private static final long serialVersionUID = -5486961344611601368L;
	private String conexaoId;
	private String contaCorrenteId;
	private Date dataHora;
	private List<FormaPagamento> formaPagamentoList;
	private String sessaoId;
	private String turnoId;
	private String userId;
	private Impressao impressao;

	public Impressao getImpressao() {
		return impressao;
	}

	public void setConexaoId(String conexaoId) {
		this.conexaoId = conexaoId;
	}

	public void setContaCorrenteId(String contaCorrenteId) {
		this.contaCorrenteId = contaCorrenteId;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public void setFormaPagamentoList(List<FormaPagamento> formaPagamentoList) {
		this.formaPagamentoList = formaPagamentoList;
	}

	public void setSessaoId(String sessaoId) {
		this.sessaoId = sessaoId;
	}

	public void setTurnoId(String turnoId) {
		this.turnoId = turnoId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Other fields are left out, so the status's 24-hour flag stays false, and isNotOpened is
	 * false whenever either copied value is present.
	 */
	public CaixaStatus toStatus() {
		CaixaStatus c = new CaixaStatus();
		c.setDataHoraAbertura(dataHora);
		c.setSessaoId(sessaoId);
		return c;
	}
	
}
