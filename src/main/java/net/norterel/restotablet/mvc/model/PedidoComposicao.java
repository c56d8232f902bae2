/*
 * Holds one chosen component of an order. Pedido creates these with tipo "M", "O" or "A" for
 * assembly parts, options and extras. pedidoUniqueID links each one to its Pedido, and Pedido
 * stamps that field and produtoID before saving.
 */
package net.norterel.restotablet.mvc.model;

import app.annotation.Exclude;

import app.support.EntityRecord;

import java.util.UUID;

public class PedidoComposicao {
	 
	public String uniqueID;
	
	@Exclude
	public String pedidoUniqueID;
	
	@Exclude
	public long produtoID;
	
	public int subProdutoID;
	
	public String tipo;
	public double quantidade;
    private String observacoes;
    
    @Exclude
    public EntityRecord tag;
		
	/**
	 * Leaves uniqueID and every data field at their defaults; only tag is filled.
	 */
	public PedidoComposicao() {
		super();
		
		this.tag = new EntityRecord(0, "", "");
	}

	/**
	 * A null or empty uniqueID gets a fresh random UUID, so components built this way never share
	 * an ID. The int produtoID is widened into the long field.
	 */
	public PedidoComposicao(String uniqueID, String pedidoUniqueID, int produtoID, int subProdutoID, String tipo, double quantidade, String observacoes) {
		super();
		
		if (uniqueID == null || uniqueID.length() == 0) {
			this.uniqueID = UUID.randomUUID().toString();
		} else {
			this.uniqueID = uniqueID;
		}
		
		this.pedidoUniqueID = pedidoUniqueID;
		this.produtoID = produtoID;
		this.subProdutoID = subProdutoID;
		this.tipo = tipo;
		this.quantidade = quantidade;
		this.observacoes = observacoes;
		
		this.tag = new EntityRecord(0, "", "");
	}
	
	public String getObservacoes() {
		return observacoes;
	}

	public String getPedidoUniqueID() {
		return pedidoUniqueID;
	}

	public long getProdutoID() {
		return produtoID;
	}

	public double getQuantidade() {
		return quantidade;
	}

	public int getSubProdutoID() {
		return subProdutoID;
	}

	public String getTipo() {
		return tipo;
	}
	public String getUniqueID() {
		return uniqueID;
	}
	
	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}
	
	public void setPedidoUniqueID(String pedidoUniqueID) {
		this.pedidoUniqueID = pedidoUniqueID;
	}
	
	public void setProdutoID(int produtoID) {
		this.produtoID = produtoID;
	}
	
	public void setQuantidade(double qtd) {
		quantidade = qtd;
	}
	
	public void setSubProdutoID(int subProdutoID) {
		this.subProdutoID = subProdutoID;
	}
	
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	
	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}
}
