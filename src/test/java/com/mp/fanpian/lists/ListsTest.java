/*
 * Tests the movie-list features under Robolectric by working through the screens a user would
 * visit, then checking toasts, shown text and rows in the backend store. next opens whichever
 * screen the app started last, so each step follows the app's own navigation. find, row and tap
 * look for a row by its text and scroll a ListView one position at a time until the row is laid
 * out. returnTo hands a result back by hand, and the tests call it wherever the opening screen
 * must react to a screen that finished. The tests rely on seeded data: a list stored with ctid 1,
 * a second list with ctid 2, and a comment with cid 6000 on list 1.
 */
package com.mp.fanpian.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mp.fanpian.AppTestCase;
import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.WatchMovieList;
import com.mp.fanpian.find.FindMy;
import com.mp.fanpian.find.FindMyYingdan;
import com.mp.fanpian.find.JoinTheYingdan;
import com.mp.fanpian.find.MyCreateYingdan;
import com.mp.fanpian.find.MyFollowYingdan;
import com.mp.fanpian.find.MyYingdan;
import com.mp.fanpian.find.YingdanComment;
import com.mp.fanpian.find.YingdanCommentDetail;
import com.mp.fanpian.find.YingdanCommentReturn;
import com.mp.fanpian.find.YingdanEdit;
import com.mp.fanpian.userinfo.Login;

/** Movie lists: made, filled, followed and discussed from the screens a user reaches them by. */
public class ListsTest extends AppTestCase {

	/**
	 * setup() takes the activity through create, start and resume until it is visible.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/* the screen the app started last, opened as the app would */
	private static <T extends Activity> T next(Class<T> type) {
		// getNextStartedActivity removes the intent from Robolectric's queue, so each call returns
		// the next screen the app started. If nothing was started, the intent is null and the next
		// line throws a NullPointerException.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Only the component's class name is compared, so an intent for any other screen fails
		// here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/* the row of a list that shows the text, scrolled to as a user would */
	private static View row(View list, String text) {
		// Wraps find so that a missing row fails with the text it was looking for.
		View row = find(list, text);
		if (row == null) {
			throw new AssertionError("no row shows " + text);
		}
		return row;
	}

	/**
	 * For a ListView, count is getCount(), which includes header and footer rows. Every other view
	 * gets a single pass. Each pass searches only the children that are laid out right now. A pass
	 * that finds nothing selects position p + 1 and lets the list lay out again. With 12 rows, at
	 * most 12 passes are made before it returns null.
	 */
	private static View find(View list, String text) {
		ViewGroup rows = (ViewGroup) list;
		int count = list instanceof ListView ? ((ListView) list).getCount() : 1;
		for (int p = 0; p < count; p++) {
			for (int i = 0; i < rows.getChildCount(); i++) {
				if (texts(rows.getChildAt(i)).contains(text)) {
					return rows.getChildAt(i);
				}
			}
			((ListView) list).setSelection(p + 1);
			// Idling the main looper runs the layout caused by setSelection, so that getChildAt
			// sees the rows around the new position.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return null;
	}

	private static void tap(View list, String text) {
		row(list, text).performClick();
	}

	/**
	 * Collects the text of every TextView in the subtree, depth first, with a newline after each.
	 * Callers test with contains, so matching a part of one view's text is enough.
	 */
	private static String texts(View v) {
		String all = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all += texts(((ViewGroup) v).getChildAt(i));
		}
		return all;
	}

	/* hands what a screen opened for a result gave back to the screen that opened it */
	private static void returnTo(Activity opener, Activity opened) {
		// Robolectric matches the opened screen's launch intent against the opener's
		// startActivityForResult calls. This therefore only works for a screen that was started
		// for a result with that same intent.
		shadowOf(opener).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
	}

	/* the create popup that the control opens, given a title and submitted */
	private static AlertDialog create(View control, String title) {
		// Returns the dialog so a caller can check whether it stayed open after a refused title.
		control.performClick();
		AlertDialog pop = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) pop.findViewById(R.id.find_my_create_edit)).setText(title);
		pop.findViewById(R.id.find_my_create_submit).performClick();
		return pop;
	}

	/* tab E, then its "my lists" row */
	private FindMyYingdan myLists() throws Exception {
		// Opens the tab with index_tab_my. getCurrentActivity gives the page hosted inside the
		// tab, which is then cast to FindMy.
		IndexTab home = Robolectric.buildActivity(IndexTab.class).setup().get();
		home.findViewById(R.id.index_tab_my).performClick();
		FindMy my = (FindMy) home.getCurrentActivity();
		my.findViewById(R.id.find_my_header_myyingdan).performClick();
		return next(FindMyYingdan.class);
	}

	@Test
	public void createAListWithATitleAndADescription() throws Exception {
		login("影迷小王", "wang123");
		final FindMyYingdan lists = myLists();
		// The header shows the created count after three spaces, and this match depends on that
		// exact spacing.
		waitFor("my lists", () -> shownText(lists).contains("已创建   0"));
		create(lists.findViewById(R.id.find_my_yigndan_header_create), "周末片单");
		// Both the new title and the count going from 0 to 1 must appear before the test moves on.
		waitFor("the new list", () -> shownText(lists).contains("周末片单") && shownText(lists).contains("已创建   1"));

		tap(lists.findViewById(R.id.find_my_yingdan_listview), "周末片单");
		final MyCreateYingdan list = next(MyCreateYingdan.class);
		waitFor("the empty list", () -> shownText(list).contains("该影单还是空的"));
		list.findViewById(R.id.yingping_list_bottom_edit).performClick();
		final YingdanEdit edit = next(YingdanEdit.class);
		// The form loads the list's current title. The test waits for it before typing the
		// description.
		waitFor("the form", () -> ((EditText) edit.findViewById(R.id.yingdan_edit_title)).getText().toString().equals("周末片单"));
		((EditText) edit.findViewById(R.id.yingdan_edit_message)).setText("两天看完的好片");
		edit.findViewById(R.id.yingdan_edit_submit).performClick();
		// The editor finishing is the sign that the save went through.
		waitFor("the save", () -> edit.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The description must be stored in the collections row under "desc".
		assertEquals("两天看完的好片", backend.store.find("collections", "name", "周末片单").getString("desc"));
	}

	/* a movie row's "more" menu in tab C's list of movies in cinemas, then 加入影单 */
	private JoinTheYingdan addToAList(String movie) throws Exception {
		IndexTab home = Robolectric.buildActivity(IndexTab.class).setup().get();
		home.findViewById(R.id.index_tab_movie).performClick();
		final Activity tab = home.getCurrentActivity();
		waitFor("the movie sections", () -> shownText(tab).contains("影院热映"));
		// Finds the section row that shows the heading, then clicks that row's own more button.
		row(tab.findViewById(R.id.watch_movie_layout), "影院热映").findViewById(R.id.watch_movie_out_more).performClick();
		final WatchMovieList movies = next(WatchMovieList.class);
		final ListView list = (ListView) movies.findViewById(R.id.watch_movie_list_listview);
		waitFor("the movies", () -> list.getAdapter() != null);
		// The row's share button opens a PopupWindow, and its follow entry opens the screen for
		// adding to a list.
		row(list, movie).findViewById(R.id.showing_item_share).performClick();
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.showing_pop_follow).performClick();
		return next(JoinTheYingdan.class);
	}

	@Test
	public void addTwoMoviesFromTheirMoreMenuAndSeeBothInTheList() throws Exception {
		login("影迷小王", "wang123");
		// No list exists yet for this user, so one is created from the add screen. Tapping that
		// list adds the movie and closes the screen.
		final JoinTheYingdan first = addToAList("长夜将尽");
		waitFor("my lists", () -> shownText(first).contains("长夜将尽"));
		create(first.findViewById(R.id.join_the_yingdan_create), "周末片单");
		waitFor("the new list", () -> shownText(first).contains("周末片单"));
		tap(first.findViewById(R.id.join_the_yingdan_listview), "周末片单");
		waitFor("the first movie added", () -> first.isFinishing());
		assertEquals("已加入影单", ShadowToast.getTextOfLatestToast());

		// The second movie goes into the list that was just created, with no new list made.
		final JoinTheYingdan second = addToAList("海边的信");
		waitFor("my lists", () -> shownText(second).contains("周末片单"));
		tap(second.findViewById(R.id.join_the_yingdan_listview), "周末片单");
		waitFor("the second movie added", () -> second.isFinishing());

		final FindMyYingdan lists = myLists();
		waitFor("my lists", () -> shownText(lists).contains("周末片单"));
		tap(lists.findViewById(R.id.find_my_yingdan_listview), "周末片单");
		final MyCreateYingdan list = next(MyCreateYingdan.class);
		final View rows = list.findViewById(R.id.yingping_list_listview);
		// find scrolls through the list's rows, so both movies are found even if one is off
		// screen.
		waitFor("both movies", () -> find(rows, "长夜将尽") != null && find(rows, "海边的信") != null);
	}

	/* the list of 胶片姑娘, opened from her lists */
	private MyCreateYingdan herList() throws Exception {
		// The list opened here is the one stored with ctid 1, as editTheTitleOfMyList checks in
		// the store.
		login("胶片姑娘", "film456");
		final FindMyYingdan lists = myLists();
		waitFor("her lists", () -> shownText(lists).contains("雨天适合看的电影"));
		tap(lists.findViewById(R.id.find_my_yingdan_listview), "雨天适合看的电影");
		return next(MyCreateYingdan.class);
	}

	@Test
	public void editTheTitleOfMyList() throws Exception {
		final MyCreateYingdan list = herList();
		waitFor("the list", () -> shownText(list).contains("雨天适合看的电影"));
		list.findViewById(R.id.yingping_list_bottom_edit).performClick();
		final YingdanEdit edit = next(YingdanEdit.class);
		final EditText title = (EditText) edit.findViewById(R.id.yingdan_edit_title);
		waitFor("the form", () -> title.getText().toString().equals("雨天适合看的电影"));
		title.setText("雨天片单");
		edit.findViewById(R.id.yingdan_edit_submit).performClick();
		waitFor("the save", () -> edit.isFinishing());
		// The list screen shows the new title only after the editor's result has been handed back
		// to it.
		returnTo(list, edit);
		assertTrue(shownText(list).contains("雨天片单"));
		assertEquals("雨天片单", backend.store.find("collections", "ctid", "1").getString("name"));
	}

	/* the list card 雨天适合看的电影 (by 胶片姑娘) of the home feed, opened */
	private MyFollowYingdan listFromTheFeed() throws Exception {
		IndexTab home = Robolectric.buildActivity(IndexTab.class).setup().get();
		// The feed list belongs to the page shown in the home tab when it first opens.
		final ListView feed = (ListView) home.getCurrentActivity().findViewById(R.id.index_find_listview);
		waitFor("the feed", () -> find(feed, "雨天适合看的电影") != null);
		tap(feed, "雨天适合看的电影");
		return next(MyFollowYingdan.class);
	}

	/* the lists I follow, from the header of my lists */
	private MyYingdan followedLists() throws Exception {
		final FindMyYingdan lists = myLists();
		// Waits for the list's adapter before using the follow button in the header.
		waitFor("my lists", () -> ((ListView) lists.findViewById(R.id.find_my_yingdan_listview)).getAdapter() != null);
		lists.findViewById(R.id.find_my_yigndan_header_follow).performClick();
		return next(MyYingdan.class);
	}

	@Test
	public void followAListFromTheFeedFindItUnderMyFollowedListsThenUnfollow() throws Exception {
		login("影迷小王", "wang123");
		final MyFollowYingdan list = listFromTheFeed();
		waitFor("the list", () -> shownText(list).contains("雨天适合看的电影"));
		list.findViewById(R.id.showing_bottom_follow).performClick();
		// The literal comes first in equals, so the check holds safely while no toast has been
		// shown.
		waitFor("the follow", () -> "已关注".equals(ShadowToast.getTextOfLatestToast()));

		final MyYingdan followed = followedLists();
		waitFor("my followed lists", () -> find(followed.findViewById(R.id.my_yingdan_listview), "雨天适合看的电影") != null);
		tap(followed.findViewById(R.id.my_yingdan_listview), "雨天适合看的电影");
		final MyFollowYingdan again = next(MyFollowYingdan.class);
		// On reopening, the list shows the followed state.
		waitFor("the list", () -> shownText(again).contains("已关注"));
		again.findViewById(R.id.showing_bottom_follow).performClick();
		waitFor("the unfollow", () -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
		final MyYingdan none = followedLists();
		// After the unfollow, the followed lists show their empty-state text.
		waitFor("no followed list", () -> shownText(none).contains("还没有关注的影单"));
	}

	@Test
	public void followingWhileLoggedOutOpensTheLoginScreen() throws Exception {
		final MyFollowYingdan list = listFromTheFeed();
		waitFor("the list", () -> shownText(list).contains("雨天适合看的电影"));
		list.findViewById(R.id.showing_bottom_follow).performClick();
		next(Login.class);
		// The follow table still holds a single row for list 1. Following while logged out added
		// no row.
		assertTrue(backend.store.where("collectionfollows", "ctid", "1").size() == 1);
	}

	@Test
	public void commentOnAListReplyLikeAndDeleteMyComment() throws Exception {
		login("影迷小王", "wang123");
		final MyFollowYingdan list = listFromTheFeed();
		final TextView count = (TextView) list.findViewById(R.id.showing_bottom_comment_count);
		// The count starts at 1, from the one seeded comment.
		waitFor("the list", () -> count.getText().toString().equals("1"));
		list.findViewById(R.id.showing_bottom_comment).performClick();
		final YingdanComment comments = next(YingdanComment.class);
		final View rows = comments.findViewById(R.id.yingdan_comment_listview);
		waitFor("the comments", () -> find(rows, "下雨天配《雨季来临》正好。") != null);

		((EditText) comments.findViewById(R.id.comment_list_comment_content)).setText("收藏了，周末看");
		comments.findViewById(R.id.comment_list_comment_post).performClick();
		waitFor("my comment", () -> find(rows, "收藏了，周末看") != null);

		// Tapping a comment opens the reply screen for it.
		tap(rows, "收藏了，周末看");
		YingdanCommentReturn reply = next(YingdanCommentReturn.class);
		((EditText) reply.findViewById(R.id.ycr_edit)).setText("先看《海边的信》");
		reply.findViewById(R.id.ycr_submit).performClick();
		waitFor("the reply", () -> reply.isFinishing());
		returnTo(comments, reply);
		View replyRow = row(rows, "先看《海边的信》");
		// The reply row quotes the comment it answers, with that comment's author name before the
		// text.
		assertTrue(texts(replyRow).contains("影迷小王 收藏了，周末看"));

		// The like button sits inside the comment's row. The like is confirmed by one row
		// appearing in the likes table.
		row(rows, "收藏了，周末看").findViewById(R.id.yingdan_comment_item_liked_layout).performClick();
		waitFor("the like", () -> backend.store.table("collectioncmtlikes").size() == 1);

		// A long click on your own comment opens the delete confirmation.
		row(rows, "收藏了，周末看").performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.my_list_detail_detele_ok).performClick();
		waitFor("the delete", () -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
		// Header and footer rows are left out of the count. Three rows (the seeded comment, the
		// new comment and the reply) minus the one deleted leave 2.
		assertEquals(2, ((ListView) rows).getAdapter().getCount() - ((ListView) rows).getHeaderViewsCount() - ((ListView) rows).getFooterViewsCount());
		row(rows, "下雨天配《雨季来临》正好。").performLongClick();
		// A long click on another user's comment is expected not to show a dialog, so the latest
		// dialog is not showing.
		assertTrue("only my own comment can be deleted", !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		returnTo(list, comments);
		// The count is now 2: the seeded comment plus the reply that outlives the comment it
		// answered.
		assertEquals("2", count.getText().toString());

		list.findViewById(R.id.showing_bottom_comment).performClick();
		final View again = next(YingdanComment.class).findViewById(R.id.yingdan_comment_listview);
		// When the comments are loaded again, the reply's quote shows the deleted-comment text in
		// place of the removed comment.
		waitFor("the reply to a deleted comment", () -> find(again, "原内容已被作者删除") != null);
		assertTrue(find(again, "收藏了，周末看") == null);
		assertEquals("collectcomment 1 雨天适合看的电影 1 2", notices("2", "ctid", "collectionname", "cmtpage", "cmtpostion"));
		assertEquals("movietodayison, movietodayison", notices("1"));
	}

	@Test
	public void aCommentPostedAfterTheCommentsFailedToLoadIsShownWithAllTheOthers() throws Exception {
		login("影迷小王", "wang123");
		// Adds ten comments by user 2 to list 1. With the seeded comment that makes 11, the count
		// the next wait expects.
		for (int i = 1; i <= 10; i++) {
			backend.store.insert("collectioncomments", "cid", new JSONObject().put("ctid", "1").put("authorid", "2")
					.put("message", "第" + i + "条补充。").put("dateline", String.valueOf(1764999990 + i)).put("rcid", "0").put("mcid", "0").put("ruid", "0"));
		}
		final MyFollowYingdan list = listFromTheFeed();
		final TextView count = (TextView) list.findViewById(R.id.showing_bottom_comment_count);
		waitFor("the list", () -> count.getText().toString().equals("11"));
		// With the server stopped, the comments screen fails to load and shows a dialog.
		// Restarting on the same port lets the later post reach the backend again.
		int port = stopServer();
		list.findViewById(R.id.showing_bottom_comment).performClick();
		final YingdanComment comments = next(YingdanComment.class);
		waitFor("the network prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		backend.start(port);
		((EditText) comments.findViewById(R.id.comment_list_comment_content)).setText("断网后补一句");
		comments.findViewById(R.id.comment_list_comment_post).performClick();
		final View rows = comments.findViewById(R.id.yingdan_comment_listview);
		// After the post, the list must be visible and hold the new comment, the ten added ones
		// and the seeded one. The new comment must be stored exactly once.
		waitFor("my comment", () -> rows.isShown() && find(rows, "断网后补一句") != null);
		for (int i = 1; i <= 10; i++) {
			assertTrue("comment " + i, find(rows, "第" + i + "条补充。") != null);
		}
		assertTrue(find(rows, "下雨天配《雨季来临》正好。") != null);
		assertEquals(1, backend.store.where("collectioncomments", "message", "断网后补一句").size());
		returnTo(list, comments);
		// The count becomes 12, which is 11 plus the comment just posted.
		assertEquals("12", count.getText().toString());
	}

	@Test
	public void aQuickDoubleTapOnFollowLeavesTheListFollowedAsShown() throws Exception {
		login("影迷小王", "wang123");
		final MyFollowYingdan list = listFromTheFeed();
		waitFor("the list", () -> shownText(list).contains("雨天适合看的电影"));
		// Two clicks back to back, with no time for a reply in between. Once things settle, the
		// toast, the shown state and the store must all agree that the list is followed, with
		// exactly one follow row for uid 1.
		list.findViewById(R.id.showing_bottom_follow).performClick();
		list.findViewById(R.id.showing_bottom_follow).performClick();
		settle();
		assertEquals("已关注", ShadowToast.getTextOfLatestToast());
		assertTrue(shownText(list).contains("已关注"));
		assertEquals(1, backend.store.where("collectionfollows", "ctid", "1", "uid", "1").size());
		// One more click unfollows and removes that row, which shows the displayed state matched
		// the store.
		list.findViewById(R.id.showing_bottom_follow).performClick();
		waitFor("the unfollow", () -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.store.where("collectionfollows", "ctid", "1", "uid", "1").isEmpty());
	}

	@Test
	public void aReplyToACommentDeletedMeanwhileIsNotShownAsSent() throws Exception {
		login("影迷小王", "wang123");
		final MyFollowYingdan list = listFromTheFeed();
		waitFor("the list", () -> shownText(list).contains("雨天适合看的电影"));
		list.findViewById(R.id.showing_bottom_comment).performClick();
		final YingdanComment comments = next(YingdanComment.class);
		final View rows = comments.findViewById(R.id.yingdan_comment_listview);
		waitFor("the comments", () -> find(rows, "下雨天配《雨季来临》正好。") != null);
		tap(rows, "下雨天配《雨季来临》正好。");
		final YingdanCommentReturn reply = next(YingdanCommentReturn.class);
		backend.store.remove("collectioncomments", "cid", "6000"); // its author deletes it meanwhile
		((EditText) reply.findViewById(R.id.ycr_edit)).setText("同感");
		reply.findViewById(R.id.ycr_submit).performClick();
		// Waits for any toast to appear, then requires it to be the failure message.
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("回复失败", ShadowToast.getTextOfLatestToast());
		returnTo(comments, reply);
		// Even after the reply screen's result is handed back, the comments list must not show the
		// reply.
		assertTrue(find(rows, "同感") == null);
	}

	@Test
	public void theListsIFollowCountTheMoviesAddedSinceIOpenedEach() throws Exception {
		login("影迷小王", "wang123");
		// Adds a follow of list 2 for uid 1, using the given dateline. The 2 updates expected next
		// come from the seeded movies of that list compared with this dateline.
		backend.store.insert("collectionfollows", null, new JSONObject().put("ctid", "2").put("uid", "1").put("dateline", "1764999000"));
		final MyYingdan followed = followedLists();
		waitFor("the updates", () -> shownText(followed).contains("最新更新  2"));
		// Opening the list is expected to reset its update count to 0 for the next visit.
		tap(followed.findViewById(R.id.my_yingdan_listview), "小众佳作");
		final MyFollowYingdan list = next(MyFollowYingdan.class);
		waitFor("the list", () -> shownText(list).contains("已关注"));
		final MyYingdan again = followedLists();
		waitFor("no updates", () -> shownText(again).contains("最新更新  0"));
	}

	@Test
	public void aCommentsPageShowsItWithItsRepliesAndTakesAReply() throws Exception {
		login("影迷小王", "wang123");
		// The comment page is opened directly by an intent carrying the comment id and its list
		// id.
		final YingdanCommentDetail page = open(YingdanCommentDetail.class,
				new Intent(context(), YingdanCommentDetail.class).putExtra("cid", "6000").putExtra("ctid", "1"));
		waitFor("the comment", () -> shownText(page).contains("下雨天配《雨季来临》正好。"));
		assertTrue(shownText(page).contains("放映员老李"));
		((EditText) page.findViewById(R.id.ycd_say_edit)).setText("再配一杯热茶");
		page.findViewById(R.id.ycd_say_submit).performClick();
		waitFor("my reply", () -> find(page.findViewById(R.id.ycd_listview), "再配一杯热茶") != null);
		assertTrue(texts(row(page.findViewById(R.id.ycd_listview), "再配一杯热茶")).contains("影迷小王"));
		// The like button is in the page's header, and it is checked through the likes row for
		// comment 6000.
		page.findViewById(R.id.ycdh_liked_layout).performClick();
		waitFor("the like", () -> backend.store.find("collectioncmtlikes", "cid", "6000") != null);
		assertEquals("collectcommentreply 1 2, collectcommentlike 1 1", notices("3", "ctid", "cmtpostion"));
	}

	@Test
	public void deleteAMovieFromMyList() throws Exception {
		final MyCreateYingdan list = herList();
		final View rows = list.findViewById(R.id.yingping_list_listview);
		waitFor("the movies", () -> find(rows, "雨季来临") != null);
		// The movie row's share button opens the popup that holds the delete entry.
		row(rows, "雨季来临").findViewById(R.id.if_movie_share).performClick();
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.find_pop_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.my_list_detail_detele_ok).performClick();
		waitFor("the delete", () -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(find(rows, "雨季来临") == null && find(rows, "海边的信") != null);
		// Only the row linking list 1 and movie tid 5 is removed. The other movie stays in the
		// list.
		assertTrue(backend.store.where("collectionthreads", "ctid", "1", "tid", "5").isEmpty());
	}

	@Test
	public void anEmptyListTitleIsRefused() throws Exception {
		final MyCreateYingdan list = herList();
		waitFor("the list", () -> shownText(list).contains("雨天适合看的电影"));
		list.findViewById(R.id.yingping_list_bottom_edit).performClick();
		final YingdanEdit edit = next(YingdanEdit.class);
		final EditText title = (EditText) edit.findViewById(R.id.yingdan_edit_title);
		waitFor("the form", () -> title.getText().length() > 0);
		// A title of only spaces is refused, and the editor stays open.
		title.setText("  ");
		edit.findViewById(R.id.yingdan_edit_submit).performClick();
		settle();
		assertEquals("请填写影单标题", ShadowToast.getTextOfLatestToast());
		assertTrue(!edit.isFinishing());

		final FindMyYingdan lists = myLists();
		waitFor("her lists", () -> shownText(lists).contains("已创建   1"));
		// The create popup also refuses a title of one space. The dialog stays showing.
		AlertDialog pop = create(lists.findViewById(R.id.find_my_yigndan_header_create), " ");
		settle();
		assertEquals("请输入影单名称", ShadowToast.getTextOfLatestToast());
		assertTrue(pop.isShowing());
		// Neither refusal changed the store: list 1 keeps its name and there are still 2 lists.
		assertEquals("雨天适合看的电影", backend.store.find("collections", "ctid", "1").getString("name"));
		assertEquals(2, backend.store.table("collections").size());
	}
}
