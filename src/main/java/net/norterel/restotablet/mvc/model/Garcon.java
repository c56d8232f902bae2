package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

/**
 * Waiter of tb_garcon (ID, NOME, SENHA). Two instances are equal when their ids are equal, so a
 * probe made by fromId can be found in a list with indexOf.
 */
public class Garcon implements InterfaceObj, Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String nome;
	private String senha;

	public Garcon() {
	}

	public static Garcon fromId(int id) {
		Garcon garcon = new Garcon();
		garcon.setId(id);
		return garcon;
	}

	@Override
	public String describe() {
		return nome;
	}

	@Override
	public Integer getId() {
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

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Garcon)) return false;
		return id == ((Garcon) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return nome;
	}
}
