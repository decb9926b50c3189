package com.testin.agent.e;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Testin crash SDK: turns a report into the data that is uploaded or kept.
 */
public class a {

	public static JSONObject a(com.testin.agent.b.a info) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", info.c());
			json.put("priority", info.priority);
			json.put("summary", info.summary);
			json.put("account", info.account);
			json.put("time", g.time);
		} catch (JSONException e) {
			// the keys are fixed strings
		}
		return json;
	}

	public static JSONObject b(com.testin.agent.b.a info) {
		return a(info);
	}

	public static void a(Context context, com.testin.agent.b.a info) {
		new com.testin.agent.b.c(context).save(a(info));
	}
}
