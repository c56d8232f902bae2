/*
 * Gson-serialized payload that pairs the atendimento, unidade and pedidoProdutoId values with a
 * list of RateioItemSubAtendimento shares, written under the key Rateio. It is filled only through
 * setters, and the list reference is stored as given.
 */
package net.norterel.restotablet.mvc.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RateioItem extends ContentBody {

	private static final long serialVersionUID = -5445956129331186089L;
	
	private Long atendimento;
	@SerializedName("Rateio")
	private List<RateioItemSubAtendimento> subAtendimentos;
	private Long pedidoProdutoId;
	private Long unidade;

	/**
	 * Construct a new rateio item.
	 */
	public RateioItem() {
	}

	public void setAtendimento(Long atendimento) {
		this.atendimento = atendimento;
	}

	public void setPedidoProdutoId(Long pedidoProdutoId) {
		this.pedidoProdutoId = pedidoProdutoId;
	}

	public void setSubAtendimentos(List<RateioItemSubAtendimento> subAtendimentos) {
		this.subAtendimentos = subAtendimentos;
	}

	public void setUnidade(Long unidade) {
		this.unidade = unidade;
	}
}
