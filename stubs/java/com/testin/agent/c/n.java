package com.testin.agent.c;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Testin crash SDK: one record to upload, its kind ("submit", "exception") and
 * its data.
 */
public class n {

	private String kind;
	private JSONObject data;

	public void a(String kind) {
		this.kind = kind;
	}

	public void b(JSONObject data) {
		this.data = data;
	}

	public Object a() {
		JSONObject json = new JSONObject();
		try {
			json.put("kind", kind);
			json.put("data", data);
		} catch (JSONException e) {
			// the keys are fixed strings
		}
		return json;
	}
}
