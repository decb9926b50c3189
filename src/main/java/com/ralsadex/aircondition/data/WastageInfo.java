package com.ralsadex.aircondition.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the electricity statistics server: code "200" is ok, list holds the readings.
 */
public class WastageInfo {
	private String code;
	private List<WastageData> list = new ArrayList<WastageData>();

	public String getCode() {
		return code;
	}

	public List<WastageData> getList() {
		return list;
	}
}
