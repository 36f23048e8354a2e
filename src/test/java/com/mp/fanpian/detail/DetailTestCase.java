package com.mp.fanpian.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.fanpian.AppTestCase;
import com.mp.fanpian.R;

/**
 * What the tests of the movie page and its comments share: opening a movie's page as its rows do,
 * following the screen a tap starts, and reading a comment list.
 */
abstract class DetailTestCase extends AppTestCase {

	/** The movie page of a tid, loaded, as the movie rows open it. */
	ActivityController<DetailMain> open(String tid) throws Exception {
		ActivityController<DetailMain> page = Robolectric.buildActivity(DetailMain.class,
				new Intent(context(), DetailMain.class).putExtra("tid", tid)).setup();
		final DetailMain main = page.get();
		waitFor("the movie", () -> main.findViewById(R.id.detail_main_listview).isShown());
		return page;
	}

	DetailAdapter comments(Activity page, int list) {
		return (DetailAdapter) ((HeaderViewListAdapter) ((ListView) page.findViewById(list)).getAdapter()).getWrappedAdapter();
	}

	<T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
