/*
 * Stand-in for the umeng push SDK's registration lookup: without the push service the device is
 * never registered, so the id is always "" (the empty token the login screens send).
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	private UmengRegistrar() {
	}

	/** The device's push registration id, "" while not registered (always, here). */
	public static String getRegistrationId(Context context) {
		return "";
	}
}
