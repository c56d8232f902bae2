/*
 * Kitchen sector entry for lists: getId and describe expose its id and nome. It has no equals, so
 * two copies compare by identity.
 */
package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

/**
 * Kitchen sector (/setores.asp).
 */
public class Setor implements InterfaceObj, Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String nome;

	public Setor() {
	}

	@Override
	public String describe() {
		return nome;
	}

	@Override
	public Integer getId() {
		return id;
	}
}
