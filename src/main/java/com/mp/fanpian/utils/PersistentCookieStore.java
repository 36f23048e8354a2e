/*
 * Keeps HTTP client cookies as one preference entry per name@domain key, each holding five
 * newline-separated fields: name, value, domain, path, and expiry in milliseconds or empty.
 * addCookie writes or removes an entry, getCookies parses entries back into cookies and drops
 * expired ones, and clearExpired deletes stale or malformed entries. Every method is synchronized
 * on the store.
 */
package com.mp.fanpian.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session cookies, kept in the preferences "CookiePrefsFile" so that they outlive the
 * process; clearing those preferences (logging out) empties the store.
 */
public class PersistentCookieStore implements CookieStore {
	private static final String PREFS = "CookiePrefsFile";
	private final SharedPreferences prefs;

	public PersistentCookieStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		// Name and domain form the key, so a new cookie with the same name and domain replaces the
		// stored one.
		String key = cookie.getName() + "@" + cookie.getDomain();
		// A cookie that arrives already expired removes the stored entry, which is how a server
		// deletes a cookie.
		if (cookie.isExpired(new Date())) {
			prefs.edit().remove(key).commit();
		} else {
			Date expiry = cookie.getExpiryDate();
			prefs.edit().putString(key, cookie.getName() + "\n" + cookie.getValue() + "\n"
					+ cookie.getDomain() + "\n" + cookie.getPath() + "\n"
					+ (expiry == null ? "" : expiry.getTime())).commit();
		}
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		List<Cookie> cookies = new ArrayList<Cookie>();
		for (Object value : prefs.getAll().values()) {
			// Limit -1 keeps trailing empty strings, so an entry with an empty expiry still splits
			// into five parts; without it there would be four and the cookie would be skipped.
			String[] parts = value.toString().split("\n", -1);
			if (parts.length < 5) {
				continue;
			}
			BasicClientCookie cookie = new BasicClientCookie(parts[0], parts[1]);
			cookie.setDomain(parts[2]);
			cookie.setPath(parts[3]);
			if (!parts[4].equals("")) {
				cookie.setExpiryDate(new Date(Long.parseLong(parts[4])));
			}
			if (!cookie.isExpired(new Date())) {
				cookies.add(cookie);
			}
		}
		return cookies;
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean cleared = false;
		for (String key : new ArrayList<String>(prefs.getAll().keySet())) {
			String[] parts = prefs.getString(key, "").split("\n", -1);
			// Entries with fewer than five fields are removed as well as those whose expiry lies
			// before the given date; an empty expiry never counts as expired.
			if (parts.length < 5 || (!parts[4].equals("") && Long.parseLong(parts[4]) < date.getTime())) {
				prefs.edit().remove(key).commit();
				cleared = true;
			}
		}
		return cleared;
	}

	@Override
	public synchronized void clear() {
		prefs.edit().clear().commit();
	}
}
