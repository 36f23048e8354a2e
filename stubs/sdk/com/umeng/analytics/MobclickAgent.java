/*
 * Stand-in for the umeng analytics SDK: the outside statistics service can't be had, so page
 * starts and ends are only written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private MobclickAgent() {
	}

	/** A screen came to the front. */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + name(context));
	}

	/** A screen left the front. */
	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + name(context));
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}
}
