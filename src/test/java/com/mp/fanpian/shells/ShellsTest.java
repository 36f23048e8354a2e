/*
 * Robolectric tests for the alternative home screens IndexMain and IndexPage, the welcome screens,
 * the back gesture and the empty screen. Each is opened with an explicit intent after checking
 * that the manifest resolves it. The home screens show other screens as ViewPager pages, so text
 * and find search the windows of the pages the pager currently holds, and those pages' contexts
 * expose the embedded screens' lifecycle. The swipe helper and the back-arrow test build touch
 * sequences by hand to check which gestures close a screen.
 */
package com.mp.fanpian.shells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mp.fanpian.AppTestCase;
import com.mp.fanpian.EmptyActivity;
import com.mp.fanpian.Index;
import com.mp.fanpian.IndexMain;
import com.mp.fanpian.IndexPage;
import com.mp.fanpian.R;
import com.mp.fanpian.WelcomeFirst;
import com.mp.fanpian.WelcomeTwo;
import com.mp.fanpian.find.YingdanComment;

/**
 * The home screens of other versions (IndexMain, IndexPage) and the welcome screens: nothing in
 * the app starts them, so each is started by its own intent, as the platform would.
 */
public class ShellsTest extends AppTestCase {

	private <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(context(), type));
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// resolveActivity returns null when no manifest entry matches the intent, so this fails
		// early with a clear message.
		assertNotNull(type + " is not declared", context().getPackageManager().resolveActivity(intent, 0));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void indexMainOpensOnTheFeedAndItsTitleTurnsToMyPage() throws Exception {
		login("影迷小王", "wang123");
		final IndexMain main = open(IndexMain.class);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.index_main_viewpager);
		// IndexMain opens on page 2, the feed.
		assertEquals(2, pager.getCurrentItem());
		waitFor("the feed", () -> shownText(main).contains("重看《长夜将尽》的三个理由"));

		main.findViewById(R.id.index_main_my).performClick();
		// The my button switches the pager to page 1, where the profile page is shown.
		assertEquals(1, pager.getCurrentItem());
		waitFor("my profile", () -> "爱看老电影".equals(text(pager, R.id.find_my_header_intro)));
		assertEquals("影迷小王", text(pager, R.id.find_my_header_name));
	}

	/* the text of a view on the pages the pager holds (each page is a screen's window of its own) */
	private static String text(ViewPager pages, int id) {
		TextView view = (TextView) find(pages, id);
		return view == null ? null : view.getText().toString();
	}

	/* a view on the pages the pager shows now; its context is the screen that the page is */
	private static View find(ViewPager pages, int id) {
		// Only the pages the pager keeps attached are searched, so a page far from the current one
		// may be missing and give null.
		for (int i = 0; i < pages.getChildCount(); i++) {
			View view = pages.getChildAt(i).findViewById(id);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	@Test
	public void indexMainsMyPageFollowsASwitchToAnotherAccount() throws Exception {
		login("影迷小王", "wang123");
		ActivityController<IndexMain> main = Robolectric.buildActivity(IndexMain.class).setup();
		final ViewPager pager = (ViewPager) main.get().findViewById(R.id.index_main_viewpager);
		assertEquals("影迷小王", text(pager, R.id.find_my_header_name));

		login("胶片姑娘", "film456");
		// Pausing and resuming is what makes the embedded profile page reload the newly logged-in
		// account.
		main.pause().resume();
		waitFor("the other account's name", () -> "胶片姑娘".equals(text(pager, R.id.find_my_header_name)));
	}

	@Test
	public void indexMainsOwnScreensArePausedAndDestroyedWithIt() throws Exception {
		ActivityController<IndexMain> main = Robolectric.buildActivity(IndexMain.class).setup();
		ViewPager pager = (ViewPager) main.get().findViewById(R.id.index_main_viewpager);
		main.get().findViewById(R.id.index_main_search).performClick();
		// A page view's context is the embedded screen itself, which lets the test check that
		// screen's lifecycle state directly.
		Activity search = (Activity) find(pager, R.id.index_left_search_edit).getContext();
		Activity feed = (Activity) find(pager, R.id.index_find_listview).getContext();
		assertTrue(search.isResumed());

		main.pause();
		assertFalse(search.isResumed());
		// Stopping and destroying the host must also destroy the embedded search and feed screens.
		main.stop().destroy();
		assertTrue(search.isDestroyed() && feed.isDestroyed());
	}

	@Test
	public void indexMainSettingsAndSearchGoBackToThePageTheyWereOpenedFrom() throws Exception {
		IndexMain main = open(IndexMain.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.index_main_viewpager);
		View title = main.findViewById(R.id.index_main_title);
		// Each pair is a button and the page it opens: photo opens page 0 and search opens page 4.
		// Back must return to page 2 and show the title again.
		for (int[] way : new int[][] { { R.id.index_main_photo, 0 }, { R.id.index_main_search, 4 } }) {
			main.findViewById(way[0]).performClick();
			assertEquals(way[1], pager.getCurrentItem());
			assertEquals(View.GONE, title.getVisibility());
			// A single key-down for back is enough for the host to handle it.
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			settle();
			assertEquals(2, pager.getCurrentItem());
			assertEquals(View.VISIBLE, title.getVisibility());
		}
	}

	@Test
	public void indexPageOpensOnTheFeedAndEachTabShowsItsPage() throws Exception {
		login("影迷小王", "wang123");
		final IndexPage page = open(IndexPage.class);
		final ViewPager pager = (ViewPager) page.findViewById(R.id.index_page_viewpager);
		waitFor("the feed", () -> shownText(page).contains("重看《长夜将尽》的三个理由"));

		page.findViewById(R.id.index_page_salon).performClick();
		// Each tab button selects its page index, 1 to 4 in order, and that page must then load
		// its content.
		assertEquals(1, pager.getCurrentItem());
		waitFor("the salons", () -> shownText(page).contains("周末观影沙龙"));

		page.findViewById(R.id.index_page_movie).performClick();
		assertEquals(2, pager.getCurrentItem());
		waitFor("the movie sections", () -> shownText(page).contains("影院热映") && shownText(page).contains("即将上映"));

		page.findViewById(R.id.index_page_notice).performClick();
		assertEquals(3, pager.getCurrentItem());
		waitFor("the notices", () -> shownText(page).contains("海边的信 今日上映了"));

		page.findViewById(R.id.index_page_my).performClick();
		assertEquals(4, pager.getCurrentItem());
		waitFor("my profile", () -> "爱看老电影".equals(text(pager, R.id.find_my_header_intro)));
	}

	@Test
	public void indexPagesOwnScreensAreResumedWithIt() throws Exception {
		ActivityController<IndexPage> page = Robolectric.buildActivity(IndexPage.class).setup();
		page.get().findViewById(R.id.index_page_my).performClick();
		ViewPager pager = (ViewPager) page.get().findViewById(R.id.index_page_viewpager);
		final TextView name = (TextView) find(pager, R.id.find_my_header_name);
		// Logged out, the name slot shows the login/register label.
		assertEquals("登录/注册", name.getText().toString());
		// Going back to the home tab first means the profile page must refresh on resume, not when
		// it is selected.
		page.get().findViewById(R.id.index_page_home).performClick();

		login("影迷小王", "wang123");
		page.pause().resume();
		waitFor("my name on my page", () -> "影迷小王".equals(name.getText().toString()));
	}

	@Test
	public void welcomeFirstsTapOpensIndex() throws Exception {
		WelcomeFirst first = open(WelcomeFirst.class);
		TextView enter = (TextView) first.findViewById(R.id.welcome_first_text);
		assertTrue(enter.isShown() && enter.getText().length() > 0);
		enter.performClick();
		assertTrue(first.isFinishing());
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(Index.class.getName(), next.getComponent().getClassName());
		// The Index screen that the welcome tap starts must not finish itself.
		assertFalse(open(Index.class, next).isFinishing());
	}

	@Test
	public void welcomeTwoClosesOnASwipeUpOnly() throws Exception {
		WelcomeTwo two = open(WelcomeTwo.class);
		// A downward drag from 100 to 300 must leave the screen open; only an upward drag closes
		// it.
		swipe(two, 100, 300);
		assertFalse(two.isFinishing());
		swipe(two, 300, 100);
		assertTrue(two.isFinishing());
	}

	private static void swipe(Activity activity, int fromY, int toY) {
		// One touch goes down at fromY, moves in four equal steps 20 ms apart, and lifts at toY,
		// all at x = 100. For 300→100 the moves are at 250, 200, 150 and 100.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 4, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/* the list comments screen stands for every screen that a swipe from the left edge closes */
	@Test
	public void theBackArrowAtTheLeftEdgeClosesTheScreenOnATapAsASwipeFromThereDoes() throws Exception {
		Intent comments = new Intent(context(), YingdanComment.class).putExtra("ctid", "1");
		YingdanComment tapped = open(YingdanComment.class, comments);
		View back = tapped.findViewById(R.id.yingdan_comment_back);
		int[] at = new int[2];
		back.getLocationInWindow(at);
		// The arrow's centre in window coordinates must fall within the leftmost tenth of the
		// window, the band where the edge swipe starts.
		int x = at[0] + back.getWidth() / 2, y = at[1] + back.getHeight() / 2;
		assertTrue("the arrow is at the edge", x < tapped.getWindow().getDecorView().getWidth() / 10);
		long t = SystemClock.uptimeMillis();
		// A 60 ms press and release at one point counts as a tap, not a swipe.
		tapped.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		tapped.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
		settle();
		assertTrue(tapped.isFinishing());

		YingdanComment swiped = open(YingdanComment.class, comments);
		// The swipe starts at x = 10 at the left edge, moves 50 px per step, and ends at x = 210
		// on the same row.
		swiped.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int i = 1; i <= 4; i++) {
			swiped.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 10 + 50 * i, 300, 0));
		}
		swiped.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 210, 300, 0));
		assertTrue(swiped.isFinishing());
	}

	@Test
	public void theEmptyScreenStarts() throws Exception {
		// The empty screen must start without finishing itself.
		assertFalse(open(EmptyActivity.class).isFinishing());
	}
}
