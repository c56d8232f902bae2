package net.norterel.restotablet.mvc.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Consumer (destinatário) of a fiscal document; the server sends the consumer's CPF under "CNPJ".
 */
public class Dest implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("CNPJ")
	private String cpf;
	private Endereco endereco;

	public String getCpf() {
		return cpf;
	}

	public Endereco getEndereco() {
		return endereco;
	}
}
