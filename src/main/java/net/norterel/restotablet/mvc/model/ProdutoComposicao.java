/*
 * Holds one sub-item of a product's composition together with the waiter's picks for an order:
 * category, parent product, sub-product, price, whether it can be split and into how many partes,
 * tipo, and the chosen quantidade and observacao. Plain getters and setters carry every value
 * except tag, which is created with the object and has no setter.
 */
package net.norterel.restotablet.mvc.model;

import app.support.EntityRecord;

/**
 * Sub-item of a product in tb_produtocomposicao: tipo 'M' (montagem), 'O' (opcional) or
 * 'A' (adicional). quantidade and observacao hold what the waiter picks for an order; tag marks
 * the first row of each category with the name "HEADER".
 */
public class ProdutoComposicao {

	private int id;
	private int categoriaId;
	private String categoriaNome;
	private int produtoId;
	private String produtoNome;
	private int subProdutoId;
	private String subProdutoNome;
	private double preco;
	private boolean fracionavel;
	/**
	 * Public as well as reachable through getPartes/setPartes, so it can be changed without going
	 * through the setter.
	 */
	public int partes;
	private String tipo;
	/**
	 * Starts at 0 until a quantity is picked; being a double, it can hold fractional amounts.
	 */
	private double quantidade;
	private String observacao;
	/**
	 * Every instance starts with its own tag of id -1 and two empty strings. There is no setter,
	 * so getTag returns this same object for the item's whole life.
	 */
	private EntityRecord tag = EntityRecord.create(-1, "", "");

	public ProdutoComposicao() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCategoriaId() {
		return categoriaId;
	}

	public void setCategoriaId(int categoriaId) {
		this.categoriaId = categoriaId;
	}

	public String getCategoriaNome() {
		return categoriaNome;
	}

	public void setCategoriaNome(String categoriaNome) {
		this.categoriaNome = categoriaNome;
	}

	public int getProdutoId() {
		return produtoId;
	}

	public void setProdutoId(int produtoId) {
		this.produtoId = produtoId;
	}

	public String getProdutoNome() {
		return produtoNome;
	}

	public void setProdutoNome(String produtoNome) {
		this.produtoNome = produtoNome;
	}

	public int getSubProdutoId() {
		return subProdutoId;
	}

	public void setSubProdutoId(int subProdutoId) {
		this.subProdutoId = subProdutoId;
	}

	public String getSubProdutoNome() {
		return subProdutoNome;
	}

	public void setSubProdutoNome(String subProdutoNome) {
		this.subProdutoNome = subProdutoNome;
	}

	public double getPreco() {
		return preco;
	}

	public void setPreco(double preco) {
		this.preco = preco;
	}

	public boolean isFracionavel() {
		return fracionavel;
	}

	public void setFracionavel(boolean fracionavel) {
		this.fracionavel = fracionavel;
	}

	public int getPartes() {
		return partes;
	}

	public void setPartes(int partes) {
		this.partes = partes;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(double quantidade) {
		this.quantidade = quantidade;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public EntityRecord getTag() {
		return tag;
	}
}
