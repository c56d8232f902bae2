/*
 * Wraps a list of items with its count and a name that defaults to "DataSet", as a serializable
 * body.
 */
package net.norterel.restotablet.mvc.model;

import java.util.ArrayList;
import java.util.List;

public class DataSetList<TypeData> extends ContentBody {

	private static final long serialVersionUID = 7074809487184722078L;
	
	private List<TypeData> dataFieldList;
	private Integer dataSetCount;
	private String dataSetName = "DataSet";

	/**
	 * Puts the single item in a fresh list, so the count is 1.
	 */
	public static <E> DataSetList ofItem(E item) {
		List<E> item_ = new ArrayList<>();
		item_.add(item);
		DataSetList dataSetList = new DataSetList<>();
		dataSetList.setDataFieldList(item_);
		dataSetList.setDataSetCount(item_.size());
		return dataSetList;
	}

	/**
	 * Keeps the given list itself and records its size at this moment; a null list throws
	 * NullPointerException, and later changes to the list do not update the count.
	 */
	public static <E> DataSetList ofList(List<E> list) {
		DataSetList dataSetList = new DataSetList<>();
		dataSetList.setDataFieldList(list);
		dataSetList.setDataSetCount(list.size());
		return dataSetList;
	}

	public List<TypeData> getDataFieldList() {
		return dataFieldList;
	}

	public void setDataFieldList(List<TypeData> dataFieldList) {
		this.dataFieldList = dataFieldList;
	}

	public void setDataSetCount(Integer dataSetCount) {
		this.dataSetCount = dataSetCount;
	}
	
}
