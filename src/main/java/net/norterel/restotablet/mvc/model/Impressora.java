/*
 * Printer entry that can be listed and ticked on screen; describe and getTitle both return nome.
 */
package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

import order.adapters.Checkable;

/**
 * Printer (/impressoras.asp). The checked flag is the choice made on screen.
 */
public class Impressora implements InterfaceObj, Checkable, Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String nome;
	/**
	 * Transient, so a deserialized printer always comes back unchecked (false) and a screen choice
	 * is never carried across.
	 */
	private transient boolean checked;

	public Impressora() {
	}

	@Override
	public String describe() {
		return nome;
	}

	@Override
	public Integer getId() {
		return id;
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
		return nome;
	}
}
