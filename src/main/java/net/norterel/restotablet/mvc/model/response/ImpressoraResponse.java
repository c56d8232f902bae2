/*
 * Read-only wrapper for a list of Impressora. Gson fills it from the DataFieldList key, and
 * getList() returns it.
 */
package net.norterel.restotablet.mvc.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.norterel.restotablet.mvc.model.Impressora;

public class ImpressoraResponse implements Serializable {
	private static final long serialVersionUID = -901807646920762135L;

	@SerializedName("DataFieldList")
	private List<Impressora> list;

	public List<Impressora> getList() {
		return list;
	}
}
