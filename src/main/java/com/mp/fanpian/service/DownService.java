package com.mp.fanpian.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The download queue of the saved videos and music (我的缓存). The entries live in the prefs
 * "download", key "json": a JSONArray of {position, fileName, fileUrl, fileImage, count, length,
 * pause, subject, state "0" downloading / "1" done / "2" deleted}, added by right/DoSave.
 *
 * Start intents carry down_url, position, fileName, count and pause. From DoSave, pause false
 * starts the file now and pause true puts it in the waiting line, which moves on whenever fewer
 * than three files are downloading. The list (find/DownLoadAdapter) adds op "start", "pause" or
 * "delete". A file is fetched into DOWNLOAD_PATH/fileName.tmp (a paused one goes on from where
 * it stopped, with a Range request) and renamed to fileName when complete.
 *
 * Broadcasts ACTION with update "true" (progress; also on a pause or a failure) or "false"
 * (done), fileInfo (FileInfo) and count (bytes so far), and keeps count, length, pause and state
 * of the entry in the prefs.
 */
public class DownService extends Service {

	public static final String ACTION = "com.mp.fanpian.find.downservice";
	private static final int MAX_RUNNING = 3;

	private final Map<Integer, DownTask> running = new HashMap<Integer, DownTask>();
	private final LinkedHashMap<Integer, Intent> waiting = new LinkedHashMap<Integer, Intent>();
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("position") && intent.getStringExtra("fileName") != null) {
			int position = intent.getIntExtra("position", -1);
			String op = intent.getStringExtra("op");
			if (op == null) {
				op = intent.getBooleanExtra("pause", false) ? "wait" : "start";
			}
			DownTask task = running.get(position);
			if (op.equals("start")) {
				if (task == null) {
					waiting.remove(position);
					start(intent);
				} else if (task.stopped && !task.delete) {
					// paused a moment ago and still ending: goes on once it has ended
					waiting.put(position, intent);
				}
			} else if (op.equals("wait")) {
				if (task == null) {
					waiting.put(position, intent);
				}
			} else {
				// pause or delete
				waiting.remove(position);
				if (task != null) {
					task.stopped = true;
					task.delete = op.equals("delete");
				} else if (op.equals("delete")) {
					tempFile(intent.getStringExtra("fileName")).delete();
				}
			}
		}
		next();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		for (DownTask task : running.values()) {
			task.stopped = true;
		}
		super.onDestroy();
	}

	/* starts waiting files while there is room; stops the service when nothing is left */
	private void next() {
		Iterator<Map.Entry<Integer, Intent>> it = waiting.entrySet().iterator();
		while (running.size() < MAX_RUNNING && it.hasNext()) {
			Map.Entry<Integer, Intent> entry = it.next();
			if (running.containsKey(entry.getKey())) {
				continue;
			}
			it.remove();
			start(entry.getValue());
		}
		if (running.isEmpty() && waiting.isEmpty()) {
			stopSelf();
		}
	}

	private void start(Intent intent) {
		DownTask task = new DownTask(intent.getIntExtra("position", -1),
				intent.getStringExtra("down_url"), intent.getStringExtra("fileName"));
		running.put(task.position, task);
		updateRecord(this, String.valueOf(task.position), "pause", false);
		task.start();
	}

	/* ---- the results of a task, on the main thread ---- */

	private void progress(DownTask task, int count, int length) {
		if (running.get(task.position) != task) {
			return;
		}
		updateRecord(this, String.valueOf(task.position), "count", "" + count, "length", "" + length);
		broadcast("true", task, count, length);
	}

	private void ended(DownTask task, int count, int length, boolean complete) {
		running.remove(task.position);
		complete = complete && !task.delete;
		String position = String.valueOf(task.position);
		File temp = tempFile(task.fileName);
		if (complete) {
			File file = fileOf(task.fileName);
			file.delete();
			if (temp.renameTo(file)) {
				updateRecord(this, position, "count", "" + count, "length", "" + count, "state", "1");
				broadcast("false", task, count, count);
			} else {
				complete = false;
			}
		}
		if (!complete) {
			if (task.delete) {
				temp.delete();
			} else {
				updateRecord(this, position, "count", "" + count, "length", "" + length, "pause", true);
				broadcast("true", task, count, length);
				if (!task.stopped) {
					ToastUtil.show(this, task.fileName + "缓存失败");
				}
			}
		}
		next();
	}

	private void broadcast(String update, DownTask task, int count, int length) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(getPackageName());
		intent.putExtra("update", update);
		intent.putExtra("fileInfo", new FileInfo(task.position, task.fileName, task.url, length));
		intent.putExtra("count", count);
		sendBroadcast(intent);
	}

	/* ---- the queue's files and prefs, also used by the lists ---- */

	/** Where a finished file of the queue is kept. */
	public static File fileOf(String fileName) {
		return new File(CommonUtil.DOWNLOAD_PATH, fileName.replace('/', '_'));
	}

	private static File tempFile(String fileName) {
		return new File(CommonUtil.DOWNLOAD_PATH, fileName.replace('/', '_') + ".tmp");
	}

	/** Sets keys of the queue entry whose "position" is the given one: key, value, key, value... */
	public static void updateRecord(Context context, String position, Object... keyValues) {
		SharedPreferences sp = context.getSharedPreferences("download", Context.MODE_PRIVATE);
		try {
			JSONArray ja = new JSONArray(sp.getString("json", "[]"));
			for (int i = 0; i < ja.length(); i++) {
				JSONObject c = ja.getJSONObject(i);
				if (c.opt("position") != null && c.opt("position").toString().equals(position)) {
					for (int k = 0; k + 1 < keyValues.length; k += 2) {
						c.put(keyValues[k].toString(), keyValues[k + 1]);
					}
					sp.edit().putString("json", ja.toString()).commit();
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The value of one key of the queue entry at the given position, or null. */
	public static Object readRecord(Context context, String position, String key) {
		SharedPreferences sp = context.getSharedPreferences("download", Context.MODE_PRIVATE);
		try {
			JSONArray ja = new JSONArray(sp.getString("json", "[]"));
			for (int i = 0; i < ja.length(); i++) {
				JSONObject c = ja.getJSONObject(i);
				if (c.opt("position") != null && c.opt("position").toString().equals(position)) {
					return c.opt(key);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/* ---- one download ---- */

	private class DownTask extends Thread {
		final int position;
		final String url;
		final String fileName;
		volatile boolean stopped;
		volatile boolean delete;

		DownTask(int position, String url, String fileName) {
			this.position = position;
			this.url = url == null ? "" : url;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			File temp = tempFile(fileName);
			temp.getParentFile().mkdirs();
			long done = temp.exists() ? temp.length() : 0;
			long total = 0;
			boolean complete = false;
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = conn.getResponseCode();
				if (code == 416 && done > 0) {
					// the part already here is the whole file
					total = done;
					complete = true;
				} else if (code == 200 || code == 206) {
					if (code == 200) {
						done = 0;
					}
					long rest = conn.getContentLength();
					total = rest >= 0 ? done + rest : 0;
					in = conn.getInputStream();
					out = new FileOutputStream(temp, done > 0);
					byte[] buffer = new byte[8192];
					long last = 0;
					int n;
					while (!stopped && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						long now = System.currentTimeMillis();
						if (now - last > 500) {
							last = now;
							post(false, done, total, false);
						}
					}
					complete = !stopped;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					complete = false;
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			post(true, done, total, complete);
		}

		private void post(final boolean end, long count, long length, final boolean complete) {
			final int c = (int) Math.min(count, Integer.MAX_VALUE);
			final int l = (int) Math.min(length, Integer.MAX_VALUE);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (end) {
						ended(DownTask.this, c, l, complete);
					} else {
						progress(DownTask.this, c, l);
					}
				}
			});
		}
	}
}
