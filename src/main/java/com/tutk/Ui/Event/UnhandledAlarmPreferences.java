/*
 * Keeps a count of unhandled alarms for each uid in the private "unhandled" preferences file,
 * keyed by uid with a default of 0; addAlarm increments and commits synchronously, and clear or
 * clearAll reset the counts.
 */
package com.tutk.Ui.Event;

import android.content.Context;
import android.content.SharedPreferences;

public class UnhandledAlarmPreferences {
	private final String name = "unhandled";
	private final SharedPreferences sp;

	public UnhandledAlarmPreferences(Context context) {
		sp = context.getSharedPreferences(name, context.MODE_PRIVATE);
	}
	
	public int addAlarm(String uid) {
		int count = get(uid);
		count++;
		sp.edit().putInt(uid, count).commit();
		return count;
	}
	
	public int get(String uid) {
		return sp.getInt(uid, 0);
	}
	
	public void clear(String uid) {
		sp.edit().putInt(uid, 0).commit();
	}
	
	public void clearAll() {
		sp.edit().clear().commit();
	}
}
