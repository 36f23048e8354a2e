/*
 * Drives the home screen, IndexTab, against the seeded backend: the first feed page, load-more and
 * pull-to-refresh, the double back press that exits, the no-network state, and each bottom tab's
 * screen and list. Every test builds a fresh IndexTab through start() and reaches a tab's embedded
 * screen through getCurrentActivity(). Lists are filled by background requests, so each check on
 * server data goes through waitFor instead of asserting right after a click.
 */
package com.mp.fanpian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.mp.fanpian.right.IndexFind2Adapter;

import com.mp.fanpian.find.FindMy;
import com.mp.fanpian.find.SalonList;
import com.mp.fanpian.right.IndexFind;
import com.mp.fanpian.userinfo.MyNotice;

/**
 * The home screen: it opens on the server's feed, and each bottom tab opens its screen with its
 * list from the server.
 */
public class HomeTest extends AppTestCase {

	private IndexTab start() {
		// setup() takes the host through create, start, postCreate, resume and visible, so the
		// first tab's embedded screen is resumed along with it.
		ActivityController<IndexTab> controller = Robolectric.buildActivity(IndexTab.class).setup();
		return controller.get();
	}

	@Test
	public void opensOnTheFeedOfTheServer() throws Exception {
		final IndexTab home = start();
		// The feed is the first tab's embedded activity, so its list has to be looked up in that
		// activity's window.
		final IndexFind feed = (IndexFind) home.getCurrentActivity();
		waitFor("the feed", () -> shownText(home).contains("重看《长夜将尽》的三个理由"));
		ListView list = (ListView) feed.findViewById(R.id.index_find_listview);
		assertTrue(list.getAdapter().getCount() > 1);
	}

	@Test
	public void pullToRefreshAndLoadMorePageThroughTheFeed() throws Exception {
		final IndexTab home = start();
		final ListView list = (ListView) home.getCurrentActivity().findViewById(R.id.index_find_listview);
		// feed(list) is null until the list has an adapter, so the null check must come before
		// reading mList; the first page holds ten rows.
		waitFor("the first page", () -> feed(list) != null && feed(list).mList.size() == 10);

		// Selecting the last row scrolls to the bottom, which asks for the next page; the seeded
		// threads add three more rows, taking the count from 10 to 13.
		list.setSelection(list.getCount() - 1);
		waitFor("the second page", () -> feed(list).mList.size() == 13);

		// Stores a copy of thread 19 under tid 30, with a new subject and a dateline of now in
		// seconds. The toString round trip leaves the stored thread 19 unchanged.
		backend.store.insert("threads", null, new org.json.JSONObject(backend.store.find("threads", "tid", "19").toString()).put("tid", "30")
				.put("subject", "刚刚发布的影评").put("dateline", String.valueOf(System.currentTimeMillis() / 1000)));
		pullDown(list);
		// The refresh replaces the adapter's rows, and the newest thread becomes the first item.
		waitFor("the refreshed feed", () -> "刚刚发布的影评".equals(feed(list).mList.get(0).get("subject")));
	}

	private static IndexFind2Adapter feed(ListView list) {
		// The list wraps the feed's adapter in a HeaderViewListAdapter, so it has to be unwrapped
		// to reach IndexFind2Adapter and its mList.
		return list.getAdapter() == null ? null : (IndexFind2Adapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void backPressedTwiceLeavesTheApp() throws Exception {
		IndexTab home = start();
		// The first back press only shows a toast and keeps the activity open.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出 翻片", ShadowToast.getTextOfLatestToast());
		assertTrue(!home.isFinishing());
		// The manager's checkExit throws, which turns the app's System.exit into an exception
		// caught here, so the test JVM keeps running. checkPermission is empty so that nothing
		// else is refused, and the old manager is put back in finally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue("the app did not exit", false);
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The screen was finishing before exit was called.
		assertTrue(home.isFinishing());
	}

	@Test
	public void withTheServerStoppedTheScreensShowTheirNoNetworkState() throws Exception {
		// The backend is stopped before the screen opens, so the very first feed request fails.
		backend.stop();
		final IndexTab home = start();
		final View nonet = home.getCurrentActivity().findViewById(R.id.index_find_nonet);
		waitFor("the no-network layer", () -> nonet.getVisibility() == View.VISIBLE);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Opening every other tab with the server down must not throw; the last tab clicked, my
		// page, is then current.
		for (int tab : new int[] { R.id.index_tab_salon, R.id.index_tab_movie, R.id.index_tab_notice, R.id.index_tab_my }) {
			home.findViewById(tab).performClick();
			settle();
		}
		assertTrue(home.getCurrentActivity() instanceof FindMy);
		// Started again on a new port before the @After stop runs.
		backend.start(0);
	}

	@Test
	public void eachTabOpensItsScreenWithItsList() throws Exception {
		// Logging in stores the uid in the "userinfo" preferences, so the notice and my tabs load
		// that user's notices and name.
		login("影迷小王", "wang123");
		final IndexTab home = start();

		home.findViewById(R.id.index_tab_salon).performClick();
		// The tab switch happens during the click, so the current activity can be checked at once;
		// only the list's contents need a wait.
		assertTrue(home.getCurrentActivity() instanceof SalonList);
		waitFor("the salons", () -> shownText(home).contains("周末观影沙龙"));

		home.findViewById(R.id.index_tab_movie).performClick();
		assertTrue(home.getCurrentActivity() instanceof WatchMovie);
		waitFor("the movie sections", () -> shownText(home).contains("影院热映") && shownText(home).contains("长夜将尽"));

		home.findViewById(R.id.index_tab_notice).performClick();
		assertTrue(home.getCurrentActivity() instanceof MyNotice);
		waitFor("the notices", () -> shownText(home).contains("海边的信"));

		home.findViewById(R.id.index_tab_my).performClick();
		assertTrue(home.getCurrentActivity() instanceof FindMy);
		waitFor("my page", () -> shownText(home).contains("影迷小王"));
	}

	@Test
	public void theSalonsTabShowsASalonThatIsTheOnlyOne() throws Exception {
		// Removing these three channels leaves one salon, so the list is checked with a single
		// entry.
		for (String ctid : new String[] { "102", "103", "104" }) {
			backend.store.remove("channels", "ctid", ctid);
		}
		final IndexTab home = start();
		home.findViewById(R.id.index_tab_salon).performClick();
		waitFor("the salon", () -> shownText(home).contains("周末观影沙龙"));
	}

	@Test
	public void theSalonsCanBeRefreshedAgainAfterARefreshFailed() throws Exception {
		final IndexTab home = start();
		home.findViewById(R.id.index_tab_salon).performClick();
		waitFor("the salons", () -> shownText(home).contains("老电影放映会"));
		ListView list = (ListView) home.getCurrentActivity().findViewById(R.id.yingping_list_listview);

		// The old port is kept because CommonUtil.SERVER_IP still names it; starting on that port
		// again makes the app's next request succeed.
		int port = stopServer();
		pullDown(list);
		waitFor("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		backend.start(port);

		// find returns the stored object itself, so put changes what the server sends on the next
		// refresh.
		backend.store.find("channels", "ctid", "103").put("name", "老电影放映会·第二季");
		pullDown(list);
		waitFor("the refreshed salons", () -> shownText(home).contains("老电影放映会·第二季"));
	}

	@Test
	public void aMovieSectionsMoreOpensItsWholeList() throws Exception {
		final IndexTab home = start();
		home.findViewById(R.id.index_tab_movie).performClick();
		waitFor("the movie sections", () -> shownText(home).contains("影院热映"));
		home.getCurrentActivity().findViewById(R.id.watch_movie_out_more).performClick();
		// The more button's intent is only recorded by Robolectric; the list screen is built here
		// from that same intent.
		Intent more = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("beingon", more.getStringExtra("from"));
		final WatchMovieList list = Robolectric.buildActivity(WatchMovieList.class, more).setup().get();
		// Waits for a title and a director label, so the rows have their details and not only the
		// section heading.
		waitFor("the movies in cinemas", () -> shownText(list).contains("长夜将尽") && shownText(list).contains("导演："));
		assertTrue(shownText(list).startsWith("影院热映"));
	}

	@Test
	public void theNoticeBadgeShowsUnreadNotices() throws Exception {
		login("影迷小王", "wang123");
		final IndexTab home = start();
		// The badge belongs to IndexTab's own layout, not to an embedded screen.
		final View badge = home.findViewById(R.id.index_tab_notice_new);
		waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
		home.findViewById(R.id.index_tab_notice).performClick();
		// Opening the notice tab hides the badge at once, with no wait needed.
		assertEquals(View.GONE, badge.getVisibility());
	}
}
