/*
 * Stand-in for the vitamio player SDK's native-library check: the stand-in player runs on
 * Android's own media player, so there are no libraries to fetch and the check always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	private LibsChecker() {
	}

	/** True when the player can be used at once (always, here). */
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
