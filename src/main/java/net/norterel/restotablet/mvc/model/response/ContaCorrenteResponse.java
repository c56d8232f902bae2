/*
 * Read-only wrapper for a list of ContaCorrente, filled by Gson from the DataFieldList key and
 * returned as is by getList().
 */
package net.norterel.restotablet.mvc.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.norterel.restotablet.mvc.model.ContaCorrente;

public class ContaCorrenteResponse implements Serializable {
	private static final long serialVersionUID = -6442672593894970713L;

	@SerializedName("DataFieldList")
	private List<ContaCorrente> list;

	public List<ContaCorrente> getList() {
		return list;
	}
}
