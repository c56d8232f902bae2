/*
 * Envelope that sends one UsuarioDTO as a single-entry dataset named "DataSet".
 */
package net.norterel.restotablet.mvc.model.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UsuarioRequest implements Serializable {

	private static final long serialVersionUID = 8482526903419106774L;

	private String          dataSetName = "DataSet";
	private List<UsuarioDTO> dataFieldList;
	private Integer         dataSetCount;

	/**
	 * The no-argument form leaves dataFieldList and dataSetCount null, and only dataSetName keeps
	 * its default.
	 */
	public UsuarioRequest(){}

	public UsuarioRequest(UsuarioDTO usuario) {
		dataFieldList = new ArrayList<>();
		dataFieldList.add(usuario);
		dataSetCount = dataFieldList.size();
	}
}
