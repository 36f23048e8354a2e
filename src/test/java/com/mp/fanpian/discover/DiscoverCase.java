package com.mp.fanpian.discover;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.mp.fanpian.AppTestCase;
import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;

/**
 * What the discover tests share: the home screen's feed, whose header holds the entries to the
 * film library and the discover page and whose title bar holds the search button, and following
 * the screens that a tap starts.
 */
abstract class DiscoverCase extends AppTestCase {

	/** The home screen's feed (tab A), once its list is in. */
	protected Activity home() throws Exception {
		IndexTab tab = Robolectric.buildActivity(IndexTab.class).setup().get();
		final Activity feed = tab.getCurrentActivity();
		final ListView list = (ListView) feed.findViewById(R.id.index_find_listview);
		waitFor("the feed", () -> list.getAdapter() != null);
		return feed;
	}

	/** Taps an entry of the feed's header. */
	protected void tapHeader(Activity feed, int id) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) ((ListView) feed.findViewById(R.id.index_find_listview)).getAdapter();
		for (int i = 0; i < adapter.getHeadersCount(); i++) {
			View entry = adapter.getView(i, null, null).findViewById(id);
			if (entry != null) {
				entry.performClick();
				return;
			}
		}
		throw new AssertionError("no header entry " + id);
	}

	/** The screen that the app started last, opened as the app would. */
	protected <T extends Activity> T next(Class<T> type) {
		return follow(type).get();
	}

	protected <T extends Activity> ActivityController<T> follow(Class<T> type) {
		return Robolectric.buildActivity(type, startedOf(type)).setup();
	}

	/** The intent that started that screen last. */
	protected Intent startedOf(Class<? extends Activity> type) {
		Intent intent = started();
		assertNotNull("nothing was started", intent);
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
		}
		return intent;
	}

	/* the intent of the screen that the app started last (null when none) */
	private static Intent started() {
		Intent last = null;
		for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null; i = shadowOf(
				RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
			last = i;
		}
		return last;
	}
}
