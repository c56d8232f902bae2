/*
 * Groups the parts of an issued fiscal document: barcode, recipient, issuer, identification,
 * authorization protocol, memo, payment, product lines and totals. Each part is exposed read-only
 * through a getter, and nothing in the class sets them.
 */
package net.norterel.restotablet.mvc.model;

import java.util.List;

public class DocumentoFiscal {
	
	private String codigoBarras;
	private Dest dest;
	private Emit emit;
	private Ide ide;
	private InfProt infProt;
	private Memorando memorando;
	private PagamentoFiscal pagamento;
	private List<Produtos> produtos;
	private Total total;

	public String getCodigoBarras() {
		return codigoBarras;
	}

	public Dest getDest() {
		return dest;
	}

	public Emit getEmit() {
		return emit;
	}

	public Ide getIde() {
		return ide;
	}

	public InfProt getInfProt() {
		return infProt;
	}

	public Memorando getMemorando() {
		return memorando;
	}

	public PagamentoFiscal getPagamento() {
		return pagamento;
	}

	public List<Produtos> getProdutos() {
		return produtos;
	}

	public Total getTotal() {
		return total;
	}
}
