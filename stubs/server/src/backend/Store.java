/*
 * Backend stand-in (stubs/server): the server's state, in memory. Tables of JSON rows, filled at
 * start from the seed files (stubs/server/seed/*.json, each {"table":[rows...]}); what the app posts
 * is added here and later requests read it back.
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();

	Store(File seedDir) throws IOException, JSONException {
		File[] files = seedDir.listFiles();
		if (files == null) {
			throw new IOException("no seed folder: " + seedDir);
		}
		Arrays.sort(files);
		for (File f : files) {
			if (!f.getName().endsWith(".json")) {
				continue;
			}
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			Iterator<String> names = seed.keys();
			while (names.hasNext()) {
				String name = names.next();
				JSONArray rows = seed.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++) {
					table(name).add(rows.getJSONObject(i));
				}
			}
		}
	}

	/** The rows of a table, in insertion order; a new table is empty. */
	public List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first row whose key equals the value (compared as strings), or null. */
	public JSONObject find(String table, String key, Object value) {
		for (JSONObject row : table(table)) {
			if (String.valueOf(value).equals(row.optString(key, null))) {
				return row;
			}
		}
		return null;
	}

	/** The rows whose keys equal the values: where(table, k1, v1, k2, v2, ...). */
	public List<JSONObject> where(String table, Object... keyValues) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (matches(row, keyValues)) {
				found.add(row);
			}
		}
		return found;
	}

	/** Removes the rows that match; returns how many went. */
	public int remove(String table, Object... keyValues) {
		int n = 0;
		for (Iterator<JSONObject> it = table(table).iterator(); it.hasNext();) {
			if (matches(it.next(), keyValues)) {
				it.remove();
				n++;
			}
		}
		return n;
	}

	private static boolean matches(JSONObject row, Object[] keyValues) {
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (!String.valueOf(keyValues[i + 1]).equals(row.optString((String) keyValues[i], null))) {
				return false;
			}
		}
		return true;
	}

	/** Adds a row, giving it the next number under idKey when it has none. */
	public JSONObject insert(String table, String idKey, JSONObject row) throws JSONException {
		if (idKey != null && !row.has(idKey)) {
			row.put(idKey, nextId(table, idKey));
		}
		table(table).add(row);
		return row;
	}

	public String nextId(String table, String idKey) {
		long max = 0;
		for (JSONObject row : table(table)) {
			try {
				max = Math.max(max, Long.parseLong(row.optString(idKey, "0")));
			} catch (NumberFormatException e) {
				// ids that are not numbers do not take part
			}
		}
		return String.valueOf(max + 1);
	}

	/** Now, as a unix time in seconds, the server's "dateline". */
	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
