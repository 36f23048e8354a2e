/*
 * Backend stand-in (stubs/server): an answer with its own status, type, headers or bytes.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {
	public final int status;
	public final String type;
	public final byte[] bytes;
	public final Map<String, String> headers = new LinkedHashMap<String, String>();

	public Reply(int status, String type, byte[] bytes) {
		this.status = status;
		this.type = type;
		this.bytes = bytes;
	}

	public Reply(Object json) {
		this(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	public Reply header(String name, String value) {
		headers.put(name, value);
		return this;
	}
}
