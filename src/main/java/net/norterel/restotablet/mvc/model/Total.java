/*
 * Holds a TotalIcms breakdown and two Double amounts read through getters; Gson maps vCFeLei12741
 * to the key VCFeLei12741, which differs only in the case of the first letter.
 */
package net.norterel.restotablet.mvc.model;

import com.google.gson.annotations.SerializedName;

public class Total {
	private TotalIcms totalIcms;
	private Double valorCfe;
	@SerializedName("VCFeLei12741")
	private Double vCFeLei12741;

	/**
	 * Construct a new total.
	 */
	public Total() {
	}

	public TotalIcms getTotalIcms() {
		return totalIcms;
	}

	public Double getValorCfe() {
		return valorCfe;
	}

	public Double getVCFeLei12741() {
		return vCFeLei12741;
	}
}
