/*
 * Stand-in for the umeng share SDK's single-sign-on handler: there is no outside sign-on here, so
 * the result of an authorisation screen is only logged.
 */
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

public class UMSsoHandler {

	/** Hands an activity result back to the sign-on flow; does nothing here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.d("UMSsoHandler", "authorizeCallBack " + requestCode + " " + resultCode);
	}
}
