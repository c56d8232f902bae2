/*
 * Plain bean that links ambiente, unidade and produto ids with an ambiente name. The fields are
 * package-private, so classes in this package can also reach them directly without the accessors.
 */
package net.norterel.restotablet.mvc.model;

public class ProdutoAmbiente {
	int id;
	String ambienteNome;
	int ambienteId;
	int unidadeId;
	int produtoId;

	public void setId(int id) {
		this.id = id;
	}

	public String getAmbienteNome() {
		return ambienteNome;
	}

	public void setAmbienteNome(String ambienteNome) {
		this.ambienteNome = ambienteNome;
	}

	public int getAmbienteId() {
		return ambienteId;
	}

	public void setAmbienteId(int ambienteId) {
		this.ambienteId = ambienteId;
	}

	public int getUnidadeId() {
		return unidadeId;
	}

	public void setUnidadeId(int unidadeId) {
		this.unidadeId = unidadeId;
	}

	public int getProdutoId() {
		return produtoId;
	}

	public void setProdutoId(int produtoId) {
		this.produtoId = produtoId;
	}
}
