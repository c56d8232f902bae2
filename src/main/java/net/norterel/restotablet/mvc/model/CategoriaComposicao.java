package net.norterel.restotablet.mvc.model;

/**
 * One category of sub-items of a product (distinct CATEGORIAID, CATEGORIANOME, PARTES, TIPO of
 * tb_produtocomposicao).
 */
public class CategoriaComposicao {

	private int categoriaId;
	private String categoriaNome;
	private int partes;
	private String tipo;

	public CategoriaComposicao() {
	}

	public void setCategoriaId(int categoriaId) {
		this.categoriaId = categoriaId;
	}

	public void setCategoriaNome(String categoriaNome) {
		this.categoriaNome = categoriaNome;
	}

	public void setPartes(int partes) {
		this.partes = partes;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
