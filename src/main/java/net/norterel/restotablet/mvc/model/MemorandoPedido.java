/*
 * Order memo option shown in a checkable list: the title comes from the JSON key "Descricao", and
 * the checked state exists only in memory.
 */
package net.norterel.restotablet.mvc.model;

import com.google.gson.annotations.SerializedName;

import order.adapters.CheckableAdapter;

import java.io.Serializable;

public class MemorandoPedido implements Serializable, CheckableAdapter.CheckableItem {
	
	private static final long serialVersionUID = 2940161945179993910L;
	@SerializedName("Descricao")
	private String description;
	private Integer id;
	/**
	 * Transient, so it is not serialized and is false after deserialization.
	 */
	private transient boolean selected;

	@Override
	public String getTitle() {
		return description;
	}

	@Override
	public void setChecked(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isChecked() {
		return selected;
	}
	
}
