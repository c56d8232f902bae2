/*
 * Serializable print job for production: a header and the list of product lines to print, both
 * read-only through getters.
 */
package net.norterel.restotablet.mvc.model;

import java.io.Serializable;
import java.util.List;

public class ImpressaoProducao implements Serializable {
	
	private static final long serialVersionUID = 863918634689498927L;
	private CabecalhoProducao cabecalhoProducao;

	private List<ProdutosProducao> produtosProducao;

	public CabecalhoProducao getCabecalhoProducao() {
		return cabecalhoProducao;
	}

	public List<ProdutosProducao> getProdutosProducao() {
		return produtosProducao;
	}
	
}
