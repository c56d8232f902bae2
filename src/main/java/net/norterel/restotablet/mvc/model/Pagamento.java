/*
 * Payment line with a description and an amount, and no accessors.
 */
package net.norterel.restotablet.mvc.model;

public class Pagamento {
	
	private String descricao;
	private Double valorReal;
}
