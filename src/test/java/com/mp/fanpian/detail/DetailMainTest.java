/*
 * Drives the movie page and the screens it starts through Robolectric against the test backend.
 * The tests check what the page shows, how its stills, related posts and lists open, and how
 * want-to-see and scoring change both the page and the backend's store. Most tests open a page
 * with the shared open helper, tap a view, then pass the started intent to next, so each next call
 * consumes the intent that the tap before it produced. Tests that need a user call login first;
 * clearing the cookie store drops that session while the app still opens the score screen.
 */
package com.mp.fanpian.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.find.MyFollowYingdan;
import com.mp.fanpian.picwall.MyScrollView;
import com.mp.fanpian.right.FindYingping;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.ImagePagerActivity;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.PersistentCookieStore;
import com.mp.fanpian.utils.imageloader.ImageLoader;

/**
 * The movie page: opened from the movies of tab C, it shows the movie with its stills, its related
 * posts and lists, and takes want-to-see and a score with a short comment.
 */
public class DetailMainTest extends DetailTestCase {

	@Test
	public void aMovieOfTabCOpensOnItsPosterTitleRatingPeopleAndSummary() throws Exception {
		// setup runs the whole creation lifecycle, so the tab host has built its current tab
		// before the movie tab is tapped.
		final IndexTab home = Robolectric.buildActivity(IndexTab.class).setup().get();
		home.findViewById(R.id.index_tab_movie).performClick();
		// The grid fills after a background load; waiting for the first movie's title keeps the
		// item click below from landing on an empty grid.
		waitFor("the movies", () -> shownText(home).contains("长夜将尽"));
		// The grid belongs to the movie tab's own activity, not to the tab host.
		Activity tab = home.getCurrentActivity();
		GridView cells = (GridView) tab.findViewById(R.id.watch_movie_out_listview);
		cells.performItemClick(cells.getChildAt(0), 0, 0);

		// next asserts that the started intent names DetailMain and builds the page from it, so
		// the tid comes from the tapped cell.
		final DetailMain page = next(tab, DetailMain.class);
		// This name appears only once the detail reply has been bound to the header.
		waitFor("the movie", () -> shownText(page).contains("陈远"));
		String shown = shownText(page);
		// Each fragment is checked on its own, so a failure names the missing part along with the
		// whole shown text.
		for (String part : new String[] { "长夜将尽", "The Long Night Ends", "7.6分", "（1200人评分）", "118分钟", "林青 / 周默",
				"一座小城在停电的夜里发生的三段故事。", "讨论  ( 5 )" }) {
			assertTrue(part + " in " + shown, shown.contains(part));
		}
		// The five-star bar holds 3.8 for the 7.6 score, that is the ten-point score halved; the
		// tolerance absorbs float rounding.
		assertEquals(3.8f, ((RatingBar) page.findViewById(R.id.detail_main_header_star)).getRating(), 0.01f);
		// Built from the backend's base URL, so the expected poster matches whatever port the
		// server runs on.
		final String poster = backend.url() + "data/attachment/forum/poster1.png";
		// The image view's tag holds the URL the loader was asked for, which can be compared
		// before the bitmap arrives.
		assertEquals(poster, page.findViewById(R.id.detail_main_header_movie_image).getTag());
		// The bitmap landing in the loader's LRU cache proves that the download itself finished.
		waitFor("the poster", () -> ImageLoader.getInstance().getBitmapFromLruCache(poster) != null);
		DetailAdapter first = comments(page, R.id.detail_main_listview);
		// Only four of the five discussion posts are shown on the page; the footer links to all of
		// them.
		assertEquals(4, first.getCount());
		assertEquals("停电那段拍得太好了，黑暗里只剩下声音。", first.mList.get(0).get("message"));
		assertEquals("查看全部5条讨论", shownTextOfFooter(page));
	}

	/**
	 * Returns the text of the first footer that holds the "more" text view, or null when no footer
	 * holds it.
	 */
	private static String shownTextOfFooter(DetailMain page) {
		ListView list = (ListView) page.findViewById(R.id.detail_main_listview);
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		// Footers follow the headers and the wrapped rows; with, say, 1 header, 4 rows and a total
		// of 6, index 5 is the only footer visited.
		for (int i = all.getHeadersCount() + all.getWrappedAdapter().getCount(); i < all.getCount(); i++) {
			// Footers without that view yield null here and are skipped.
			TextView more = (TextView) all.getView(i, null, list).findViewById(R.id.dmmb_textView);
			if (more != null) {
				return more.getText().toString();
			}
		}
		return null;
	}

	@Test
	public void aMovieTheServerDoesNotHoldSaysSoAndCloses() throws Exception {
		// Opens the page straight from an intent with a tid the backend does not hold.
		final DetailMain page = Robolectric.buildActivity(DetailMain.class,
				new Intent(context(), DetailMain.class).putExtra("tid", "999")).setup().get();
		// The page finishing is awaited first; by then the toast with the deletion notice has been
		// shown.
		waitFor("the answer", () -> page.isFinishing());
		assertEquals("该影片已被删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMovieWhoseReplyLacksTheViewersOldScoreSaysTheLoadFailed() throws Exception {
		// Fetches the backend's real reply for tid 1 through the app's own parser, so the altered
		// copy differs from the seed only in the two fields changed below.
		final JSONObject reply = new JSONParser(context()).makeHttpRequest(backend.url()
				+ "forum.php?mod=viewthread&tid=1&v=2&androidflag=1&page=1", "GET", new ArrayList<NameValuePair>());
		// A movie marked as seen but without its old score must end in the generic failure toast.
		reply.getJSONObject("data").put("isseen", "1").remove("scoreold");
		// Serves the altered reply under the query the page sends for tid 1.
		backend.route("forum.php?mod=viewthread&v=2&androidflag=1&mobile&webviewflag&tid=1", r -> reply);
		Robolectric.buildActivity(DetailMain.class, new Intent(context(), DetailMain.class).putExtra("tid", "1")).setup();
		// Only the toast is observed, so no reference to the page is kept.
		waitFor("the answer", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void itsStillsOpenInAWallAndPageInThePager() throws Exception {
		DetailMain page = open("1").get();
		page.findViewById(R.id.detail_main_header_juzhao_layout).performClick();
		DetailStill stills = next(page, DetailStill.class);
		final LinearLayout columns = (LinearLayout) ((MyScrollView) stills.findViewById(R.id.my_scroll_view)).getChildAt(0);
		// The first column filling to three stills is the sign the wall has been laid out; the
		// second column then holds the other two.
		waitFor("the wall", () -> ((LinearLayout) columns.getChildAt(0)).getChildCount() == 3);
		assertEquals(2, ((LinearLayout) columns.getChildAt(1)).getChildCount());

		((LinearLayout) columns.getChildAt(0)).getChildAt(1).performClick();
		ImagePagerActivity pager = next(stills, ImagePagerActivity.class);
		assertEquals("3/5", text(pager, R.id.indicator));
		((android.support.v4.view.ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(4);
		assertEquals("5/5", text(pager, R.id.indicator));
	}

	@Test
	public void itsRelatedPostsAndListsOpen() throws Exception {
		DetailMain page = open("2").get();
		assertTrue(shownText(page).contains("相关内容  ( 2 )"));
		page.findViewById(R.id.detail_main_header_about).performClick();
		final DetailMainAbout3 related = next(page, DetailMainAbout3.class);
		// The list counts as loaded only once it is shown.
		waitFor("the related posts", () -> related.findViewById(R.id.dma2_all_listview).isShown());
		ListView list = (ListView) related.findViewById(R.id.dma2_all_listview);
		// The list carries header or footer views, so the rows' maps are reached through the
		// wrapped adapter.
		DetailMainAbout3Adapter rows = (DetailMainAbout3Adapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("影评", rows.mList.get(0).get("typename"));
		assertEquals("经典台词", rows.mList.get(1).get("typename"));
		assertEquals("海边的信", text(related, R.id.dma2_title2));
		// Clicking the first row's view starts the review screen with that post's tid, 12.
		rows.getView(0, null, list).performClick();
		Intent review = shadowOf(related).getNextStartedActivity();
		assertEquals(FindYingping.class.getName(), review.getComponent().getClassName());
		assertEquals("12", review.getStringExtra("tid"));

		ListView comments = (ListView) page.findViewById(R.id.detail_main_listview);
		HeaderViewListAdapter all = (HeaderViewListAdapter) comments.getAdapter();
		// The last item of the comment list is the footer that holds the movie's lists, read
		// through the adapter rather than from the screen.
		LinearLayout lists = (LinearLayout) all.getView(all.getCount() - 1, null, comments).findViewById(R.id.detail_main_yingdan_layout);
		assertEquals("雨天适合看的电影", text0(lists, R.id.detail_main_yingdan_item_title));
		lists.getChildAt(0).performClick();
		Intent list1 = shadowOf(page).getNextStartedActivity();
		assertEquals(MyFollowYingdan.class.getName(), list1.getComponent().getClassName());
		assertEquals("1", list1.getStringExtra("ctid"));
	}

	@Test
	public void relatedPostsNarrowToThePickedKindAndBackToAll() throws Exception {
		DetailMain page = open("2").get();
		page.findViewById(R.id.detail_main_header_about).performClick();
		// The related screen gets its own controller here so pickKind can pause and resume it
		// around the type picker.
		ActivityController<DetailMainAbout3> c = Robolectric.buildActivity(DetailMainAbout3.class,
				shadowOf(page).getNextStartedActivity()).setup();
		final DetailMainAbout3 related = c.get();
		final ListView list = (ListView) related.findViewById(R.id.dma2_all_listview);
		// rowValues is null until the adapter is set, so this wait also covers the first load.
		waitFor("the related posts", () -> "影评 经典台词".equals(rowValues(list, "typename")));
		// Each pair is the kind to pick and the type names the list must then show; picking 全部
		// brings both kinds back.
		for (final String[] pick : new String[][] { { "经典台词", "经典台词" }, { "全部", "影评 经典台词" } }) {
			pickKind(c, pick[0]);
			waitFor(pick[1], () -> pick[1].equals(rowValues(list, "typename")));
		}
	}

	@Test
	public void theOtherRelatedPostsScreenNarrowsToThePickedKindAndBackToAll() throws Exception {
		// nothing in the app starts this screen: it is opened by its own intent, as the platform would
		ActivityController<DetailMainAbout2> c = Robolectric.buildActivity(DetailMainAbout2.class,
				new Intent(context(), DetailMainAbout2.class).putExtra("tid", "2").putExtra("title", "海边的信")
						.putExtra("original_title", "")).setup();
		final DetailMainAbout2 related = c.get();
		final ListView list = (ListView) related.findViewById(R.id.dma2_all_listview);
		// This screen's rows are compared by their type codes rather than by type names.
		waitFor("the related posts", () -> "acinecism movielines".equals(rowValues(list, "type")));
		for (final String[] pick : new String[][] { { "经典台词", "movielines" }, { "全部", "acinecism movielines" } }) {
			pickKind(c, pick[0]);
			waitFor(pick[1], () -> pick[1].equals(rowValues(list, "type")));
		}
	}

	/* picks a kind in the type screen that the related posts screen opens, and goes back to it */
	private void pickKind(ActivityController<? extends Activity> c, String name) throws Exception {
		Activity related = c.get();
		related.findViewById(R.id.dma2_type).performClick();
		// The related screen is paused while the picker is in front and resumed after the pick, as
		// on a device.
		c.pause();
		DetailMainAboutType picker = next(related, DetailMainAboutType.class);
		GridView grid = (GridView) picker.findViewById(R.id.dmat_gridview);
		// Only a cell whose label equals the name is clicked; a name no cell shows clicks nothing
		// and the assertion below fails.
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView kind = (TextView) grid.getChildAt(i).findViewById(R.id.dmat_item_text);
			if (kind.getText().toString().equals(name)) {
				kind.performClick();
			}
		}
		// A pick must finish the picker at once.
		assertTrue(picker.isFinishing());
		c.resume();
	}

	/* the value under key of each row the list shows, space-separated; null before it has rows */
	private static String rowValues(ListView list, String key) {
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		// The adapter is set only once rows have loaded.
		if (all == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < all.getWrappedAdapter().getCount(); i++) {
			// Rows are maps; their values are joined by single spaces, so rows typed 影评 and 经典台词
			// give "影评 经典台词".
			sb.append(sb.length() == 0 ? "" : " ").append(((Map<?, ?>) all.getWrappedAdapter().getItem(i)).get(key));
		}
		return sb.toString();
	}

	private static String text0(LinearLayout in, int id) {
		return ((TextView) in.getChildAt(0).findViewById(id)).getText().toString();
	}

	@Test
	public void wantToSeeAndUndoAsAGuestAndLoggedIn() throws Exception {
		final DetailMain guest = open("3").get();
		final TextView count = (TextView) guest.findViewById(R.id.detail_main_header_like_count);
		guest.findViewById(R.id.detail_main_header_follow_layout).performClick();
		waitFor("the want", () -> count.getText().toString().equals("1"));
		// A guest's want is stored under "d:" plus the device id, so no account is needed.
		assertEquals(1, backend.store.where("likes", "tid", "3", "who", "d:" + MyApplication.deviceid).size());
		guest.findViewById(R.id.detail_main_header_follow_layout).performClick();
		waitFor("the undo", () -> count.getText().toString().equals("0"));
		// After the undo no like of any kind remains for tid 3.
		assertTrue(backend.store.where("likes", "tid", "3").isEmpty());

		login("影迷小王", "wang123");
		final DetailMain mine = open("3").get();
		final TextView myCount = (TextView) mine.findViewById(R.id.detail_main_header_like_count);
		mine.findViewById(R.id.detail_main_header_follow_layout).performClick();
		waitFor("the want", () -> myCount.getText().toString().equals("1"));
		// A logged-in want is stored under "u:" plus the user id, here 1.
		assertEquals(1, backend.store.where("likes", "tid", "3", "who", "u:1").size());
		final DetailMain again = open("3").get();
		// A fresh page of the same movie marks the count with tag "1", the want being read back
		// from the server.
		assertEquals("1", ((TextView) again.findViewById(R.id.detail_main_header_like_count)).getTag());
		again.findViewById(R.id.detail_main_header_follow_layout).performClick();
		waitFor("the undo", () -> ((TextView) again.findViewById(R.id.detail_main_header_like_count)).getText().toString().equals("0"));
		assertTrue(backend.store.where("likes", "tid", "3").isEmpty());
	}

	@Test
	public void seenWithFourStarsAndACommentThenTheScoreDeleted() throws Exception {
		login("影迷小王", "wang123");
		ActivityController<DetailMain> controller = open("1");
		final DetailMain page = controller.get();
		page.findViewById(R.id.detail_main_header_doscore).performClick();
		final DoScore score = next(page, DoScore.class);
		settle();
		((RatingBar) score.findViewById(R.id.do_score_star)).setRating(4f);
		assertEquals("8分 相当好", text(score, R.id.do_score_text));
		((EditText) score.findViewById(R.id.do_score_edit)).setText("烛光那场戏值得四星。");
		score.findViewById(R.id.do_score_submit).performClick();
		// The score screen finishes at once while the post goes out in the background, so the
		// stored comment is awaited.
		assertTrue(score.isFinishing());
		waitFor("the comment", () -> backend.store.find("posts", "message", "烛光那场戏值得四星。") != null);
		// The score is kept on the ten-point scale with the comment as its message.
		assertEquals("8", backend.store.find("scores", "who", "u:1").optString("score"));
		assertEquals("烛光那场戏值得四星。", backend.store.find("scores", "who", "u:1").optString("message"));

		// Pausing and resuming the page is what brings the new score into its header.
		controller.pause().resume();
		waitFor("the seen page", () -> text(page, R.id.detail_main_header_doscore_text).equals("8分 相当好"));
		assertEquals("看过", text(page, R.id.detail_main_header_follow_text));
		page.findViewById(R.id.detail_main_header_partcomment).performClick();
		final CommentList list = next(page, CommentList.class);
		waitFor("the discussion", () -> list.findViewById(R.id.comment_list_listview).isShown());
		DetailAdapter rows = comments(list, R.id.comment_list_listview);
		// The new comment comes last in the discussion, under the logged-in user's name.
		assertEquals("烛光那场戏值得四星。", rows.mList.get(rows.getCount() - 1).get("message"));
		assertEquals("影迷小王", rows.mList.get(rows.getCount() - 1).get("author"));

		// On a scored movie the follow button asks for confirmation; its OK deletes the score.
		page.findViewById(R.id.detail_main_header_follow_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.my_list_detail_detele_ok).performClick();
		waitFor("the score deleted", () -> backend.store.where("scores", "tid", "1").isEmpty());
		assertEquals("看过", text(page, R.id.detail_main_header_doscore_text));
		assertEquals("想看", text(page, R.id.detail_main_header_follow_text));
		// Deleting the score keeps the comment post it created.
		assertNotNull(backend.store.find("posts", "message", "烛光那场戏值得四星。"));
	}

	@Test
	public void aScoreWithoutStarsOrWithoutASessionIsRefusedAndNotKept() throws Exception {
		login("影迷小王", "wang123");
		DetailMain page = open("1").get();
		page.findViewById(R.id.detail_main_header_doscore).performClick();
		DoScore noStars = next(page, DoScore.class);
		settle();
		// Submitting with no stars is refused with a parameter error toast.
		noStars.findViewById(R.id.do_score_submit).performClick();
		waitFor("the refusal", () -> "评分参数错误".equals(ShadowToast.getTextOfLatestToast()));

		// Clearing the cookies drops the server session while the app still counts the user as
		// logged in, so the score screen opens and the server refuses.
		new PersistentCookieStore(context()).clear();
		page = open("1").get();
		page.findViewById(R.id.detail_main_header_doscore).performClick();
		DoScore noSession = next(page, DoScore.class);
		settle();
		((RatingBar) noSession.findViewById(R.id.do_score_star)).setRating(3f);
		noSession.findViewById(R.id.do_score_submit).performClick();
		waitFor("the refusal", () -> "当前用户未登录".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refused submission leaves a score in the store.
		assertTrue(backend.store.table("scores").isEmpty());
	}

	@Test
	public void scoringLoggedOutOpensTheLoginScreen() throws Exception {
		DetailMain page = open("1").get();
		page.findViewById(R.id.detail_main_header_doscore).performClick();
		// Without a login the score button starts the login screen.
		assertEquals(Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Only the login screen is started, nothing after it.
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
