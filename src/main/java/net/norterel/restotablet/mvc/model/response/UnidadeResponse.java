/*
 * Read-only wrapper for a list of Unidade, which Gson fills from the DataFieldList key and
 * getList() returns.
 */
package net.norterel.restotablet.mvc.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.norterel.restotablet.mvc.model.Unidade;

public class UnidadeResponse implements Serializable {

	private static final long serialVersionUID = 7012047036543483002L;

	@SerializedName("DataFieldList")
	private List<Unidade> list;

	public List<Unidade> getList() {
		return list;
	}
}
