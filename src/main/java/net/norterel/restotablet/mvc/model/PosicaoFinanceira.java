/*
 * Groups a list of SaldoInicial entries with one SaldoFinal and one VendaLiquida; the getters
 * return the stored references, so callers share the same list.
 */
package net.norterel.restotablet.mvc.model;

import java.util.List;

public class PosicaoFinanceira {
	
	private List<SaldoInicial> saldoInicial;
	private SaldoFinal saldoFinal;
	private VendaLiquida vendaLiquida;

	/**
	 * Construct a new posicao financeira.
	 */
	public PosicaoFinanceira() {
	}

	public List<SaldoInicial> getSaldoInicial() {
		return saldoInicial;
	}

	public VendaLiquida getVendaLiquida() {
		return vendaLiquida;
	}
	
}
