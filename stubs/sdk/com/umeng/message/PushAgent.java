/*
 * Stand-in for the umeng push SDK: there is no push service here, so the agent only logs that the
 * app started; nothing ever registers (see UmengRegistrar).
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

	private static final String TAG = "PushAgent";
	private static PushAgent instance;

	private final Context context;

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			Context app = context == null ? null : context.getApplicationContext();
			instance = new PushAgent(app != null ? app : context);
		}
		return instance;
	}

	/** Called by a launch screen each time the app starts. */
	public void onAppStart() {
		Log.d(TAG, "onAppStart " + (context == null ? "" : context.getPackageName()));
	}
}
