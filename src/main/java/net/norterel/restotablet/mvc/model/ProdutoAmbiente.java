package net.norterel.restotablet.mvc.model;

public class ProdutoAmbiente {
	int id;
	String ambienteNome;
	int ambienteId;
	int unidadeId;
	int produtoId;
}
