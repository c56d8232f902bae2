/*
 * Mutable customer record with one getter and setter per field and no validation. A new instance
 * has id 0 and null strings.
 */
package net.norterel.restotablet.mvc.model;

/**
 * Customer of a sale, as found by the customer lookup (/getcliente.asp) and kept in the settings.
 */
public class Cliente {

	/**
	 * Primitive int, so an unset id reads 0 rather than null.
	 */
	private int id;
	private String nome;
	/**
	 * Kept as free text; no format is checked for cpf or telefone.
	 */
	private String cpf;
	private String telefone;
	private String endereco;
	private String classe;

	public Cliente() {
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

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getClasse() {
		return classe;
	}

	public void setClasse(String classe) {
		this.classe = classe;
	}
}
