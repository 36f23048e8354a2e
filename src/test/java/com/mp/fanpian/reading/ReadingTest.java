/*
 * Opens each kind of post from its row in the home feed and checks what its reader shows, using
 * the feed adapter's mList to find the row by tid. Every reader is built from the intent its row
 * started, so the tests follow the same path as a user's tap. Web-based readers are checked by
 * fetching the URL their WebView last loaded. Image taps, music and video are checked through
 * Robolectric shadows and by running the started services by hand. The backend's store and routes
 * are changed before a screen opens to produce likes, replies without fields, or posts the server
 * no longer holds.
 */
package com.mp.fanpian.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.mp.fanpian.AppTestCase;
import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.find.DownLoadActivity;
import com.mp.fanpian.find.MovieClipDetail;
import com.mp.fanpian.right.FindDianying;
import com.mp.fanpian.right.FindHuabao;
import com.mp.fanpian.right.FindTaici;
import com.mp.fanpian.right.FindWenzhang;
import com.mp.fanpian.right.FindYingping;
import com.mp.fanpian.right.FindYinyue;
import com.mp.fanpian.right.IndexFind2Adapter;
import com.mp.fanpian.see.VideoViewActivity2;
import com.mp.fanpian.service.DownService;
import com.mp.fanpian.service.MusicService;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.ImagePagerActivity;

/**
 * Reading the feed: each kind of post opens its reader from its row of the home feed, with its
 * title, body and images from the server; images page through the image pager; likes, sharing and
 * the error state of a post that the server does not hold.
 */
public class ReadingTest extends AppTestCase {
	/**
	 * Built on the first call to feed and then reused, so every open within one test taps rows of
	 * the same home screen.
	 */
	private ActivityController<IndexTab> home;

	/* the home screen with its feed loaded */
	private IndexFind2Adapter feed() throws Exception {
		// JUnit gives each test a fresh instance, so each test starts with no home screen and
		// builds its own.
		if (home == null) {
			home = Robolectric.buildActivity(IndexTab.class).setup();
		}
		final ListView list = (ListView) home.get().getCurrentActivity().findViewById(R.id.index_find_listview);
		// The feed is ready only once its adapter exists and has at least one post, since rows are
		// looked up by tid in mList.
		waitFor("the feed", () -> list.getAdapter() != null && adapter(list).mList.size() > 0);
		return adapter(list);
	}

	private static IndexFind2Adapter adapter(ListView list) {
		// The list has header or footer views, so its adapter is a HeaderViewListAdapter, and the
		// feed adapter is the one it wraps.
		return (IndexFind2Adapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/* taps the feed row of the post and opens the screen that the row starts */
	@SuppressWarnings("unchecked")
	<T extends Activity> T open(String tid, Class<T> screen) throws Exception {
		// Scans mList from row 0 for the tid. The tid must be in the feed, or the scan runs past
		// the end of the list.
		IndexFind2Adapter feed = feed();
		int row = 0;
		while (!tid.equals(feed.mList.get(row).get("tid"))) {
			row++;
		}
		// Renders the row with a throwaway parent and taps it, which sets the adapter's
		// clickPosition and starts the row's reader.
		feed.getView(row, null, new ListView(home.get())).performClick();
		return (T) start(screen);
	}

	/* opens the screen that was started last, as the app does */
	private static Activity start(Class<? extends Activity> screen) {
		// Consumes the next recorded started intent and checks that it targets the expected screen
		// before building that screen from it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String text(Activity a, int id) {
		// Searches from the decor view, so the lookup covers the whole window.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/* the picture that the image loader was given for the view */
	private static Object picture(Activity a, int id) {
		// Reads the view's tag, which the tests compare with the image URL given to the image
		// loader.
		return a.findViewById(id).getTag();
	}

	private static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads the whole body into memory, so the caller gets the page or file as one UTF-8
		// string.
		in.transferTo(out);
		in.close();
		return out.toString(StandardCharsets.UTF_8);
	}

	/* the page taps its n-th image: what the bridge's script sends */
	private static void tapImage(WebView page, int n) throws Exception {
		// The page's script reports an image tap by calling send on the interface registered as
		// FanpianBridge, with a JSON object whose key 0 holds the tapped index.
		Object bridge = shadowOf(page).getJavascriptInterface("FanpianBridge");
		Method send = bridge.getClass().getMethod("send", String.class);
		// The bridge's class need not be public, so the method is made accessible before it is
		// invoked.
		send.setAccessible(true);
		send.invoke(bridge, "{\"0\":[" + n + "]}");
		// The bridge's handling is posted to the main looper, so the looper is run until the image
		// pager has been started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anArticleShowsItsPageAndAnImageTapOpensTheImage() throws Exception {
		final FindWenzhang article = open("11", FindWenzhang.class);
		waitFor("the article", () -> text(article, R.id.find_wenzhang_movie_title).equals("长夜将尽"));
		assertEquals("杂粮", text(article, R.id.find_wenzhang_title));
		WebView page = (WebView) article.findViewById(R.id.find_wenzhang_webview);
		String html = fetch(shadowOf(page).getLastLoadedUrl());
		// The page must carry the post's heading, author, body text and image as the server stored
		// them.
		assertTrue(html, html.contains("<h2>重看《长夜将尽》的三个理由</h2>") && html.contains("影迷小王")
				&& html.contains("第二次看才发现光线的设计。") && html.contains("<img src=\"data/attachment/forum/post1.png\"/>"));

		tapImage(page, 0);
		ImagePagerActivity pager = (ImagePagerActivity) start(ImagePagerActivity.class);
		assertEquals(CommonUtil.SERVER_IP + "data/attachment/forum/post1.png",
				pager.getIntent().getStringArrayExtra(ImagePagerActivity.EXTRA_IMAGE_URLS)[0]);
		// Indicator text is position over total, so the only image of this post reads 1/1.
		assertEquals("1/1", text(pager, R.id.indicator));
	}

	@Test
	public void anArticleWithAPlainQuoteBeforeAQuotedReplyShowsItsPage() throws Exception {
		// The body is rewritten so a plain quote comes before a quote that starts with a reply
		// marker, and the page must still load.
		backend.store.find("threads", "tid", "11").put("message", "<blockquote>光线是主角。</blockquote><p>同意。</p>"
				+ "<blockquote>引用:胶片姑娘 第二次更好看</blockquote><p>第二次看才发现光线的设计。</p>");
		final FindWenzhang article = open("11", FindWenzhang.class);
		waitFor("the article", () -> text(article, R.id.find_wenzhang_movie_title).equals("长夜将尽"));
		// A like count of 0 shows that the reader finished loading despite the rewritten body.
		assertEquals("0", text(article, R.id.find_wenzhang_like_count));
	}

	@Test
	public void aReviewShowsItsPageWithItsMovie() throws Exception {
		final FindYingping review = open("12", FindYingping.class);
		waitFor("the review", () -> text(review, R.id.find_yingping_movie_title).equals("海边的信"));
		assertEquals("0条评论", text(review, R.id.find_yingping_comment_count));
		String html = fetch(shadowOf((WebView) review.findViewById(R.id.find_yingping_webview)).getLastLoadedUrl());
		assertTrue(html, html.contains("《海边的信》：慢下来的勇气") && html.contains("胶片姑娘")
				&& html.contains("电影用大量空镜讲述等待。") && html.contains("data/attachment/forum/post2.png"));
	}

	@Test
	public void aGalleryShowsItsImagesAndATapPagesThroughThem() throws Exception {
		final FindHuabao gallery = open("13", FindHuabao.class);
		final ListView body = (ListView) gallery.findViewById(R.id.find_huabao_listview);
		// Six rows are the header, then text and image rows in turn, with the first text at
		// position 1 and the second image at position 3.
		waitFor("the gallery", () -> body.getAdapter() != null && body.getAdapter().getCount() == 6);
		assertEquals("《雨季来临》剧照集", text(gallery, R.id.find_huabao_header_title));
		View para = body.getAdapter().getView(1, null, body);
		assertTrue(text(para, R.id.find_huabao_item_text).contains("雨季的颜色。"));
		View second = body.getAdapter().getView(3, null, body);
		assertEquals(CommonUtil.SERVER_IP + "data/attachment/forum/gallery2.png", second.findViewById(R.id.find_huabao_item_image).getTag());

		second.findViewById(R.id.find_huabao_item_image).performClick();
		ImagePagerActivity pager = (ImagePagerActivity) start(ImagePagerActivity.class);
		// Tapping the second image opens the pager on it, so the indicator reads 2/3.
		assertEquals("2/3", text(pager, R.id.indicator));
		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
		assertEquals("3/3", text(pager, R.id.indicator));
	}

	@Test
	public void aGalleryWhoseTextHasNoImageLinkShowsItsText() throws Exception {
		// Without an imagelist field and with no image in the body, the gallery has only text to
		// show.
		backend.store.find("threads", "tid", "13").remove("imagelist");
		backend.store.find("threads", "tid", "13").put("message", "<p>雨季的颜色。</p><blockquote>引用:胶片姑娘 同感</blockquote>");
		final FindHuabao gallery = open("13", FindHuabao.class);
		final ListView body = (ListView) gallery.findViewById(R.id.find_huabao_listview);
		waitFor("the gallery", () -> body.getAdapter() != null);
		// The list falls to three rows, with the paragraph at position 1 carrying both the text
		// and the quote.
		assertEquals(3, body.getAdapter().getCount());
		String para = text(body.getAdapter().getView(1, null, body), R.id.find_huabao_item_text);
		assertTrue(para, para.contains("雨季的颜色。") && para.contains("同感"));
	}

	@Test
	public void aLinesPostShowsItsLinesOverItsPicture() throws Exception {
		final FindTaici lines = open("14", FindTaici.class);
		assertEquals("— — “信总会送到的。”", text(lines, R.id.find_taici_title));
		assertEquals("《海边的信》台词", text(lines, R.id.find_taici_desc));
		assertEquals(CommonUtil.SERVER_IP + "data/attachment/forum/post4.png", picture(lines, R.id.find_taici_image));
		waitFor("the counts", () -> text(lines, R.id.find_taici_comment_count).equals("0"));
	}

	@Test
	public void aMusicPostPlaysItsMusicAndStops() throws Exception {
		final FindYinyue music = open("15", FindYinyue.class);
		waitFor("the music post", () -> text(music, R.id.find_yinyue_title).equals("《长夜将尽》原声：停电之歌"));
		assertEquals("钢琴与雨声。", text(music, R.id.find_yinyue_text).trim());
		assertEquals(CommonUtil.SERVER_IP + "data/attachment/forum/post5.png", picture(music, R.id.find_yinyue_image));
		String track = CommonUtil.SERVER_IP + "data/attachment/music/theme1.mp3";
		assertTrue(fetch(track).length() > 0);
		// Registers the track with ShadowMediaPlayer, with 60000 ms of length and no preparation
		// delay, so the player can prepare it at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new MediaInfo(60000, 0));

		music.findViewById(R.id.find_yinyue_start).performClick();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The first tap sends playing false, meaning nothing is playing yet, so the service must
		// start the track.
		assertFalse(play.getBooleanExtra("playing", true));
		MusicService service = Robolectric.buildService(MusicService.class, play)
				.create().startCommand(0, 1).get();
		// The service keeps its MediaPlayer in a private field named player, which is read here to
		// check playback.
		final MediaPlayer player = ReflectionHelpers.getField(service, "player");
		waitFor("the music", () -> player.isPlaying());

		music.findViewById(R.id.find_yinyue_start).performClick();
		Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertTrue(stop.getBooleanExtra("playing", false));
		// The stop intent is handed straight to the service with a new start id, so playback stops
		// without rebuilding it.
		service.onStartCommand(stop, 0, 2);
		assertFalse(player.isPlaying());
	}

	@Test
	public void aVideoPostShowsItsTextAndPlaysInThePlayer() throws Exception {
		final FindDianying video = open("16", FindDianying.class);
		waitFor("the video post", () -> text(video, R.id.find_dianying_title).equals("三分钟看懂《午夜列车》"));
		assertEquals("列车上的每个人都有秘密。", text(video, R.id.find_dianying_text).trim());
		assertEquals("午夜列车", text(video, R.id.find_dianying_movie_title));

		video.findViewById(R.id.find_dianying_start).performClick();
		// The video post's play button must open the player on the post's clip.
		assertPlays("三分钟看懂《午夜列车》", "data/attachment/video/clip1.mp4");
	}

	@Test
	public void aClipPlaysItsTrailer() throws Exception {
		final MovieClipDetail clip = open("17", MovieClipDetail.class);
		waitFor("the clip", () -> text(clip, R.id.find_dianying_subject).equals("《星际邮局》片段：最后一封信"));
		assertEquals("空间站邮局的清晨。", text(clip, R.id.find_dianying_text).trim());
		clip.findViewById(R.id.find_dianying_start).performClick();
		assertPlays("《星际邮局》片段：最后一封信", "data/attachment/video/clip2.mp4");
	}

	/* the player opens on the server's file and plays it once it is ready */
	private void assertPlays(String title, String path) throws Exception {
		Activity player = start(VideoViewActivity2.class);
		assertEquals(title, text(player, R.id.main_video_title));
		VideoView view = (VideoView) player.findViewById(R.id.main_video_view);
		assertEquals(CommonUtil.SERVER_IP + path, shadowOf(view).getVideoURIString());
		assertTrue(fetch(CommonUtil.SERVER_IP + path).length() > 0);
		// The shadow VideoView does not prepare on its own, so the test fires the prepared
		// callback, and the player must then start.
		shadowOf(view).getOnPreparedListener().onPrepared(null);
		assertTrue(view.isPlaying());
	}

	@Test
	public void aSavedVideoIsFoundUnderSavedVideosAndDeleted() throws Exception {
		final FindDianying video = open("16", FindDianying.class);
		waitFor("the video post", () -> text(video, R.id.find_dianying_title).equals("三分钟看懂《午夜列车》"));
		video.findViewById(R.id.find_dianying_cache).performClick();
		// The first tap queues the video and starts DownService, which the test runs by hand.
		assertEquals("三分钟看懂《午夜列车》已加入缓存列表", ShadowToast.getTextOfLatestToast());
		Intent save = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(DownService.class, save).create().startCommand(0, 1);
		// The saved file is named after the post's title with an mp4 extension, in
		// CommonUtil.DOWNLOAD_PATH.
		final File file = new File(CommonUtil.DOWNLOAD_PATH, "三分钟看懂《午夜列车》.mp4");
		waitFor("the saved file", () -> file.isFile());
		// The saved file must have the same length as the stub server's clip.
		assertEquals(new File("stubs/server/files/data/attachment/video/clip1.mp4").length(), file.length());
		video.findViewById(R.id.find_dianying_cache).performClick();
		// A second tap on the queued video only reports that it is already in the list.
		assertEquals("已在缓存列表", ShadowToast.getTextOfLatestToast());

		// Ensures the home screen exists before its my tab is tapped.
		feed();
		home.get().findViewById(R.id.index_tab_my).performClick();
		home.get().getCurrentActivity().findViewById(R.id.find_my_header_cache).performClick();
		final Activity saved = start(DownLoadActivity.class);
		assertEquals("已完成 (1)", text(saved, R.id.download_ed_text));
		assertEquals("缓存中 (0)", text(saved, R.id.download_ing_text));
		ListView done = (ListView) saved.findViewById(R.id.download_ed_listview);
		View row = done.getAdapter().getView(0, null, done);
		assertEquals("三分钟看懂《午夜列车》", text(row, R.id.download_over_subject));

		// A long press opens a delete dialog, and confirming it removes both the file and the row.
		row.findViewById(R.id.download_over_layout).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.my_list_detail_detele_ok).performClick();
		assertFalse(file.exists());
		assertEquals("已完成 (0)", text(saved, R.id.download_ed_text));
		assertEquals(0, done.getAdapter().getCount());
	}

	@Test
	public void aLikeIsCountedAndTheFeedRowShowsItOnReturn() throws Exception {
		final FindYingping review = open("12", FindYingping.class);
		final TextView count = (TextView) review.findViewById(R.id.find_yingping_like_count);
		waitFor("the review", () -> count.getText().toString().equals("0"));
		ImageView like = (ImageView) review.findViewById(R.id.find_yingping_like_image);
		like.performClick();
		// Liking while logged out must start the login screen and leave the count at 0.
		start(Login.class);
		assertEquals("0", count.getText().toString());

		login("影迷小王", "wang123");
		like.performClick();
		// The count rises on screen at once. The server's count is then waited on separately.
		assertEquals("1", count.getText().toString());
		waitFor("the like on the server", () -> backend.rows.liketimes("12") == 1);
		review.finish();
		// Pausing and resuming home makes the feed update the row that was tapped to open the
		// review.
		home.pause().resume();
		assertEquals("1", rowLikes());
		// clickPosition still points at the review's row, whose isliked flag must now be 1.
		assertEquals("1", feed().mList.get(feed().clickPosition).get("isliked"));

		final FindYingping again = open("12", FindYingping.class);
		final ImageView liked = (ImageView) again.findViewById(R.id.find_yingping_like_image);
		// The like image's tag is 1 when the loaded review is already liked by this user.
		waitFor("the liked review", () -> "1".equals(liked.getTag()));
		liked.performClick();
		assertEquals("0", text(again, R.id.find_yingping_like_count));
		waitFor("the unlike on the server", () -> backend.rows.liketimes("12") == 0);
		home.pause().resume();
		assertEquals("0", rowLikes());
	}

	/* the like count that the tapped row of the feed shows */
	private String rowLikes() throws Exception {
		IndexFind2Adapter feed = feed();
		// Re-renders the row at clickPosition, the row last tapped, so its like count reflects any
		// update after resume.
		View row = feed.getView(feed.clickPosition, null, new ListView(home.get()));
		return text(row, R.id.if_threadarticle_like_count);
	}

	@Test
	public void sharingSendsTheTitleAndTheLink() throws Exception {
		final FindWenzhang article = open("11", FindWenzhang.class);
		waitFor("the article", () -> text(article, R.id.find_wenzhang_like_count).equals("0"));
		article.findViewById(R.id.find_wenzhang_share2).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertEquals("重看《长夜将尽》的三个理由", text(share.getWindow().getDecorView(), R.id.share_popup_title));
		share.findViewById(R.id.share_popup_send).performClick();
		// The started activity carries the share intent in EXTRA_INTENT, and its text must end
		// with the thread's web link.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(CommonUtil.SERVER_IP + "forum.php?mod=viewthread&tid=11"));
		// Sending must also close the share dialog.
		assertFalse(share.isShowing());
	}

	@Test
	public void anArticleWhoseReplyLacksItsLikeCountShowsTheErrorAndALikeTapChangesNothing() throws Exception {
		// Takes the server's real reply for thread 11 and removes only liketimes from its data, so
		// the rest of the reply stays valid.
		final JSONObject reply = new JSONObject(fetch(CommonUtil.SERVER_IP + "forum.php?mod=viewthread&tid=11&androidflag=1"));
		reply.getJSONObject("data").remove("liketimes");
		// The edited reply is served on the route the article screen asks for.
		backend.route("forum.php?mod=viewthread&androidflag=1&page&mobile&webviewflag&tid=11", r -> reply);
		login("影迷小王", "wang123");
		final FindWenzhang article = open("11", FindWenzhang.class);
		// Lets the article's load finish before the like is tapped.
		settle();
		article.findViewById(R.id.find_wenzhang_like_image).performClick();
		waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("网络提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The failed like must not reach the server, whose count for thread 11 stays 0.
		assertEquals(0, backend.rows.liketimes("11"));
	}

	@Test
	public void aPostThatTheServerNoLongerHoldsShowsTheErrorState() throws Exception {
		// The feed is loaded before the posts are removed, so every row is still listed and can be
		// tapped.
		feed();
		Object[][] readers = { { "11", FindWenzhang.class }, { "12", FindYingping.class }, { "13", FindHuabao.class },
				{ "14", FindTaici.class }, { "15", FindYinyue.class }, { "16", FindDianying.class }, { "17", MovieClipDetail.class } };
		for (Object[] reader : readers) {
			backend.store.remove("threads", "tid", reader[0]);
		}
		for (Object[] reader : readers) {
			// Clears the last dialog seen, so the wait below ends only on this screen's own alert.
			ShadowAlertDialog.reset();
			@SuppressWarnings("unchecked")
			Activity screen = open((String) reader[0], (Class<? extends Activity>) reader[1]);
			waitFor("the error of " + screen, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals("网络提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			// The error is shown as an alert on an open screen, not by closing the reader.
			assertFalse(screen.isFinishing());
		}
	}
}
