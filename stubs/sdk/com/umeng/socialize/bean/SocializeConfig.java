/*
 * Stand-in for the umeng share SDK's configuration: no sign-on handler is ever registered, so
 * there is none for any request code.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/** The sign-on handler for an activity request code, or null when none is registered. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
