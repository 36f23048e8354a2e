/*
 * Backend stand-in (stubs/server): one request to the stand-in server, with its query and form
 * parameters, its raw body and the user of its session cookie.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class Req {
	public final String method;
	public final String path;
	public final Map<String, String> params = new HashMap<String, String>();
	public final byte[] body;
	public final String session;

	Req(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		String p = ex.getRequestURI().getPath();
		path = p.startsWith("/") ? p.substring(1) : p;
		parse(ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		body = out.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			try {
				parse(new String(body, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				// not a form: a raw upload (a picture) that came with the connection's default type
			}
		}
		session = cookie(ex.getRequestHeaders().getFirst("Cookie"), Backend.COOKIE);
	}

	private void parse(String query) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.put(key, value);
		}
	}

	private static String cookie(String header, String name) {
		if (header == null) {
			return "";
		}
		for (String part : header.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals(name)) {
				return kv[1];
			}
		}
		return "";
	}

	/** A parameter, or "" when it was not sent. */
	public String get(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	public int getInt(String key, int fallback) {
		try {
			return Integer.parseInt(get(key).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public boolean has(String key) {
		return params.containsKey(key);
	}
}
