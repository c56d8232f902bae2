/*
 * Print data for a cash-register report, split into header, financial position and checking
 * values, each read through a getter.
 */
package net.norterel.restotablet.mvc.model;

public class Impressao {
	
	private Cabecalho cabecalho;
	private PosicaoFinanceira posicaoFinanceira;
	private ValorDeConferencia valoresDeConferencia;

	public Cabecalho getCabecalho() {
		return cabecalho;
	}

	public PosicaoFinanceira getPosicaoFinanceira() {
		return posicaoFinanceira;
	}

	public ValorDeConferencia getValoresDeConferencia() {
		return valoresDeConferencia;
	}
}
