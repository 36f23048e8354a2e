/*
 * Lets the platform's own TabHost, TabSpec, TabActivity and ActivityGroup code run and builds each
 * embedded screen with Robolectric's ActivityController. Screens are kept by tab id, each with a
 * lifecycle level from 0 to 3, and moveTo steps a screen one call at a time up or down to a target
 * level. The host's dispatchResume and dispatchPause set the resumed flag, which decides whether a
 * newly started tab is taken all the way to resumed or left created.
 */
package com.mp.fanpian;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

/**
 * The host's part: Robolectric's own shadows of TabHost, its TabSpec, TabActivity and
 * ActivityGroup only record the tabs, and the platform's LocalActivityManager needs a real
 * activity thread, so an embedded screen never starts. These shadows leave the platform's tab code
 * to run and start each embedded screen through Robolectric, with its host as its parent, taking
 * it through the states that LocalActivityManager gives it on a device: the current one follows
 * the host, the others stay created. (Named in robolectric.properties.)
 */
public class TabHostShadows {
	/**
	 * The shadow bodies are empty, so no method is replaced and the platform code runs.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class RoboLocalActivityManager {
		/**
		 * Levels in order; 0 means built but not yet created.
		 */
		private static final int CREATED = 1, STARTED = 2, RESUMED = 3;

		private static class Embedded {
			ActivityController<? extends Activity> controller;
			int state;
		}

		@RealObject
		private LocalActivityManager real;
		/**
		 * The LinkedHashMap keeps tabs in the order they were first started, so stop and destroy
		 * walk them in that order.
		 */
		private final Map<String, Embedded> embedded = new LinkedHashMap<String, Embedded>();
		private Embedded current;
		private String currentId;
		private boolean resumed;

		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Embedded e = embedded.get(id);
			// The outgoing screen is paused only while the host is resumed; starting the id that
			// is already current leaves it as it is.
			if (current != null && current != e && resumed) {
				moveTo(current, STARTED);
			}
			// On the first start of an id, the activity class is loaded by name from the intent's
			// component with the app's class loader.
			if (e == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName(), true,
						RuntimeEnvironment.getApplication().getClassLoader()).asSubclass(Activity.class);
				e = new Embedded();
				e.controller = Robolectric.buildActivity(type, intent);
				// mParent is read from the real LocalActivityManager, so the embedded screen's
				// getParent() returns the host, as it does on a device.
				shadowOf(e.controller.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
				embedded.put(id, e);
			}
			current = e;
			currentId = id;
			// With the host resumed, a new tab goes 0 to 3 through create, start with postCreate,
			// and resume with postResume; before the host resumes, the tab stops at created.
			moveTo(e, resumed ? RESUMED : CREATED);
			// The platform's tab code shows this window's content as the tab.
			return e.controller.get().getWindow();
		}

		/**
		 * Raising calls one lifecycle step per level; lowering pauses from 3 and stops from 2. A
		 * resumed screen with target STARTED gets a single pause.
		 */
		private static void moveTo(Embedded e, int target) {
			while (e.state < target) {
				if (e.state == 0) {
					e.controller.create();
				} else if (e.state == CREATED) {
					e.controller.start().postCreate(null);
				} else {
					e.controller.resume().postResume();
				}
				e.state++;
			}
			while (e.state > target) {
				if (e.state == RESUMED) {
					e.controller.pause();
				} else {
					e.controller.stop();
				}
				e.state--;
			}
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.controller.get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			Embedded e = embedded.get(id);
			return e == null ? null : e.controller.get();
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			if (current != null) {
				moveTo(current, RESUMED);
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			if (current != null) {
				moveTo(current, STARTED);
			}
		}

		@Implementation
		protected void dispatchStop() {
			for (Embedded e : embedded.values()) {
				// min(state, CREATED) never raises a screen still at 0; it stops started or
				// resumed screens down to created.
				moveTo(e, Math.min(e.state, CREATED));
			}
		}

		@Implementation
		protected Bundle saveInstanceState() {
			// No state is saved, so an embedded screen never has anything restored.
			return null;
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (Embedded e : new ArrayList<Embedded>(embedded.values())) {
				// Each screen is brought down to created before destroy is called on it.
				moveTo(e, Math.min(e.state, CREATED));
				e.controller.destroy();
			}
			// The map and current are cleared, so a later startActivity builds fresh screens.
			embedded.clear();
			current = null;
			currentId = null;
		}

		@Implementation
		protected void removeAllActivities() {
			// Tears down every screen the same way the host's destroy does.
			dispatchDestroy(true);
		}
	}
}
