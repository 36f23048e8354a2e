/*
 * Exercises the discover page's category lists, the 24-hour cinema screen and the rankings against
 * the test backend. morePosts pads a kind with copies of its first seed post so a list needs a
 * second page, which the tests load by selecting the last row. serverDown and serverBack stop the
 * backend around a refresh or a page load and bring it back on the same port, to check that lists
 * recover without losing or repeating rows. likes adds dated likes so the week, month and all-time
 * rankings put different posts first.
 */
package com.mp.fanpian.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import com.mp.fanpian.R;
import com.mp.fanpian.find.DianyingList;
import com.mp.fanpian.find.DuanpianList;
import com.mp.fanpian.find.FindPage;
import com.mp.fanpian.find.Hours;
import com.mp.fanpian.find.HuabaoList;
import com.mp.fanpian.find.JingdianList;
import com.mp.fanpian.find.MovieClip;
import com.mp.fanpian.find.MovieClipDetail;
import com.mp.fanpian.find.YingpingList;
import com.mp.fanpian.find.ZaliangList;
import com.mp.fanpian.paihang.Paihang;
import com.mp.fanpian.right.FindDianying;
import com.mp.fanpian.right.FindHuabao;
import com.mp.fanpian.right.FindTaici;
import com.mp.fanpian.right.FindWenzhang;
import com.mp.fanpian.right.FindYingping;
import com.mp.fanpian.right.FindYinyue;
import com.mp.fanpian.right.IndexFind2Adapter;

/** The discover page and its category lists. */
public class CategoryListsTest extends DiscoverCase {

	/* more posts of a kind than one page holds, older than the seed's */
	private void morePosts(String kind, int n) throws Exception {
		// The kind's first stored post serves as the model; get(0) throws when the seed has none.
		JSONObject model = backend.store.where("threads", "kind", kind).get(0);
		for (int i = 0; i < n; i++) {
			// Each copy is parsed afresh from the model's text so the puts touch neither the model
			// nor earlier copies; its dateline drops by one per copy, so copy n - 1 is the oldest
			// and ends up last.
			backend.store.insert("threads", "tid", new JSONObject(model.toString()).put("tid", backend.store.nextId("threads", "tid"))
					.put("subject", kind + " 旧帖 " + i).put("dateline", String.valueOf(1700000000 - i)));
		}
	}

	private static IndexFind2Adapter rows(ListView list) {
		// Null until the list has an adapter, which lets waits poll from before the first load.
		return list.getAdapter() == null ? null : (IndexFind2Adapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void eachCategoryListOfTheDiscoverPagePagesAndOpensItsRows() throws Exception {
		// Each entry is the discover page button, the list screen it opens, the post kind listed,
		// and the screen a row opens.
		Object[][] lists = { { R.id.find_page_yingping, YingpingList.class, "acinecism", FindYingping.class },
				{ R.id.find_page_zaliang, ZaliangList.class, "threadarticle", FindWenzhang.class },
				{ R.id.find_page_huabao, HuabaoList.class, "threadgallery", FindHuabao.class },
				{ R.id.find_page_jingdian, JingdianList.class, "movielines", FindTaici.class },
				{ R.id.find_page_duanpian, DuanpianList.class, "threadvideo", FindDianying.class },
				{ R.id.find_page_yuansheng, DianyingList.class, "threadmusic", FindYinyue.class },
				{ R.id.find_page_movieclip, MovieClip.class, "movieclip", MovieClipDetail.class } };
		for (Object[] l : lists) {
			// All kinds are padded before the app starts, so every first fetch already sees the
			// copies.
			morePosts((String) l[2], 10);
		}
		Activity feed = home();
		tapHeader(feed, R.id.index_find_header_more);
		FindPage discover = next(FindPage.class);
		for (Object[] l : lists) {
			String kind = (String) l[2];
			// The seed posts plus ten copies; page 1 holds 10 rows and the rest come with page 2.
			final int all = backend.store.where("threads", "kind", kind).size();
			discover.findViewById((Integer) l[0]).performClick();
			@SuppressWarnings("unchecked")
			Activity screen = next((Class<Activity>) l[1]);
			final ListView list = (ListView) screen.findViewById(R.id.yingping_list_listview);
			waitFor(kind + " page 1", () -> rows(list) != null && rows(list).mList.size() == 10);
			// Selecting the last row scrolls to the end, where the list asks for its next page.
			list.setSelection(list.getCount() - 1);
			waitFor(kind + " page 2", () -> rows(list).mList.size() == all);
			// The oldest copy, 旧帖 9, must be the last row.
			Map<String, Object> last = rows(list).mList.get(all - 1);
			assertEquals(kind, last.get("type"));
			assertEquals(kind + " 旧帖 9", last.get("subject"));

			rows(list).getView(all - 1, null, list).performClick();
			@SuppressWarnings("unchecked")
			Intent opened = startedOf((Class<Activity>) l[3]);
			assertEquals(last.get("tid"), opened.getStringExtra("tid"));
		}
	}

	@Test
	public void theTwentyFourHourCinemaShowsItsMovieWithItsStillsAndRelatedPosts() throws Exception {
		Activity feed = home();
		tapHeader(feed, R.id.index_find_header_more);
		next(FindPage.class).findViewById(R.id.find_page_24).performClick();
		final Hours hours = next(Hours.class);
		waitFor("the movie", () -> shownText(hours).contains("长夜将尽"));
		String shown = shownText(hours);
		assertTrue(shown, shown.contains("(118分钟)") && shown.contains("剧照") && shown.contains("相关内容  ( 2 )"));
		assertTrue(shown, shown.contains("重看《长夜将尽》的三个理由"));
		ListView rows = (ListView) hours.findViewById(R.id.hours_listview);
		HeaderViewListAdapter all = (HeaderViewListAdapter) rows.getAdapter();
		// The first item after the headers is the first post row, whose reply count is checked.
		View first = all.getView(all.getHeadersCount(), null, rows);
		assertEquals("2条回复", ((TextView) first.findViewById(R.id.detail_item_replies_count)).getText().toString());
	}

	@Test
	public void withTheServerStoppedTheCinemaShowsTheNetworkPrompt() throws Exception {
		// With the server stopped, the cinema's first load fails and shows the network prompt.
		backend.stop();
		final Hours hours = Robolectric.buildActivity(Hours.class).setup().get();
		waitFor("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		backend.start(0);
	}

	/* stops the server, so that the app's next request fails; its port for serverBack */
	private int serverDown() throws Exception {
		int port = stopServer();
		// Clearing earlier dialogs makes serverBack wait for a prompt raised after the stop.
		ShadowAlertDialog.reset();
		return port;
	}

	/* once the app has shown the network prompt, the server is back on its port */
	private void serverBack(int port) throws Exception {
		waitFor("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The prompt is dismissed before the server returns, so the next load starts without it.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		backend.start(port);
	}

	@Test
	public void afterARefreshThatFailedTheListLoadsOnWithoutRepeatingRows() throws Exception {
		morePosts("threadarticle", 10);
		final int all = backend.store.where("threads", "kind", "threadarticle").size();
		ZaliangList screen = Robolectric.buildActivity(ZaliangList.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.yingping_list_listview);
		waitFor("page 1", () -> rows(list) != null && rows(list).mList.size() == 10);
		list.setSelection(list.getCount() - 1);
		waitFor("page 2", () -> rows(list).mList.size() == all);
		int port = serverDown();
		// The pull-down refresh fails while the server is stopped.
		pullDown(list);
		serverBack(port);
		list.setSelection(list.getCount() - 1);
		settle();
		// Two settles give any extra load the chance to run; the count must still equal all, so no
		// page was fetched twice.
		settle();
		assertEquals(all, rows(list).mList.size());
	}

	@Test
	public void afterARefreshThatFailedTheListLoadsMoreOnceTheServerIsBack() throws Exception {
		morePosts("acinecism", 10);
		final int all = backend.store.where("threads", "kind", "acinecism").size();
		YingpingList screen = Robolectric.buildActivity(YingpingList.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.yingping_list_listview);
		waitFor("page 1", () -> rows(list) != null && rows(list).mList.size() == 10);
		int port = serverDown();
		// Here the refresh fails before page 2 was ever loaded, and scrolling afterwards must
		// still fetch it.
		pullDown(list);
		serverBack(port);
		list.setSelection(list.getCount() - 1);
		waitFor("page 2", () -> rows(list).mList.size() == all);
	}

	@Test
	public void aRankingPageThatFailedToLoadComesWithTheNextLoad() throws Exception {
		// Eleven copies and the one seed post make 12 clips: 10 on page 1 and 2 on page 2.
		morePosts("movieclip", 11);
		Paihang ranking = Robolectric.buildActivity(Paihang.class, new Intent().putExtra("title", "电影片段")).setup().get();
		ranking.findViewById(R.id.paihang_t3).performClick();
		final ListView all = (ListView) ranking.findViewById(R.id.content_listview3);
		waitFor("page 1 of all time", () -> rows(all) != null && rows(all).mList.size() == 10);
		int port = serverDown();
		// Scrolling to the end while the server is stopped makes the page 2 request fail.
		all.setSelection(all.getCount() - 1);
		serverBack(port);
		// Scrolling back to the top and then to the end again is what asks for page 2 anew.
		all.setSelection(0);
		settle();
		all.setSelection(all.getCount() - 1);
		waitFor("page 2 of all time", () -> rows(all).mList.size() == 12);
		assertEquals("movieclip 旧帖 10", rows(all).mList.get(11).get("subject"));
	}

	/* likes given to a post some days ago */
	private void likes(String subject, int n, int daysAgo) throws Exception {
		String tid = backend.store.find("threads", "subject", subject).getString("tid");
		for (int i = 0; i < n; i++) {
			// Each like comes from a distinct user, "u:90", "u:91" and so on, dated daysAgo days
			// before now in seconds; the long literal makes the product a long.
			backend.store.insert("likes", null, new JSONObject().put("tid", tid).put("who", "u:9" + i)
					.put("dateline", String.valueOf(System.currentTimeMillis() / 1000 - daysAgo * 24 * 3600L)));
		}
	}

	@Test
	public void theRankingsOfAListRankByTheLikesOfTheWeekTheMonthAndAllTime() throws Exception {
		morePosts("movieclip", 11);
		// Three likes 60 days ago count only for all time, two 10 days ago for the month and all
		// time, and one today for all three tabs.
		likes("movieclip 旧帖 5", 3, 60);
		likes("movieclip 旧帖 6", 2, 10);
		likes("movieclip 旧帖 7", 1, 0);
		MovieClip clips = Robolectric.buildActivity(MovieClip.class).setup().get();
		clips.findViewById(R.id.yingping_list_paihang).performClick();
		Paihang ranking = next(Paihang.class);
		ViewPager tabs = (ViewPager) ranking.findViewById(R.id.paihang_viewPager);
		int[] tab = { R.id.paihang_t1, R.id.paihang_t2, R.id.paihang_t3 };
		int[] list = { R.id.content_listview, R.id.content_listview1, R.id.content_listview3 };
		// So the week ranks 旧帖 7 first (its only like), the month 旧帖 6 (2 against 1) and all time
		// 旧帖 5 (3 against 2 and 1).
		String[] first = { "movieclip 旧帖 7", "movieclip 旧帖 6", "movieclip 旧帖 5" };
		for (int i = 0; i < 3; i++) {
			ranking.findViewById(tab[i]).performClick();
			// Tapping a tab moves the pager to that tab's index.
			assertEquals(i, tabs.getCurrentItem());
			final ListView rows = (ListView) ranking.findViewById(list[i]);
			waitFor("tab " + i, () -> rows(rows) != null && rows(rows).mList.size() == 10);
			assertEquals(first[i], rows(rows).mList.get(0).get("subject"));
		}
		final ListView all = (ListView) ranking.findViewById(R.id.content_listview3);
		all.setSelection(all.getCount() - 1);
		// The all-time ranking pages like a list: 12 clips, the oldest copy last.
		waitFor("page 2 of all time", () -> rows(all).mList.size() == 12);
		assertEquals("movieclip 旧帖 10", rows(all).mList.get(11).get("subject"));
	}
}
