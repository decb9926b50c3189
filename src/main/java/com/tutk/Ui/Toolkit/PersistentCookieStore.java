/*
 * Keeps HTTP cookies in memory and mirrors each one into a private preferences file as the Base64
 * text of its Java serialization, keyed by the cookie's name followed by its domain. The
 * constructor rebuilds the map from every stored entry and then sweeps out the expired ones from
 * both places. From then on, each add, expiry sweep and clear writes through to the file with an
 * immediate commit. All overriding methods are synchronized on the store, so no two of them
 * interleave their map and file changes.
 */
package com.tutk.Ui.Toolkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * The camera cloud's session cookies, kept in a preferences file so that a restarted app is still
 * logged in (the splash screen skips the login screen while this store is not empty). Each cookie
 * is stored serialized, under its name and domain.
 */
public class PersistentCookieStore implements CookieStore {
	private static final String PREFS_NAME = "CookiePrefsFile";
	/**
	 * Insertion order is kept, so getCookies lists cookies in the order their keys were first
	 * added or loaded, even after a cookie is replaced.
	 */
	private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();
	private final SharedPreferences cookiePrefs;

	public PersistentCookieStore(Context context) {
		cookiePrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
			Cookie cookie = decodeCookie((String) entry.getValue());
			if (cookie != null)
				cookies.put(entry.getKey(), cookie);
		}
		// Stored cookies may have expired while the app was not running, so this sweep removes
		// them before any caller can read them.
		clearExpired(new Date());
	}

	/**
	 * A cookie with the same name and domain replaces the old one in both the map and the file.
	 */
	@Override
	public synchronized void addCookie(Cookie cookie) {
		// Name and domain are joined with no separator, e.g. "sid" at "cloud.example" becomes the
		// key "sidcloud.example".
		String name = cookie.getName() + cookie.getDomain();
		// Adding a cookie that has already expired deletes its key.
		if (cookie.isExpired(new Date())) {
			cookies.remove(name);
			cookiePrefs.edit().remove(name).commit();
		} else {
			cookies.put(name, cookie);
			cookiePrefs.edit().putString(name, encodeCookie(cookie)).commit();
		}
	}

	/**
	 * Returns a copy, so a caller can iterate it while other threads change the store.
	 */
	@Override
	public synchronized List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies.values());
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean cleared = false;
		SharedPreferences.Editor editor = cookiePrefs.edit();
		// Iterates over a copy of the keys because entries are removed from the map inside the
		// loop.
		for (String name : new ArrayList<String>(cookies.keySet())) {
			if (cookies.get(name).isExpired(date)) {
				cookies.remove(name);
				editor.remove(name);
				cleared = true;
			}
		}
		// There is one commit for the whole sweep, and it is made even when nothing expired.
		editor.commit();
		return cleared;
	}

	@Override
	public synchronized void clear() {
		cookies.clear();
		cookiePrefs.edit().clear().commit();
	}

	private String encodeCookie(Cookie cookie) {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(os);
			out.writeObject(cookie);
			out.close();
			return Base64.encodeToString(os.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Any failure gives null; the constructor skips such an entry, so it is absent from memory but
	 * stays in the file until clear.
	 */
	private Cookie decodeCookie(String value) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
			return (Cookie) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
