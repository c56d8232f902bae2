package net.norterel.restotablet.mvc.model;

import java.io.Serializable;
import java.util.List;

/**
 * Payments of a fiscal document: the means of payment and the change.
 */
public class PagamentoFiscal implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Mp> mp;
	private Double troco;

	public List<Mp> getMp() {
		return mp;
	}

	public Double getTroco() {
		return troco;
	}
}
