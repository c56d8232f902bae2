/*
 * Generic serializable wrapper for one data item, with a count and a name that defaults to
 * "DataSet".
 */
package net.norterel.restotablet.mvc.model;

public class DataSet<TypeData> extends ContentBody {

	private static final long serialVersionUID = 4068615947764407704L;

	private TypeData dataField;
	private Integer dataSetCount;
	private String dataSetName = "DataSet";

}
