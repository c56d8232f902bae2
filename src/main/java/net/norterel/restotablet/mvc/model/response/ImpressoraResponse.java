package net.norterel.restotablet.mvc.model.response;

import f1.c_2;

import java.io.Serializable;
import java.util.List;

import net.norterel.restotablet.mvc.model.Impressora;

public class ImpressoraResponse implements Serializable {
	private static final long serialVersionUID = -901807646920762135L;

	@c_2("DataFieldList")
	private List<Impressora> list;

	/**
	 * Returns the internal list reference, which is null if never populated.
	 */
	public List<Impressora> getList() {
		return list;
	}
}
