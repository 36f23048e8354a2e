/*
 * Tests the notice tab: the badge on the home screen, the rows MyNotice lists through its
 * MyNoticeAdapter, and the intent a click on each row starts, read back from the Robolectric
 * application. Notices come either from actions taken in the app — one user replies to a salon
 * post and comments on a list, then the other user logs in — or from rows written straight into
 * the store's notices table. The KINDS table drives the last test: one notice row per kind is
 * stored, and pages are loaded with onLoadMore until every row is in the adapter.
 */
package com.mp.fanpian.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.detail.DetailComment2;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.find.YingdanComment;
import com.mp.fanpian.salon.SalonComment;
import com.mp.fanpian.see.MovieSpaceDetail;
import com.mp.fanpian.see.SeeDetail;
import com.mp.fanpian.userinfo.MyNotice;
import com.mp.fanpian.userinfo.MyNoticeAdapter;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;

/** Tab D: my notices, the tab's badge, and the screen that each kind of notice opens. */
public class NoticeTest extends MeTestCase {

	@Test
	public void seeTheNoticesWithTheBadgeOpenOneAndTheBadgeClears() throws Exception {
		login("影迷小王", "wang123");
		ActivityController<IndexTab> home = home();
		View badge = home.get().findViewById(R.id.index_tab_notice_new);
		// The badge is polled because it appears only after an asynchronous check for new notices.
		waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
		home.get().findViewById(R.id.index_tab_notice).performClick();
		// The badge must hide at once on the tab click, with no wait.
		assertEquals(View.GONE, badge.getVisibility());
		MyNotice notices = (MyNotice) home.get().getCurrentActivity();
		// adapter waits until at least 2 rows are loaded, then returns the unwrapped adapter.
		MyNoticeAdapter adapter = adapter(notices, 2);
		View row = adapter.getView(0, null, null);
		assertEquals("您想看的电影 海边的信 今日上映了", text(row, R.id.my_notice_item_text));
		row.performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailMain.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("tid"));
		// Opening the notice must mark it read on the server, so the new-notice count comes back
		// as "0".
		assertEquals("0", new JSONParser(context()).makeHttpRequest(CommonUtil.SERVER_IP + "api/appxq/myprompt.php?op=get&v=2",
				"GET", new ArrayList<NameValuePair>()).getJSONObject("data").getString("countnewnotice"));
	}

	@Test
	public void anotherUsersReplyToMySalonPostAndCommentOnMyListBecomeMyNotices() throws Exception {
		login("影迷小王", "wang123");
		SalonComment post = Robolectric.buildActivity(SalonComment.class, new Intent(context(), SalonComment.class)
				.putExtra("tid", "7001").putExtra("from", "salon").putExtra("ctid", "101")).setup().get();
		waitFor("the post", () -> ((ListView) post.findViewById(R.id.salon_comment_listview)).getAdapter() != null);
		post.findViewById(R.id.salon_comment_say_text).performClick();
		type(post, R.id.salon_comment_say_edit, "我也最喜欢这一段");
		post.findViewById(R.id.salon_comment_say_submit).performClick();
		YingdanComment comments = Robolectric.buildActivity(YingdanComment.class, new Intent(context(), YingdanComment.class)
				.putExtra("ctid", "1").putExtra("cCount", "1")).setup().get();
		waitFor("the list's comments", () -> shownText(comments).contains("下雨天配《雨季来临》正好。"));
		type(comments, R.id.comment_list_comment_content, "收藏了，周末看");
		comments.findViewById(R.id.comment_list_comment_post).performClick();
		waitFor("the comment", () -> shownText(comments).contains("收藏了，周末看"));

		// Logging in as the other user, the author of the salon post and the list, is what makes
		// these two actions her notices.
		login("胶片姑娘", "film456");
		ActivityController<IndexTab> home = home();
		View badge = home.get().findViewById(R.id.index_tab_notice_new);
		waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
		home.get().findViewById(R.id.index_tab_notice).performClick();
		MyNoticeAdapter adapter = adapter((MyNotice) home.get().getCurrentActivity(), 2);
		// A TreeMap sorts the rows by text, so the key order asserted below does not depend on the
		// order of the list.
		Map<String, Intent> opened = new TreeMap<String, Intent>();
		for (int i = 0; i < 2; i++) {
			View row = adapter.getView(i, null, null);
			row.performClick();
			opened.put(text(row, R.id.my_notice_item_text), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
		assertEquals("[影迷小王 评论了你的影单 雨天适合看的电影, 影迷小王 评论了您在沙龙 周末观影沙龙 中的发言]", opened.keySet().toString());
		Intent list = opened.get("影迷小王 评论了你的影单 雨天适合看的电影");
		// The list notice opens comment page 1 at position 2 of the list with ctid 1.
		assertEquals("1 1 2", list.getStringExtra("ctid") + " " + list.getStringExtra("page") + " " + list.getStringExtra("pageselection"));
		Intent salon = opened.get("影迷小王 评论了您在沙龙 周末观影沙龙 中的发言");
		assertEquals("7001 101 salon", salon.getStringExtra("tid") + " " + salon.getStringExtra("ctid") + " " + salon.getStringExtra("from"));
	}

	@Test
	public void aCommentNoticeOutsideASalonShowsNoTextAndOpensNothing() throws Exception {
		login("影迷小王", "wang123");
		// Every notice of uid 1 is switched to threadreply. The test expects these changes to the
		// rows returned by where to reach the app's next load.
		for (JSONObject notice : backend.store.where("notices", "uid", "1")) {
			notice.put("type", "threadreply");
		}
		MyNotice notices = Robolectric.buildActivity(MyNotice.class).setup().get();
		View row = adapter(notices, 2).getView(0, null, null);
		// Such a row hides its text view, and its click starts no activity at all.
		assertEquals(View.GONE, row.findViewById(R.id.my_notice_item_text).getVisibility());
		row.performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/* type, special, pcmtfirst -> the screen it opens, and the extras besides noticetype and noticeid */
	private static final Object[][] KINDS = {
			{ "postlike", "6", "", DetailMain.class, "tid" },
			{ "postlike", "10", "", SalonComment.class, "tid" },
			{ "movieaddshowurl", "6", "", DetailMain.class, "tid" },
			{ "movietodayison", "6", "", DetailMain.class, "tid" },
			{ "movieactivityfollow", "0", "", SeeDetail.class, "tid" },
			{ "movieactivitylike", "0", "", SeeDetail.class, "tid" },
			{ "movieactivityattend", "0", "", SeeDetail.class, "tid" },
			{ "validatemovieactivity", "0", "", SeeDetail.class, "tid" },
			{ "ignoremovieactivity", "0", "", SeeDetail.class, "tid" },
			{ "validatemoviespace", "0", "", MovieSpaceDetail.class, "tid" },
			{ "ignoremoviespace", "0", "", MovieSpaceDetail.class, "tid" },
			{ "collectcomment", "0", "", YingdanComment.class, "cid ctid page pageselection" },
			{ "collectcommentreply", "0", "", YingdanComment.class, "cid ctid page pageselection" },
			{ "collectcommentlike", "0", "", YingdanComment.class, "cid ctid page pageselection" },
			{ "threadpostreply", "10", "", SalonComment.class, "tid" },
			{ "threadreply", "10", "", SalonComment.class, "tid ctid from" },
			{ "threadlike", "10", "", SalonComment.class, "tid ctid from" },
			{ "postreply", "6", "1", DetailComment2.class, "tid pid" },
			{ "postreply", "6", "0", DetailComment2.class, "tid pid" },
			{ "postreply", "10", "1", SalonComment.class, "tid" },
			{ "postreply", "10", "0", SalonComment.class, "tid" } };

	@Test
	public void eachKindOfNoticeOpensItsPostListSalonOrScreening() throws Exception {
		login("影迷小王", "wang123");
		// Stored notices of uid 1 are removed first, so the list holds only the KINDS rows.
		backend.store.remove("notices", "uid", "1");
		for (int i = 0; i < KINDS.length; i++) {
			// Each field gets a prefix plus the index, so every extra can be traced to its row.
			// For example, i = 15 gives id 9016, tid 715, ctid 615 and channelid 515. The dateline
			// falls as i grows, so row 0 is newest.
			backend.store.insert("notices", "id", new JSONObject().put("id", String.valueOf(9001 + i)).put("uid", "1")
					.put("type", KINDS[i][0]).put("special", KINDS[i][1]).put("pcmtfirst", KINDS[i][2]).put("new", "1")
					.put("authorid", "2").put("tid", "7" + i).put("pid", "8" + i).put("subject", "帖子" + i)
					.put("specialname", "沙龙").put("channelid", "5" + i).put("channelname", "周末观影沙龙").put("ctid", "6" + i)
					.put("collectionname", "影单" + i).put("cid", "4" + i).put("cmtpage", "2").put("cmtpostion", "3")
					.put("reason", "信息不全").put("dateline", String.valueOf(1765000100 - i)));
		}
		MyNotice notices = Robolectric.buildActivity(MyNotice.class).setup().get();
		// There are 21 kinds. The test expects 10 rows first, 20 after one onLoadMore, and all 21
		// after a second.
		adapter(notices, 10);
		notices.onLoadMore();
		adapter(notices, 20);
		notices.onLoadMore();
		MyNoticeAdapter adapter = adapter(notices, KINDS.length);
		for (int i = 0; i < KINDS.length; i++) {
			Map<String, Object> notice = adapter.mList.get(i);
			// k is recovered from the id, so each row is checked against its own KINDS entry
			// whatever order the list shows.
			int k = Integer.parseInt(notice.get("id").toString()) - 9001;
			adapter.getView(i, null, null).performClick();
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			String kind = KINDS[k][0] + "/" + KINDS[k][1] + "/" + KINDS[k][2];
			assertNotNull(kind, opened);
			assertEquals(kind, ((Class<?>) KINDS[k][3]).getName(), opened.getComponent().getClassName());
			// Every kind must also pass its type as noticetype and the row's id as noticeid.
			assertEquals(kind, KINDS[k][0] + " " + notice.get("id"), opened.getStringExtra("noticetype") + " " + opened.getStringExtra("noticeid"));
			for (String extra : ((String) KINDS[k][4]).split(" ")) {
				// from is always salon, page comes from cmtpage 2, and pageselection from
				// cmtpostion 3. ctid comes from channelid for thread kinds; e.g. threadreply at i
				// = 15 expects 515, not 615. Any other extra equals the row's field of the same
				// name.
				String expected = extra.equals("from") ? "salon" : extra.equals("page") ? "2" : extra.equals("pageselection") ? "3"
						: notice.get(extra.equals("ctid") && kind.startsWith("thread") ? "channelid" : extra).toString();
				assertEquals(kind + " " + extra, expected, opened.getStringExtra(extra));
			}
		}
	}

	private MyNoticeAdapter adapter(MyNotice notices, int rows) throws Exception {
		ListView list = (ListView) notices.findViewById(R.id.my_notice_listview);
		// Counts with at least, since a later page may already have arrived. The cast assumes the
		// list wraps its adapter for a header.
		waitFor(rows + " notices", () -> list.getAdapter() != null
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() >= rows);
		return (MyNoticeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}
}
