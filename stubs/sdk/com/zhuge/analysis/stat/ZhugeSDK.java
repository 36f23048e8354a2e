/*
 * Stand-in for the zhuge analytics SDK: the outside event service can't be had, so every call is
 * only written to the log.
 */
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class ZhugeSDK {

	private static final String TAG = "ZhugeSDK";
	private static final ZhugeSDK instance = new ZhugeSDK();

	private ZhugeSDK() {
	}

	public static ZhugeSDK getInstance() {
		return instance;
	}

	/** Called by each screen as it resumes. */
	public void init(Context context) {
		Log.d(TAG, "init " + name(context));
	}

	/** An event without properties. */
	public void onEvent(Context context, String event) {
		Log.d(TAG, "onEvent " + event);
	}

	/** An event with its properties. */
	public void onEvent(Context context, String event, JSONObject properties) {
		Log.d(TAG, "onEvent " + event + " " + properties);
	}

	/** Ties the following events to a user. */
	public void identify(Context context, String uid, JSONObject properties) {
		Log.d(TAG, "identify " + uid + " " + properties);
	}

	/** Sends what is pending (nothing is pending here). */
	public void flush(Context context) {
		Log.d(TAG, "flush");
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}
}
