/*
 * Read-only wrapper for a list of ComputadorDFE. Gson fills the list from the JSON key
 * DataFieldList, and getList() exposes it.
 */
package net.norterel.restotablet.mvc.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.norterel.restotablet.mvc.model.ComputadorDFE;

public class ComputadorDFEResponse implements Serializable {

	private static final long serialVersionUID = -9127932522450254764L;

	@SerializedName("DataFieldList")
	private List<ComputadorDFE> list;

	public List<ComputadorDFE> getList() {
		return list;
	}
}
