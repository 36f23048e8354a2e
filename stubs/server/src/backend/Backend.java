/*
 * Backend stand-in (stubs/server): a small working replacement for the forum-style server that
 * the app talks to (forum.php?mod=..., home.php, member.php, misc.php, search.php, community.php,
 * api/...). It runs on the JDK's own HttpServer and keeps its state in memory (Store), seeded from
 * stubs/server/seed; the pictures it serves lie in stubs/server/files. Each area of the app has
 * its endpoints in its own class (StartApi, ReadingApi, ...), registered here.
 *
 * Alone: java backend.Backend [port] (see the README). Tests start it in-process on port 0.
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Backend {
	static final String COOKIE = "fp_auth";
	public static final int PAGE_SIZE = 10;

	public final Store store;
	public final Rows rows;
	private final File root;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private HttpServer server;
	private ExecutorService executor;
	public boolean verbose;

	/** @param root the stubs/server folder, holding seed/ and files/ */
	public Backend(File root) throws IOException, JSONException {
		this.root = root;
		store = new Store(new File(root, "seed"));
		rows = new Rows(this);
		StartApi.register(this);
		ReadingApi.register(this);
		DetailApi.register(this);
		DiscoverApi.register(this);
		ListsApi.register(this);
		SalonApi.register(this);
		ScreeningApi.register(this);
		MeApi.register(this);
		CreateApi.register(this);
	}

	/** The stubs/server folder seen from the project's root, where Maven and the README run. */
	public static Backend fromProjectRoot() throws IOException, JSONException {
		return new Backend(new File("stubs/server"));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Backend backend = fromProjectRoot();
		backend.verbose = true;
		backend.start(port);
		System.out.println("backend stand-in on " + backend.url());
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newFixedThreadPool(4);
		server.setExecutor(executor);
		server.createContext("/", this::serve);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The address to give the app as CommonUtil.SERVER_IP, ending with "/". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/**
	 * Registers an endpoint by its path and the parameters that pick it: "forum.php?mod=collection&op=channel"
	 * answers forum.php requests with mod=collection and op=channel, whatever else they hold. The
	 * route whose conditions all hold and are the most answers; a handler that answers null leaves
	 * the request to the route with the next most conditions that hold.
	 */
	public void route(String key, Handler handler) {
		if (routes.put(key, handler) != null) {
			throw new IllegalStateException("two handlers for " + key);
		}
	}

	/* the handlers of the routes that hold, those with the most conditions first */
	private List<Handler> handlersFor(Req r) {
		final Map<Handler, Integer> held = new HashMap<Handler, Integer>();
		for (Map.Entry<String, Handler> route : routes.entrySet()) {
			String[] parts = route.getKey().split("\\?", 2);
			if (!parts[0].equals(r.path)) {
				continue;
			}
			String[] conditions = parts.length > 1 ? parts[1].split("&") : new String[0];
			boolean all = true;
			for (String c : conditions) {
				String[] kv = c.split("=", 2);
				all &= r.get(kv[0]).equals(kv.length > 1 ? kv[1] : "");
			}
			if (all && (!held.containsKey(route.getValue()) || held.get(route.getValue()) < conditions.length)) {
				held.put(route.getValue(), conditions.length);
			}
		}
		List<Handler> found = new ArrayList<Handler>(held.keySet());
		found.sort((a, c) -> held.get(c) - held.get(a));
		return found;
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = new Req(ex);
			synchronized (store) {
				reply = dispatch(r);
			}
			if (verbose) {
				System.out.println(r.method + " " + ex.getRequestURI() + " -> " + reply.status);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		for (Map.Entry<String, String> h : reply.headers.entrySet()) {
			ex.getResponseHeaders().add(h.getKey(), h.getValue());
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.bytes);
		out.close();
	}

	private Reply dispatch(Req r) throws Exception {
		for (Handler h : handlersFor(r)) {
			Object answer = h.handle(r);
			if (answer == null) {
				continue;
			}
			if (answer instanceof Reply) {
				return (Reply) answer;
			}
			if (answer instanceof String) {
				return new Reply(200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
			}
			return new Reply(answer);
		}
		byte[] file = file(r.path);
		if (file != null) {
			return new Reply(200, type(r.path), file);
		}
		System.err.println("backend stand-in: no endpoint for " + r.method + " " + r.path + " " + r.params);
		return new Reply(404, "application/json; charset=utf-8",
				new JSONObject().put("error", "no such endpoint").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A served file: an upload, or one under stubs/server/files; null when there is none. */
	public byte[] file(String path) throws IOException {
		if (uploads.containsKey(path)) {
			return uploads.get(path);
		}
		File f = new File(new File(root, "files"), path);
		if (path.contains("..") || !f.isFile()) {
			return null;
		}
		return Files.readAllBytes(f.toPath());
	}

	/** Keeps uploaded bytes and serves them from then on; returns their path. */
	public String saveUpload(byte[] bytes, String ext) {
		String path = "data/attachment/forum/upload/" + (uploads.size() + 1) + "." + ext;
		uploads.put(path, bytes);
		return path;
	}

	private static String type(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		}
		if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (path.endsWith(".mp3")) {
			return "audio/mpeg";
		}
		if (path.endsWith(".mp4")) {
			return "video/mp4";
		}
		return "application/octet-stream";
	}

	/* --- sessions --- */

	/** The logged-in user's uid, or "" for a guest. */
	public String uid(Req r) {
		String uid = sessions.get(r.session);
		return uid == null ? "" : uid;
	}

	public JSONObject user(String uid) {
		return store.find("users", "uid", uid);
	}

	/** Logs the user in: the answer sets the session cookie. */
	public Reply login(String uid, JSONObject answer) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, uid);
		return new Reply(answer).header("Set-Cookie", COOKIE + "=" + token + "; Path=/");
	}

	public void logout(Req r) {
		sessions.remove(r.session);
	}

	/** The form hash of the session (of the guest when there is none). */
	public String formhash(Req r) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(("fh" + r.session).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				sb.append(String.format("%02x", d[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Who acts: "u:uid" when logged in, else "d:deviceid" (guests send their device id). */
	public String who(Req r) {
		String uid = uid(r);
		return uid.isEmpty() ? "d:" + r.get("deviceid") : "u:" + uid;
	}

	/* --- answers --- */

	/** {"data": {...}} from key, value pairs. */
	public static JSONObject data(Object... keyValues) throws JSONException {
		return new JSONObject().put("data", obj(keyValues));
	}

	public static JSONObject obj(Object... keyValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			o.put((String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	/**
	 * One page of rows (the request's "page", from 1) as {"list": [...], "nextpage": "0" on the
	 * last page, else the next page's number}, with the given extra keys.
	 */
	public static JSONObject page(List<JSONObject> rows, Req r, Object... extra) throws JSONException {
		int page = Math.max(1, r.getInt("page", 1));
		JSONArray list = new JSONArray();
		int from = (page - 1) * PAGE_SIZE;
		for (int i = from; i < rows.size() && i < from + PAGE_SIZE; i++) {
			list.put(rows.get(i));
		}
		JSONObject d = obj(extra);
		d.put("list", list);
		d.put("nextpage", from + PAGE_SIZE < rows.size() ? String.valueOf(page + 1) : "0");
		return d;
	}
}
