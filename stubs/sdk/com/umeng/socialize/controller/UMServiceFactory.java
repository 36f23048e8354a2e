/*
 * Stand-in for the umeng share SDK's controller factory: hands out a controller that only logs
 * its creation and has an empty configuration.
 */
package com.umeng.socialize.controller;

import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;

public class UMServiceFactory {

	private UMServiceFactory() {
	}

	/** A share controller for the given descriptor (a name for the share action). */
	public static UMSocialService getUMSocialService(String descriptor) {
		Log.d("UMServiceFactory", "getUMSocialService " + descriptor);
		return new Controller();
	}

	private static class Controller implements UMSocialService {
		private final SocializeConfig config = new SocializeConfig();

		@Override
		public SocializeConfig getConfig() {
			return config;
		}
	}
}
