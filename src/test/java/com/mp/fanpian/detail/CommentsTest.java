/*
 * Robolectric tests drive the movie detail, comment, discussion and likers screens against the
 * test backend, then check both the views and the rows in `backend.store`. A typical test logs in,
 * opens a movie page with `open`, clicks real views, and polls with `waitFor` until the screen or
 * the store shows the change; `settle` lets pending work finish before the final asserts. Replies
 * are read straight from the adapters' `mList` maps. `serverDown` and `serverUp` share the `port`
 * field and must be called in that order.
 */
package com.mp.fanpian.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.find.FindOther;
import com.mp.fanpian.userinfo.Login;

/**
 * The comments on a movie: a comment with the comments on it, replying to it and to one of them,
 * liking a comment, who wants to see the movie, and the empty comments the screens refuse.
 */
public class CommentsTest extends DetailTestCase {

	/**
	 * Asks the page's comment adapter for a fresh row at position 0 (no recycled view), clicks it,
	 * and returns the `DetailComment2` activity that the click started.
	 */
	private DetailComment2 openFirstComment(DetailMain page) {
		ListView list = (ListView) page.findViewById(R.id.detail_main_listview);
		comments(page, R.id.detail_main_listview).getView(0, null, list).performClick();
		return next(page, DetailComment2.class);
	}

	/**
	 * The comment screen's list has header views, so its adapter arrives wrapped in a
	 * `HeaderViewListAdapter`. Unwrapping it reaches `DetailComment2Adapter` and its `mList`, so
	 * positions here do not count the header.
	 */
	private static DetailComment2Adapter replies(DetailComment2 comment) {
		ListView list = (ListView) comment.findViewById(R.id.detail_comment2_listview);
		return (DetailComment2Adapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void aCommentOpensWithItsRepliesAndTakesAReplyAndAReplyToAReply() throws Exception {
		login("影迷小王", "wang123");
		final DetailComment2 comment = openFirstComment(open("1").get());
		waitFor("the comment", () -> comment.findViewById(R.id.detail_comment2_listview).isShown());
		assertEquals("停电那段拍得太好了，黑暗里只剩下声音。", text(comment, R.id.dc2h_message));
		assertEquals("胶片姑娘", text(comment, R.id.dc2h_author));
		DetailComment2Adapter rows = replies(comment);
		// The seeded comment has two replies; the asserts below expect the count to grow to 3 and
		// then to 4.
		assertEquals(2, rows.getCount());
		ListView list = (ListView) comment.findViewById(R.id.detail_comment2_listview);
		// The expected row text has a name, a space, then the reply text, while `rmessage` later
		// holds only the reply text.
		assertEquals("放映员老李 同感，声音设计很用心。",
				((TextView) rows.getView(1, null, list).findViewById(R.id.detail_comment2_item_other_message)).getText().toString());

		// The "say" text is clicked before the edit box is filled, the same order a user follows.
		comment.findViewById(R.id.detail_comment2_say_text).performClick();
		((EditText) comment.findViewById(R.id.detail_comment2_say_edit)).setText("我也是听着雨声看完的。");
		comment.findViewById(R.id.detail_comment2_say_submit).performClick();
		waitFor("the reply", () -> replies(comment).getCount() == 3);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

		// Clicking a reply row does not post anything. It starts `DetailComment2Return` for a
		// result, and the intent carries that row author's name as `rusername`.
		rows.getView(0, null, list).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(comment).getNextStartedActivityForResult();
		assertEquals("放映员老李", ask.intent.getStringExtra("rusername"));
		// Robolectric does not launch the started activity, so the test builds it from the
		// captured intent and later hands its result back with `receiveResult`.
		final DetailComment2Return answer = Robolectric.buildActivity(DetailComment2Return.class, ask.intent).setup().get();
		((EditText) answer.findViewById(R.id.ycr_edit)).setText("雨声是后期加的吗？");
		answer.findViewById(R.id.ycr_submit).performClick();
		waitFor("the answer", () -> answer.isFinishing());
		shadowOf(comment).receiveResult(ask.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
		assertEquals(4, replies(comment).getCount());
		assertEquals("雨声是后期加的吗？", replies(comment).mList.get(3).get("message"));

		// Reopening the movie page loads the comment again from the backend, so these asserts
		// check what the server stored, not what the first screen's list held.
		final DetailComment2 again = openFirstComment(open("1").get());
		waitFor("the comment again", () -> again.findViewById(R.id.detail_comment2_listview).isShown());
		Map<String, Object> last = replies(again).mList.get(3);
		assertEquals("影迷小王", last.get("author"));
		assertEquals("放映员老李", last.get("rusername"));
		assertEquals("同感，声音设计很用心。", last.get("rmessage"));
		assertEquals("我也是听着雨声看完的。", replies(again).mList.get(2).get("message"));
		// A plain reply stores `ruid` "0", while the reply to a reply stores the replied user's
		// name and message.
		assertEquals("0", replies(again).mList.get(2).get("ruid"));
		// Users 2 and 3 each get a reply notice for comment 4001; the two strings differ only in
		// the `pcmtfirst` value, 1 for user 2 and 0 for user 3.
		assertEquals("postreply 1 4001 6", notices("2", "pcmtfirst", "pid", "special"));
		assertEquals("postreply 0 4001 6", notices("3", "pcmtfirst", "pid", "special"));
	}

	@Test
	public void aCommentIsLikedFromTheMoviePageAndUnlikedOnItsOwn() throws Exception {
		login("影迷小王", "wang123");
		DetailMain page = open("1").get();
		ListView list = (ListView) page.findViewById(R.id.detail_main_listview);
		final android.view.View row = comments(page, R.id.detail_main_listview).getView(0, null, list);
		row.findViewById(R.id.detail_item_liked_layout).performClick();
		// The liked state is read from the image's tag, "1" when liked and "0" when not.
		waitFor("the like", () -> "1".equals(row.findViewById(R.id.detail_item_liked_image).getTag()));
		assertEquals("1", ((TextView) row.findViewById(R.id.detail_item_liked_text)).getText().toString());
		// The store must hold exactly one like for comment 4001 from user "u:1".
		assertEquals(1, backend.store.where("postlikes", "pid", "4001", "who", "u:1").size());

		final DetailComment2 comment = openFirstComment(page);
		waitFor("the comment", () -> comment.findViewById(R.id.detail_comment2_listview).isShown());
		// The comment screen opens already showing the like made on the movie page, tag "1" and a
		// count of "1".
		assertEquals("1", comment.findViewById(R.id.dc2h_liked_image).getTag());
		assertEquals("1", text(comment, R.id.dc2h_liked_text));
		comment.findViewById(R.id.dc2h_liked_layout).performClick();
		// Unliking removes the store row, so the wait ends only once no like for 4001 is left.
		waitFor("the unlike", () -> backend.store.where("postlikes", "pid", "4001").isEmpty());
		assertEquals("0", comment.findViewById(R.id.dc2h_liked_image).getTag());
		assertEquals("postlike 4001 1 6 电影 长夜将尽", notices("2", "pid", "tid", "special", "specialname", "subject"));
	}

	@Test
	public void twoCommentsLikedOneAfterTheOtherAreEachLiked() throws Exception {
		login("影迷小王", "wang123");
		DetailMain page = open("1").get();
		ListView list = (ListView) page.findViewById(R.id.detail_main_listview);
		final DetailAdapter rows = comments(page, R.id.detail_main_listview);
		rows.getView(0, null, list).findViewById(R.id.detail_item_liked_layout).performClick();
		rows.getView(1, null, list).findViewById(R.id.detail_item_liked_layout).performClick();
		// Both rows are clicked before either request finishes. The wait needs both store rows and
		// the second row's flag; `settle` then lets any late callback land before the first row is
		// checked.
		waitFor("the likes", () -> backend.store.table("postlikes").size() == 2 && "1".equals(rows.mList.get(1).get("isliked")));
		settle();
		assertEquals(1, backend.store.where("postlikes", "pid", "4001", "who", "u:1").size());
		assertEquals(1, backend.store.where("postlikes", "pid", "4002", "who", "u:1").size());
		assertEquals("1", rows.mList.get(0).get("isliked"));
		assertEquals("1", rows.mList.get(0).get("liketimes"));
		assertEquals("1", rows.mList.get(1).get("liketimes"));
	}

	/* the stopped server's port: serverUp starts it again on the same address, with its sessions */
	private int port;

	/**
	 * Keeps the stopped server's port so `serverUp` can restart it on the same address.
	 */
	private void serverDown() throws Exception {
		port = stopServer();
	}

	/**
	 * Relies on `serverDown` having run first to set `port`.
	 */
	private void serverUp() throws Exception {
		backend.start(port);
	}

	@Test
	public void aCommentThatFailedToLoadStillTakesAReplyOnceTheServerAnswers() throws Exception {
		login("影迷小王", "wang123");
		DetailMain page = open("1").get();
		serverDown();
		final DetailComment2 comment = openFirstComment(page);
		// Opening the comment while the server is down ends in an alert dialog instead of a loaded
		// list.
		waitFor("the network prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		serverUp();
		comment.findViewById(R.id.detail_comment2_say_text).performClick();
		((EditText) comment.findViewById(R.id.detail_comment2_say_edit)).setText("断网回来补一句。");
		comment.findViewById(R.id.detail_comment2_say_submit).performClick();
		waitFor("the reply", () -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		// The load failed, so the list starts empty and the new reply sits at position 0.
		assertEquals("断网回来补一句。", replies(comment).mList.get(0).get("message"));
		assertEquals(1, backend.store.where("postcomments", "comment", "断网回来补一句。").size());
	}

	@Test
	public void aPageOfTheDiscussionThatFailedToLoadComesOnTheNextTry() throws Exception {
		// Adds ten posts to topic 1 with datelines 1765001001 through 1765001010, enough to need a
		// second page.
		for (int i = 1; i <= 10; i++) {
			backend.store.insert("posts", "pid", new org.json.JSONObject().put("tid", "1").put("authorid", "3")
					.put("message", "第" + i + "条补充").put("dateline", String.valueOf(1765001000 + i)));
		}
		final CommentList discussion = Robolectric.buildActivity(CommentList.class,
				new Intent(context(), CommentList.class).putExtra("tid", "1")).setup().get();
		final ListView list = (ListView) discussion.findViewById(R.id.comment_list_listview);
		waitFor("the discussion", () -> list.isShown());
		assertEquals(9, comments(discussion, R.id.comment_list_listview).getCount());

		serverDown();
		// Selecting the last row asks for the next page; with the server down that request fails
		// and shows the prompt.
		list.setSelection(list.getCount() - 1);
		waitFor("the network prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		serverUp();
		// Scrolling back to the top and then to the end again makes a second request for page 2,
		// which now succeeds and brings the list from 9 rows to 15.
		list.setSelection(0);
		settle();
		list.setSelection(list.getCount() - 1);
		waitFor("page 2", () -> comments(discussion, R.id.comment_list_listview).getCount() == 15);
		// Position 14, the last row, must hold the tenth added post, the one with the largest
		// dateline.
		assertEquals("第10条补充", comments(discussion, R.id.comment_list_listview).mList.get(14).get("message"));
	}

	@Test
	public void whoWantsToSeeAMovie() throws Exception {
		login("影迷小王", "wang123");
		final DetailMain page = open("3").get();
		page.findViewById(R.id.detail_main_header_follow_layout).performClick();
		// Clicking the follow layout records a want for movie 3 as a row in the `likes` table.
		waitFor("the want", () -> !backend.store.where("likes", "tid", "3").isEmpty());
		// A second like is inserted directly, under a `who` of the form "d:…" rather than "u:…".
		backend.store.insert("likes", null, new org.json.JSONObject().put("tid", "3").put("who", "d:a-guest"));

		Intent likers = new Intent(context(), LikesUser.class).putExtra("tid", "3").putExtra("title", "赞过的人");
		final LikesUser users = Robolectric.buildActivity(LikesUser.class, likers).setup().get();
		final GridView grid = (GridView) users.findViewById(R.id.likes_user_gridview);
		waitFor("the users", () -> grid.getAdapter() != null);
		// Only one user is listed, the logged-in one, so the directly inserted like does not
		// appear in the grid.
		assertEquals(1, grid.getAdapter().getCount());
		android.view.View user = grid.getAdapter().getView(0, null, grid);
		assertEquals("影迷小王", ((TextView) user.findViewById(R.id.likess_user_item_text)).getText().toString());
		user.performClick();
		// Tapping a user opens `FindOther` with that user's id "1", the id behind "u:1".
		assertEquals("1", next(users, FindOther.class).getIntent().getStringExtra("uid"));
	}

	@Test
	public void emptyCommentsAreRefusedAndCommentingLoggedOutAsksToLogIn() throws Exception {
		final CommentList guest = Robolectric.buildActivity(CommentList.class,
				new Intent(context(), CommentList.class).putExtra("tid", "1")).setup().get();
		waitFor("the discussion", () -> guest.findViewById(R.id.comment_list_listview).isShown());
		// Logged out, the post button opens `Login` instead of sending a comment.
		guest.findViewById(R.id.comment_list_comment_post).performClick();
		assertEquals(Login.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		login("影迷小王", "wang123");
		int posts = backend.store.table("posts").size();
		final CommentList list = Robolectric.buildActivity(CommentList.class,
				new Intent(context(), CommentList.class).putExtra("tid", "1").putExtra("part", "part")).setup().get();
		waitFor("the discussion", () -> list.findViewById(R.id.comment_list_listview).isShown());
		((EditText) list.findViewById(R.id.comment_list_comment_content)).setText("  ");
		list.findViewById(R.id.comment_list_comment_post).performClick();
		assertEquals("请输入内容和分数进行评论和评分", ShadowToast.getTextOfLatestToast());

		final DetailComment2 comment = openFirstComment(open("1").get());
		waitFor("the comment", () -> comment.findViewById(R.id.detail_comment2_listview).isShown());
		comment.findViewById(R.id.detail_comment2_say_text).performClick();
		comment.findViewById(R.id.detail_comment2_say_submit).performClick();
		// The expected toast ends with a space, and the assert compares the text exactly.
		assertEquals("请输入内容后进行发送 ", ShadowToast.getTextOfLatestToast());

		ListView rows = (ListView) comment.findViewById(R.id.detail_comment2_listview);
		replies(comment).getView(0, null, rows).performClick();
		DetailComment2Return answer = Robolectric.buildActivity(DetailComment2Return.class,
				shadowOf(comment).getNextStartedActivityForResult().intent).setup().get();
		answer.findViewById(R.id.ycr_submit).performClick();
		assertEquals("请输入内容后进行回复", ShadowToast.getTextOfLatestToast());
		settle();
		// None of the refused posts reached the store; `postcomments` still holds only the two
		// seeded replies.
		assertEquals(posts, backend.store.table("posts").size());
		assertEquals(2, backend.store.table("postcomments").size());
		// The refused reply to a reply leaves its screen open, so no result is returned to the
		// comment.
		assertTrue(!answer.isFinishing());
	}
}
