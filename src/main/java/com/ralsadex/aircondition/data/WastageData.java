/*
 * Holds one pair of string values, dtval and dval, with plain getters and setters.
 */
package com.ralsadex.aircondition.data;

public class WastageData {
	String dtval;
	String dval;

	public String getDtval() {
		return dtval;
	}

	public void setDtval(String dtval) {
		this.dtval = dtval;
	}

	public String getDval() {
		return dval;
	}

	public void setDval(String dval) {
		this.dval = dval;
	}
}
