package net.norterel.restotablet.mvc.model;

import android.widget.CheckBox;

import order.adapters.CheckableAdapter;

/**
 * Kitchen note of tb_observacao (ID, TEXTO, PRODUTO); produtoId 0 means a note for every product.
 * The checked flag and the check box are screen state only.
 */
public class Observacao implements CheckableAdapter.CheckableItem {

	public int id;
	private String texto;
	private int produtoId;
	private boolean checked;
	private CheckBox control;

	public Observacao() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public int getProdutoId() {
		return produtoId;
	}

	public void setProdutoId(int produtoId) {
		this.produtoId = produtoId;
	}

	public CheckBox getControl() {
		return control;
	}

	public void setControl(CheckBox control) {
		this.control = control;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public String getTitle() {
		return texto;
	}
}
