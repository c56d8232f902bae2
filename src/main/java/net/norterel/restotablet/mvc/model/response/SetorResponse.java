/*
 * Read-only wrapper for a list of Setor, which Gson fills from the DataFieldList key and getList()
 * returns.
 */
package net.norterel.restotablet.mvc.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.norterel.restotablet.mvc.model.Setor;

public class SetorResponse implements Serializable {
	private static final long serialVersionUID = 7616677936790535296L;

	@SerializedName("DataFieldList")
	private List<Setor> list;

	public List<Setor> getList() {
		return list;
	}

}
