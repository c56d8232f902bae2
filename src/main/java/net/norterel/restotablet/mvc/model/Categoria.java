package net.norterel.restotablet.mvc.model;

/**
 * Menu category of tb_categoria (ID, NOME, APELIDO, COR, PRIORIDADE). id and nome are public
 * because the category spinner reads them directly.
 */
public class Categoria {

	public int id;
	public String nome;
	private String apelido;
	private int cor;
	private int prioridade;

	public Categoria() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getApelido() {
		return apelido;
	}

	public void setApelido(String apelido) {
		this.apelido = apelido;
	}

	public int getCor() {
		return cor;
	}

	public void setCor(int cor) {
		this.cor = cor;
	}

	public int getPrioridade() {
		return prioridade;
	}

	public void setPrioridade(int prioridade) {
		this.prioridade = prioridade;
	}
}
