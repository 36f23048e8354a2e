package com.mp.fanpian;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.os.Looper;
import android.os.SystemClock;
import java.time.Duration;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;

/**
 * The base of the app's tests: each test gets its own backend stand-in, on a free port, seeded
 * afresh, and the app is pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.fromProjectRoot();
		backend.verbose = Boolean.getBoolean("backend.verbose");
		backend.start(0);
		System.setProperty("fanpian.server", backend.url());
		CommonUtil.SERVER_IP = backend.url();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in as Login does: the server's session cookie and the "userinfo" preferences. */
	protected void login(String username, String password) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		JSONObject data = new JSONParser(context()).makeHttpRequest(
				CommonUtil.SERVER_IP + "member.php?mod=logging&action=login&androidflag=1", "POST", params)
				.getJSONObject("data");
		context().getSharedPreferences("userinfo", 0).edit().putString("uid", data.getString("uid"))
				.putString("username", data.getString("username")).putString("phone", data.getString("phone")).commit();
	}

	/**
	 * Lets time pass on the main looper, 20 ms a step, as the background work goes on, until the
	 * condition holds (at most twenty seconds).
	 */
	protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			step();
			if (condition.call()) {
				return;
			}
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** A user's notices on the server, oldest first: the type of each and the keys asked for, e.g. "postreply 1". */
	protected String notices(String uid, String... keys) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (JSONObject n : backend.store.where("notices", "uid", uid)) {
			sb.append(sb.length() == 0 ? "" : ", ").append(n.getString("type"));
			for (String k : keys) {
				sb.append(' ').append(n.optString(k));
			}
		}
		return sb.toString();
	}

	/** Stops the backend, so that the app's next request fails; its port, for backend.start(port). */
	protected int stopServer() throws Exception {
		int port = new java.net.URI(backend.url()).getPort();
		backend.stop();
		return port;
	}

	/** Pulls the list down from its top and lets go, which starts a refresh. */
	protected void pullDown(ListView list) throws Exception {
		list.setSelection(0);
		settle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 450; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
	}

	/** Lets the background work and the main looper run for a while. */
	protected void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			step();
		}
	}

	private static void step() throws InterruptedException {
		ShadowLooper shadow = org.robolectric.Shadows.shadowOf(Looper.getMainLooper());
		shadow.idleFor(Duration.ofMillis(20));
		Thread.sleep(20);
	}

	/** The texts that the shown views of an activity hold, in order. */
	protected static String shownText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
