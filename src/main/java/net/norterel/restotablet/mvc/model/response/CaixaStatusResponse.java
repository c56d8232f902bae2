/*
 * Dataset response holding CaixaStatus entries in a field named dataFieldList that has no
 * @SerializedName, unlike the sibling responses. dataSetName and dataSetCount are kept, but only
 * the list has a getter.
 */
package net.norterel.restotablet.mvc.model.response;

import java.io.Serializable;
import java.util.List;

import net.norterel.restotablet.mvc.model.CaixaStatus;

public class CaixaStatusResponse implements Serializable {

	private static final long serialVersionUID = -1190245103852851158L;

	private List<CaixaStatus> dataFieldList;
	@SuppressWarnings("unused")
	private String            dataSetName = "DataSet";
	@SuppressWarnings("unused")
	private Integer           dataSetCount;

	public List<CaixaStatus> getDataFieldList() {
		return dataFieldList;
	}
}
