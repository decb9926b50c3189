package com.testin.agent.b;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.c.n;

import org.json.JSONObject;

/**
 * Stand-in for the Testin crash SDK: the report kept on the phone until it is sent.
 */
public class c {

	private SharedPreferences prefs;

	public c(Context context) {
		prefs = context.getSharedPreferences("testin_crash", Context.MODE_PRIVATE);
	}

	public void save(JSONObject data) {
		prefs.edit().putString("data", data.toString()).commit();
	}

	/**
	 * The kept report, or null when there is none.
	 */
	public n b() {
		String data = prefs.getString("data", null);
		if (data == null) {
			return null;
		}
		n record = new n();
		record.a("submit");
		try {
			record.b(new JSONObject(data));
		} catch (Exception e) {
			return null;
		}
		return record;
	}

	/**
	 * The kept report was sent: it is dropped.
	 */
	public void a(int count) {
		prefs.edit().remove("data").commit();
	}

	/**
	 * Sending failed: the kept report stays for the next try.
	 */
	public void b(int count) {
	}
}
