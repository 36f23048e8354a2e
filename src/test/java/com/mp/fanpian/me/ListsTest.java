/*
 * Drives the "me" area's lists through the app's real screens under Robolectric, against a test
 * backend whose store the tests seed and then check. Each test writes rows with mark, opens a
 * screen, and polls with waitFor until a grid or list shows the expected count. It then checks
 * what the screen shows and what the store holds. The helpers cells and item read the adapter
 * wrapped by the grid with id my_likes2_gridview, which both MyLikes2 and MyComments2 use. The
 * helper get sends a GET in the app's own session, so server-side effects such as a shield can be
 * set up or checked.
 */
package com.mp.fanpian.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.TextView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.find.FindMy;
import com.mp.fanpian.find.FindMyInfo;
import com.mp.fanpian.find.FindOther;
import com.mp.fanpian.userinfo.MyComments2;
import com.mp.fanpian.userinfo.MyLikes2;
import com.mp.fanpian.userinfo.MyPageListAdapter;
import com.mp.fanpian.userinfo.Recover;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.GridViewWithHeaderAndFooter;
import com.mp.fanpian.utils.JSONParser;

/** My want-to-see and seen grids, another user's page, and the skipped movies. */
public class ListsTest extends MeTestCase {

	/**
	 * Inserts one row into table with tid, who and a dateline equal to a fixed base plus the tid,
	 * so a larger tid gets a later dateline. more is read as key/value pairs, e.g. ("score", "8",
	 * "message", …) adds score 8 and the message. An odd-length more throws on the missing value,
	 * and a non-numeric tid throws NumberFormatException.
	 */
	private void mark(String table, String tid, String who, Object... more) throws Exception {
		JSONObject row = new JSONObject().put("tid", tid).put("who", who).put("dateline", String.valueOf(1765000000 + Integer.parseInt(tid)));
		for (int i = 0; i < more.length; i += 2) {
			row.put((String) more[i], more[i + 1]);
		}
		backend.store.insert(table, null, row);
	}

	@Test
	public void myWantToSeeAndSeenGrids() throws Exception {
		login("影迷小王", "wang123");
		mark("likes", "1", "u:1");
		mark("likes", "2", "u:1");
		mark("likes", "19", "u:1");
		mark("scores", "1", "u:1", "score", "8", "message", "停电的夜里，三段故事都很动人");
		ActivityController<IndexTab> home = home();
		FindMy my = tabMy(home.get());
		// Three likes rows are stored for u:1, yet the header is expected to show 2, so the tid 19
		// row must not be counted.
		waitFor("my counts", () -> "2".equals(((TextView) my.findViewById(R.id.find_my_header_want_count)).getText().toString())
				&& "1".equals(((TextView) my.findViewById(R.id.find_my_header_looked_count)).getText().toString()));
		my.findViewById(R.id.find_my_header_want).performClick();
		// open takes the intent the click started, asserts its target class and builds the screen
		// with that intent, so the grid gets the extras the app put there.
		MyLikes2 want = (MyLikes2) open(MyLikes2.class);
		waitFor("the want-to-see grid", () -> cells(want) == 2);
		// The guest test gets 海边的信 from a tid 2 row alone, so the first cell here is tid 2, the
		// row with the later dateline.
		assertEquals("海边的信", item(want, 0, "subject"));
		// The control button shows on my own grid; the same check on another user's grid expects
		// GONE.
		assertEquals(View.VISIBLE, want.findViewById(R.id.my_likes2_controll).getVisibility());

		my.findViewById(R.id.find_my_header_looked).performClick();
		MyComments2 seen = (MyComments2) open(MyComments2.class);
		waitFor("the seen grid", () -> cells(seen) == 1);
		// The seen cell is expected to show the message, then a line with the score followed by 分.
		assertTrue(shownText(seen).contains("停电的夜里，三段故事都很动人\n8 分"));
	}

	@Test
	public void removeTwoSeenCellsOneRightAfterTheOther() throws Exception {
		login("影迷小王", "wang123");
		mark("scores", "1", "u:1", "score", "8", "message", "停电的夜里，三段故事都很动人");
		mark("scores", "2", "u:1", "score", "6", "message", "信写得太长");
		mark("scores", "3", "u:1", "score", "9", "message", "邮差最后还是来了");
		ActivityController<IndexTab> home = home();
		tabMy(home.get()).findViewById(R.id.find_my_header_looked).performClick();
		MyComments2 seen = (MyComments2) open(MyComments2.class);
		waitFor("the seen grid", () -> cells(seen) == 3);
		// The third cell's tid is taken before any removal, because cell positions shift as cells
		// go.
		Object kept = item(seen, 2, "tid");
		// After the control button is clicked, a click on a cell's image removes that cell, as the
		// waits and asserts below require.
		seen.findViewById(R.id.my_likes2_controll).performClick();
		settle();
		GridView grid = (GridView) seen.findViewById(R.id.my_likes2_gridview);
		grid.getChildAt(0).findViewById(R.id.my_comments2_item_image).performClick();
		// The second click comes right after the first, before the first removal has shown. Child
		// 1 is therefore still the second of the original cells.
		grid.getChildAt(1).findViewById(R.id.my_comments2_item_image).performClick();
		waitFor("both cells gone", () -> cells(seen) == 1);
		settle();
		assertEquals(kept, item(seen, 0, "tid"));
		// Only the kept score row may remain for u:1, both on screen and in the store.
		assertEquals(1, backend.store.where("scores", "who", "u:1").size());
		assertEquals(1, backend.store.where("scores", "who", "u:1", "tid", kept).size());
	}

	@Test
	public void anotherUsersPage() throws Exception {
		login("影迷小王", "wang123");
		mark("likes", "3", "u:2");
		// FindOther is given the uid and username as extras, as the app would pass them.
		FindOther other = Robolectric.buildActivity(FindOther.class,
				new Intent().putExtra("uid", "2").putExtra("username", "胶片姑娘")).setup().get();
		// Expected order on the page: name, signature line, want count 1, its label, seen count 0,
		// its label.
		waitFor("her page", () -> shownText(other).contains("胶片姑娘\n每周两部片\n1\n想看\n0\n看过"));
		assertEquals(R.drawable.sex_girl, shadowOf(((ImageView) other.findViewById(R.id.find_other_sex)).getDrawable()).getCreatedFromResId());
		other.findViewById(R.id.find_other_want).performClick();
		MyLikes2 hers = (MyLikes2) open(MyLikes2.class);
		waitFor("her grid", () -> cells(hers) == 1);
		assertEquals("星际邮局", item(hers, 0, "subject"));
		// On another user's grid the control button is GONE, so her cells cannot be removed from
		// here.
		assertEquals(View.GONE, hers.findViewById(R.id.my_likes2_controll).getVisibility());
		other.findViewById(R.id.find_other_photo_layout).performClick();
		FindMyInfo profile = (FindMyInfo) open(FindMyInfo.class);
		waitFor("her profile", () -> shownText(profile).contains("女\n上海\n1994-09-12"));
		// Her profile shows gender, city and birth date, with no submit button.
		assertEquals(View.GONE, profile.findViewById(R.id.find_my_info_submit).getVisibility());
	}

	@Test
	public void aGuestWantsToSeeByTheDevice() throws Exception {
		// No login: the like is keyed by "d:" plus the device id. The u:1 row must not appear, so
		// the grid holds exactly 1 cell.
		mark("likes", "2", "d:" + com.mp.fanpian.utils.MyApplication.deviceid);
		mark("likes", "1", "u:1");
		ActivityController<IndexTab> home = home();
		tabMy(home.get()).findViewById(R.id.find_my_header_want).performClick();
		MyLikes2 want = (MyLikes2) open(MyLikes2.class);
		waitFor("the device's grid", () -> cells(want) == 1);
		assertEquals("海边的信", item(want, 0, "subject"));
	}

	@Test
	public void restoreASkippedMovie() throws Exception {
		login("影迷小王", "wang123");
		mark("likes", "2", "u:1");
		get("forum.php?mod=threadlikecp&op=shield&tid=2");
		Recover recover = Robolectric.buildActivity(Recover.class).setup().get();
		ListView list = (ListView) recover.findViewById(R.id.recover_listview);
		// The adapter may be wrapped for a header, so it is unwrapped before counting.
		waitFor("the skipped movies", () -> list.getAdapter() != null && unwrap(list.getAdapter()).getCount() == 2);
		MyPageListAdapter skipped = (MyPageListAdapter) unwrap(list.getAdapter());
		assertEquals("2 3", skipped.mList.get(0).get("tid") + " " + skipped.mList.get(1).get("tid"));
		skipped.getView(0, null, list).findViewById(R.id.my_page_list_item_image1).performLongClick();
		// A long click on the first item's image opens a confirm dialog, and its ok button
		// restores the movie.
		ShadowDialog.getLatestDialog().findViewById(R.id.my_list_detail_detele_ok).performClick();
		waitFor("restored", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, skipped.getCount());
		// The like for tid 2 was already stored by mark, so restoring must leave exactly one like
		// row, not two.
		assertEquals(1, backend.store.where("likes", "tid", "2", "who", "u:1").size());
		assertEquals(1, get("home.php?mod=space&do=threadshield").getJSONArray("list").length());

		// Clearing asks for confirmation too. Afterwards the empty view shows and the server's
		// shield list is empty.
		recover.findViewById(R.id.recover_clear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.my_list_detail_detele_ok).performClick();
		waitFor("cleared", () -> "删除完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, recover.findViewById(R.id.recover_nodata).getVisibility());
		assertEquals(0, get("home.php?mod=space&do=threadshield").getJSONArray("list").length());
	}

	@Test
	public void theSkippedMoviesLoadOnAPullOnceTheServerIsBack() throws Exception {
		login("影迷小王", "wang123");
		mark("likes", "2", "u:1");
		get("forum.php?mod=threadlikecp&op=shield&tid=2");
		// stopServer returns the port, and the backend restarts on that same port, so the app's
		// server address stays valid.
		int port = stopServer();
		Recover recover = Robolectric.buildActivity(Recover.class).setup().get();
		// With the server down the screen raises an alert dialog instead of a list.
		waitFor("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		backend.start(port);
		ListView list = (ListView) recover.findViewById(R.id.recover_listview);
		// Nothing reloads on its own; the pull is what loads the two skipped movies.
		pullDown(list);
		waitFor("the skipped movies", () -> list.getAdapter() != null && unwrap(list.getAdapter()).getCount() == 2);
	}

	@Test
	public void moreOfTheWantToSeeGridLoadsOnceTheNetworkIsBack() throws Exception {
		login("影迷小王", "wang123");
		// 12 likes, so with a first page of 10 cells, 2 are left for the next page.
		for (String tid : new String[] { "1", "2", "3", "4", "5", "6", "5001", "5002", "5003", "5004", "5005", "5006" }) {
			mark("likes", tid, "u:1");
		}
		MyLikes2 want = Robolectric.buildActivity(MyLikes2.class).setup().get();
		waitFor("the first page", () -> cells(want) == 10);
		ConnectivityManager net = (ConnectivityManager) want.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = net.getActiveNetworkInfo();
		// The connected NetworkInfo is kept, then removed, so the app sees no active network.
		shadowOf(net).setActiveNetworkInfo(null);
		scrollToTheEnd(want);
		settle();
		// Without a network a scroll to the end must not load more; the grid stays at 10.
		assertEquals(10, cells(want));
		shadowOf(net).setActiveNetworkInfo(connected);
		scrollToTheEnd(want);
		// With the saved NetworkInfo back, the same scroll loads the last 2, giving 12.
		waitFor("the second page", () -> cells(want) == 12);
	}

	/* the grid scrolled to its last row, and come to rest */
	private static void scrollToTheEnd(MyLikes2 grid) {
		// Calls the activity's scroll listener methods directly. first=0 with visible=total=count
		// makes the last item visible, and the idle state then lets the screen act on reaching the
		// end.
		GridView view = (GridView) grid.findViewById(R.id.my_likes2_gridview);
		grid.onScroll(view, 0, view.getCount(), view.getCount());
		grid.onScrollStateChanged(view, OnScrollListener.SCROLL_STATE_IDLE);
	}

	/* data of a GET in the app's session */
	private JSONObject get(String path) throws Exception {
		// JSONParser built on the test context shares the app's session, so the server sees the
		// logged-in user. getJSONObject throws if the reply has no data object.
		return new JSONParser(context()).makeHttpRequest(CommonUtil.SERVER_IP + path, "GET", new ArrayList<NameValuePair>())
				.getJSONObject("data");
	}

	private static Adapter unwrap(Adapter a) {
		// Lists with headers or footers wrap their adapter in HeaderViewListAdapter; any other
		// adapter is returned as is.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int cells(android.app.Activity grid) {
		// Returns -1 before the adapter is set, so a waitFor condition such as == 2 stays false
		// instead of failing with a null.
		Adapter a = ((GridViewWithHeaderAndFooter) grid.findViewById(R.id.my_likes2_gridview)).getWrappedAdapter();
		return a == null ? -1 : a.getCount();
	}

	@SuppressWarnings("unchecked")
	private static Object item(android.app.Activity grid, int i, String key) {
		Adapter a = ((GridViewWithHeaderAndFooter) grid.findViewById(R.id.my_likes2_gridview)).getWrappedAdapter();
		// Each grid item is expected to be a map of the row's fields; any other item type throws
		// ClassCastException.
		return ((java.util.Map<String, Object>) a.getItem(i)).get(key);
	}
}
