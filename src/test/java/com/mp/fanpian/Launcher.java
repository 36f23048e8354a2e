package com.mp.fanpian;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see the README), not a test: the host's part. It starts the backend stand-in
 * and the launcher under Robolectric and prints what the home screen shows.
 */
public class Launcher extends AppTestCase {
	@Test
	public void start() throws Exception {
		IndexTab home = Robolectric.buildActivity(IndexTab.class).setup().get();
		settle();
		settle();
		System.out.println("---- the home screen shows ----");
		System.out.print(shownText(home));
	}
}
