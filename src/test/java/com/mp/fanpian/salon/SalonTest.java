/*
 * Robolectric tests that drive the salon screens by clicks and typed text against a local backend,
 * then check both what is shown and what the backend's store holds. next() takes the next intent
 * an action started, start() checks it names the expected activity and brings that activity up,
 * and row(), rows() and column() read a list's views and the maps behind its adapter.
 * openSalonFromTab() fills the shared home field, which mySalons() reads, so it has to run first
 * in a test. takePhotos() registers DevicePictures as the "media" provider, so the album screen
 * finds the pictures a test inserts. Posting with a picture pauses the post screen while the album
 * is open and resumes it once a picture is picked.
 */
package com.mp.fanpian.salon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mp.fanpian.AppTestCase;
import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.find.FindMy;
import com.mp.fanpian.uploadimage.AlbumActivity;
import com.mp.fanpian.uploadimage.AlbumListActivity;
import com.mp.fanpian.uploadimage.AlbumAdapter;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import backend.Reply;

/**
 * The salons, from tab B of the home screen: a salon's latest and hot posts, following it, posting
 * in it with a picture from the album, a post's comments, replies and likes, reports, and the past
 * salons.
 */
public class SalonTest extends AppTestCase {

	/**
	 * Robolectric removes the intent it returns, so each call moves to the following started
	 * activity, and a second call for the same click gets the next one or null.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// A null intent means the click started nothing, and the class-name check catches a click
		// that opened a different screen. setup() takes the activity through create, start and
		// resume, so its views exist on return.
		assertNotNull("nothing was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The row at a position of a list's adapter, scrolled into view as the user would. */
	private static View row(ListView list, int position) {
		// setSelection counts header rows but the adapter position does not, so the header count
		// is added. Idling the main looper runs the layout that creates the row's view.
		list.setSelection(list.getHeaderViewsCount() + position);
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt indexes only the visible children. With one header, position 3 and a first
		// visible position of 2, this reads child 1 + 3 - 2 = 2.
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<Map<String, Object>> rows(ListView list) {
		// The cast needs the list to have a header or footer, because only then does ListView wrap
		// its adapter. A null adapter is reported as null, which the waitFor conditions read as
		// not loaded yet.
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		if (a == null) {
			return null;
		}
		// Any adapter that is neither a detail adapter nor a comment adapter is treated as the
		// my-salons adapter.
		return a.getWrappedAdapter() instanceof SalonDetailAdapter ? ((SalonDetailAdapter) a.getWrappedAdapter()).mList
				: a.getWrappedAdapter() instanceof SalonCommentAdapter ? ((SalonCommentAdapter) a.getWrappedAdapter()).mList
				: ((MySalonContentAdapter) a.getWrappedAdapter()).mList;
	}

	/** One key of every row, e.g. the tids "7001 7002". */
	private static String column(ListView list, String key) {
		// A row without the key adds "null". The trailing space is trimmed, so tids 7001 and 7002
		// give "7001 7002".
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> m : rows(list)) {
			sb.append(m.get(key)).append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * Set by openSalonFromTab() and read by mySalons(), which fails if it is still null.
	 */
	private IndexTab home;

	/** Tab B, then the first salon ("周末观影沙龙", 101). */
	private SalonDetail openSalonFromTab() throws Exception {
		home = Robolectric.buildActivity(IndexTab.class).setup().get();
		// After the tab click, getCurrentActivity() is the salon tab's activity, which is where
		// the salon header is found.
		home.findViewById(R.id.index_tab_salon).performClick();
		waitFor("the salons", () -> shownText(home).contains("周末观影沙龙"));
		home.getCurrentActivity().findViewById(R.id.salon_list_header_layout1).performClick();
		return salon(next());
	}

	private SalonDetail salon(Intent intent) throws Exception {
		final SalonDetail salon = start(SalonDetail.class, intent).get();
		final ListView list = (ListView) salon.findViewById(R.id.salon_detail_listview);
		// Waits until the adapter is set and has at least one row, so a salon without posts never
		// meets this condition.
		waitFor("the salon's posts", () -> rows(list) != null && !rows(list).isEmpty());
		return salon;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	@Test
	public void opensASalonFromTheTabAndSwitchesLatestAndHot() throws Exception {
		login("影迷小王", "wang123");
		SalonDetail salon = openSalonFromTab();
		final ListView list = list(salon, R.id.salon_detail_listview);
		assertTrue(shownText(salon).contains("每周末一起看一部电影并讨论。"));
		// Latest order puts 7001 before 7002. The hot tab reverses the two, and going back
		// restores the order with no wait, so the latest list comes back without a new load.
		assertEquals("7001 7002", column(list, "tid"));
		assertEquals("这周看《长夜将尽》，停电那一段的长镜头拍得真好。", text(row(list, 0), R.id.salon_detail_message));

		salon.findViewById(R.id.salon_detail_header2_hot_layout).performClick();
		waitFor("the hot posts", () -> column(list, "tid").equals("7002 7001"));
		assertEquals(View.VISIBLE, salon.findViewById(R.id.salon_detail_header2_hot_view).getVisibility());

		salon.findViewById(R.id.salon_detail_header2_new_layout).performClick();
		assertEquals("7001 7002", column(list, "tid"));
		assertEquals(View.GONE, salon.findViewById(R.id.salon_detail_header2_hot_view).getVisibility());
	}

	@Test
	public void latestAfterAPostListsEachPostOnce() throws Exception {
		login("影迷小王", "wang123");
		SalonDetail salon = openSalonFromTab();
		final ListView list = list(salon, R.id.salon_detail_listview);
		// The old adapter is kept so the wait below can tell when the reload has put in a new one.
		final Object before = list.getAdapter();
		salon.findViewById(R.id.salon_detail_bottom_layout).performClick();
		// Result code 0x290 with no data is delivered as if the post screen had finished. After
		// that reload, switching to hot and back must still list each of the two posts exactly
		// once.
		shadowOf(salon).receiveResult(next(), 0x290, null);
		waitFor("the salon reloaded", () -> list.getAdapter() != before && rows(list) != null);

		salon.findViewById(R.id.salon_detail_header2_hot_layout).performClick();
		waitFor("the hot posts", () -> column(list, "tid").equals("7002 7001"));
		salon.findViewById(R.id.salon_detail_header2_new_layout).performClick();
		assertEquals("7001 7002", column(list, "tid"));
	}

	@Test
	public void loadsTheNextLatestPageOnceAfterTheHotTab() throws Exception {
		// Ten copies of post 7002 are stored without their tid. The final assertion of 12 distinct
		// tids relies on each copy getting its own. Datelines step down from 1764999000 at i=0 to
		// 1764998991 at i=9, so the copies sort after the two seeded posts.
		for (int i = 0; i < 10; i++) {
			JSONObject t = new JSONObject(backend.store.find("threads", "tid", "7002").toString());
			t.remove("tid");
			backend.store.insert("threads", "tid", t.put("dateline", String.valueOf(1764999000 - i)));
		}
		login("影迷小王", "wang123");
		SalonDetail salon = openSalonFromTab();
		final ListView list = list(salon, R.id.salon_detail_listview);
		settle();
		// The salon now has 12 posts, but the first latest page holds 10.
		assertEquals(10, rows(list).size());

		salon.findViewById(R.id.salon_detail_header2_hot_layout).performClick();
		waitFor("the hot posts", () -> column(list, "tid").startsWith("7002 7001"));
		salon.findViewById(R.id.salon_detail_header2_new_layout).performClick();
		// Scrolling to row 9, the last of the first page, makes the list load the next page.
		row(list, 9);
		waitFor("the next page", () -> rows(list).size() > 10);
		settle();
		// Exactly 12 rows, all with different tids: the second page added only the remaining two,
		// even after a visit to the hot tab.
		assertEquals(12, rows(list).size());
		assertEquals(12, new java.util.HashSet<String>(java.util.Arrays.asList(column(list, "tid").split(" "))).size());
	}

	@Test
	public void followsASalonFindsItUnderMySalonsAndUnfollows() throws Exception {
		login("影迷小王", "wang123");
		SalonDetail salon = openSalonFromTab();
		TextView follow = (TextView) salon.findViewById(R.id.salon_detail_follow_text);
		// The label changes as soon as the button is clicked. The wait that follows confirms that
		// the backend stored the follow for uid 1.
		assertEquals("+关注", follow.getText().toString());
		salon.findViewById(R.id.salon_detail_follow).performClick();
		assertEquals("已关注", follow.getText().toString());
		waitFor("the follow", () -> backend.store.find("channelfollows", "uid", "1") != null);

		final MySalonBack mine = mySalons();
		// goon_movie_t2 switches my salons to the followed tab, whose list is content_listview1.
		mine.findViewById(R.id.goon_movie_t2).performClick();
		final ListView followed = list(mine, R.id.content_listview1);
		assertEquals("周末观影沙龙", text(row(followed, 0), R.id.my_salon_content_item_title));

		row(followed, 0).performClick();
		salon = salon(next());
		follow = (TextView) salon.findViewById(R.id.salon_detail_follow_text);
		assertEquals("已关注", follow.getText().toString());
		salon.findViewById(R.id.salon_detail_follow).performClick();
		assertEquals("+关注", follow.getText().toString());
		waitFor("the unfollow", () -> backend.store.find("channelfollows", "uid", "1") == null);

		final MySalonBack again = mySalons();
		again.findViewById(R.id.goon_movie_t2).performClick();
		// With no follows left, the followed tab shows its empty prompt instead of rows.
		assertTrue(shownText(again).contains("还没有关注任何沙龙？"));
	}

	@Test
	public void unfollowsFromTheMenuAfterFollowingWithTheButton() throws Exception {
		login("影迷小王", "wang123");
		SalonDetail salon = openSalonFromTab();
		salon.findViewById(R.id.salon_detail_follow).performClick();
		waitFor("the follow", () -> backend.store.find("channelfollows", "uid", "1") != null);

		// The lookup starts at the title layout because each post row also has a view with the id
		// salon_detail_more.
		salon.findViewById(R.id.salon_detail_title_layout).findViewById(R.id.salon_detail_more).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView follow = (TextView) menu.getContentView().findViewById(R.id.showing_pop_follow);
		// The menu offers to unfollow even though the follow was made with the button, so it
		// reflects the salon's current follow state.
		assertEquals("取消关注", follow.getText().toString());
		follow.performClick();
		waitFor("the unfollow", () -> backend.store.find("channelfollows", "uid", "1") == null);
		// Unfollowing from the menu also resets the button's label.
		assertEquals("+关注", ((TextView) salon.findViewById(R.id.salon_detail_follow_text)).getText().toString());
	}

	/** Tab E, then my salons. */
	private MySalonBack mySalons() throws Exception {
		home.findViewById(R.id.index_tab_my).performClick();
		final FindMy my = (FindMy) home.getCurrentActivity();
		// Waits until the logged-in user's name shows, which means the profile page has loaded.
		waitFor("my page", () -> shownText(home).contains("影迷小王"));
		my.findViewById(R.id.find_my_header_salon).performClick();
		final MySalonBack mine = start(MySalonBack.class, next()).get();
		// Both lists of my salons must have adapters, the first one and the followed one, before
		// tests click between them.
		waitFor("my salons", () -> rows(list(mine, R.id.content_listview)) != null && rows(list(mine, R.id.content_listview1)) != null);
		return mine;
	}

	/** The album reads the device's pictures from MediaStore: here, the ones inserted by a test. */
	public static class DevicePictures extends ContentProvider {
		/**
		 * The column order matches the row built in insert(): id, path, name, width, size.
		 */
		static final String[] COLUMNS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.SIZE };
		/**
		 * A single cursor serves every query, so all the pictures inserted so far are what each
		 * query sees.
		 */
		final MatrixCursor pictures = new MatrixCursor(COLUMNS);

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			// The id is the row count plus one, so pictures are numbered 1, 2 and so on in
			// insertion order. Any value missing from the ContentValues becomes a null cell.
			pictures.addRow(new Object[] { pictures.getCount() + 1, v.get(COLUMNS[1]), v.get(COLUMNS[2]), v.get(COLUMNS[3]), v.get(COLUMNS[4]) });
			return uri;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Projection, selection and sort are ignored. The cursor is rewound to before its
			// first row so a reader that loops with moveToNext starts at picture 1.
			pictures.moveToPosition(-1);
			return pictures;
		}

		/** The media scan of the file that a camera is asked to write: the file keeps its own address. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// arg is read as a file path and returned as a file Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri is reported as a JPEG, whatever it points to.
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			// Nothing is removed or changed, and zero rows are reported, here and in update().
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** A 60x40 photo on the device in each folder named, listed in MediaStore. */
	private void takePhotos(String... folders) throws Exception {
		// Registering the provider under the authority "media" routes MediaStore inserts and
		// queries to it. Each call builds a new provider, so each takePhotos() starts with no
		// pictures.
		Robolectric.buildContentProvider(DevicePictures.class).create("media");
		// Without a mounted state the app would find no external storage to read pictures from.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String folder : folders) {
			// Each folder name becomes the picture's parent directory, which is the name the
			// album's folder list shows.
			File dir = new File(context().getExternalFilesDir(null), folder);
			dir.mkdirs();
			File photo = new File(dir, "cinema.jpg");
			// An all-black 60x40 JPEG is written. Its width is stored below as the string "60",
			// which a post made with it later carries.
			ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, photo.getPath());
			v.put(MediaStore.Images.Media.DISPLAY_NAME, "cinema.jpg");
			v.put(MediaStore.Images.Media.WIDTH, "60");
			v.put(MediaStore.Images.Media.SIZE, String.valueOf(photo.length()));
			context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
	}

	@Test
	public void theAlbumListsAllPicturesFirstThenEveryFolder() throws Exception {
		takePhotos("DCIM", "Screenshots");
		AlbumActivity album = start(AlbumActivity.class, new Intent(context(), AlbumActivity.class)).get();
		final GridView grid = (GridView) album.findViewById(R.id.album_gridview);
		// Two pictures make three grid cells, because the grid adds a first cell for the camera.
		waitFor("the device's pictures", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		album.findViewById(R.id.album_to_list).performClick();
		// The album starts its folder list for a result, so the intent comes from the for-result
		// queue.
		AlbumListActivity folders = start(AlbumListActivity.class, shadowOf(album).getNextStartedActivityForResult().intent).get();
		ListView list = list(folders, R.id.album_list_listview);
		// Three entries: all pictures with a count of 2, then one entry per folder. The folder
		// order is not checked, which is why the shown text is searched instead.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("所有图片 (2)", text(list.getChildAt(0), R.id.album_list_item_text));
		String shown = shownText(folders);
		assertTrue(shown, shown.contains("Screenshots (1)") && shown.contains("DCIM (1)"));
	}

	@Test
	public void postsTextWithAPickedPictureAndSeesItOnTop() throws Exception {
		takePhotos("DCIM");
		login("影迷小王", "wang123");
		SalonDetail salon = openSalonFromTab();
		salon.findViewById(R.id.salon_detail_bottom_layout).performClick();
		Intent partIntent = next();
		final ActivityController<SalonPart> c = start(SalonPart.class, partIntent);
		final SalonPart part = c.get();
		assertTrue(shownText(part).contains("周末观影沙龙"));
		settle();

		part.findViewById(R.id.salon_part_camera_image).performClick();
		// The post screen is paused while the album is in front and resumed after the album
		// finishes, as on a device. Its preview is checked only after resume.
		c.pause();
		final AlbumActivity album = start(AlbumActivity.class, next()).get();
		final GridView grid = (GridView) album.findViewById(R.id.album_gridview);
		waitFor("the device's pictures", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Cell 0 is the camera entry, with the path "0", so the device's one picture is cell 1.
		assertEquals("0", ((AlbumAdapter) grid.getAdapter()).mList.get(0).get("path"));
		grid.getChildAt(1).findViewById(R.id.album_grid_item_image).performClick();
		// Picking a picture finishes the album at once.
		assertTrue(album.isFinishing());
		c.resume();
		assertEquals(View.VISIBLE, part.findViewById(R.id.salon_part_camera_image2).getVisibility());

		((EditText) part.findViewById(R.id.salon_part_edit)).setText("散场后在门口遇见了导演");
		part.findViewById(R.id.salon_part_submit).performClick();
		waitFor("the post", part::isFinishing);
		assertEquals("已发布", ShadowToast.getTextOfLatestToast());
		// The post screen's result goes back to the salon under the intent that started it, which
		// makes the salon reload.
		shadowOf(salon).receiveResult(partIntent, shadowOf(part).getResultCode(), shadowOf(part).getResultIntent());

		final ListView list = list(salon, R.id.salon_detail_listview);
		waitFor("the new post on top", () -> "散场后在门口遇见了导演".equals(rows(list).get(0).get("message")));
		Map<String, Object> top = rows(list).get(0);
		assertEquals("影迷小王", top.get("author"));
		// "60" comes from the MediaStore width column filled in by takePhotos().
		assertEquals("60", top.get("width"));
		View shown = row(list, 0);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.salon_detail_image).getVisibility());
		final String image = top.get("image").toString();
		// The post's picture has to be fetched from the server into the image cache before the
		// served bytes are read below.
		waitFor("the picture from the server", () -> ImageLoader.getInstance().getBitmapFromLruCache(image) != null);
		InputStream in = new URL(image).openStream();
		byte[] served = in.readAllBytes();
		in.close();
		// The first two bytes FF D8 are the JPEG start-of-image marker, so the server returns the
		// uploaded picture and not an error page.
		assertTrue((served[0] & 0xff) == 0xff && (served[1] & 0xff) == 0xd8);
	}

	@Test
	public void postsAPhotoTakenWithTheCamera() throws Exception {
		SalonPart part = pickForANewPost((album, grid) -> {
			// Cell 0's camera button asks for a photo with an EXTRA_OUTPUT file. No camera runs,
			// so the test writes an 80x50 JPEG to that file itself and reports RESULT_OK with no
			// data.
			grid.getChildAt(0).findViewById(R.id.album_grid_item_camera).performClick();
			Intent camera = shadowOf(album).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			ImageIO.write(new BufferedImage(80, 50, BufferedImage.TYPE_INT_RGB), "jpg", photo);
			shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
			assertTrue(album.isFinishing());
		});
		assertEquals(View.VISIBLE, part.findViewById(R.id.salon_part_camera_image2).getVisibility());

		((EditText) part.findViewById(R.id.salon_part_edit)).setText("刚拍的影院门口");
		part.findViewById(R.id.salon_part_submit).performClick();
		waitFor("the post", part::isFinishing);
		JSONObject posted = backend.store.find("threads", "message", "刚拍的影院门口");
		// The posted width of 80 comes from the file written above, not from the MediaStore rows,
		// whose picture is 60 wide.
		assertEquals("80", posted.getString("width"));
	}

	/* as 影迷小王, writes a post in a salon with the second of the device's pictures, and sends it */
	private SalonPart sendAPostWithAPickedPicture(String message) throws Exception {
		// Cell 1 is the device's one picture, because cell 0 is the camera entry.
		SalonPart part = pickForANewPost((album, grid) -> grid.getChildAt(1).findViewById(R.id.album_grid_item_image).performClick());
		((EditText) part.findViewById(R.id.salon_part_edit)).setText(message);
		part.findViewById(R.id.salon_part_submit).performClick();
		return part;
	}

	/** What a test does in the album of a new post, once it shows the device's two pictures. */
	private interface Pick {
		/**
		 * Called while the album shows its two cells and the post screen is paused. The post
		 * screen is resumed after it returns.
		 */
		void in(AlbumActivity album, GridView grid) throws Exception;
	}

	/* as 影迷小王, opens a new post in a salon and its album, picks there, and comes back to the post */
	private SalonPart pickForANewPost(Pick pick) throws Exception {
		takePhotos("DCIM");
		login("影迷小王", "wang123");
		SalonDetail salon = openSalonFromTab();
		salon.findViewById(R.id.salon_detail_bottom_layout).performClick();
		final ActivityController<SalonPart> c = start(SalonPart.class, next());
		final SalonPart part = c.get();
		settle();

		part.findViewById(R.id.salon_part_camera_image).performClick();
		c.pause();
		final AlbumActivity album = start(AlbumActivity.class, next()).get();
		final GridView grid = (GridView) album.findViewById(R.id.album_gridview);
		waitFor("the device's pictures", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		pick.in(album, grid);
		c.resume();
		return part;
	}

	@Test
	public void aPictureThatFailsToUploadIsNotPostedAsDone() throws Exception {
		// the picture's upload breaks off: this route names one more condition, which the upload
		// meets, so it answers before the stand-in's own
		backend.route("misc.php?mod=uploadandroid&tid", r -> new Reply(503, "text/plain", new byte[0]));
		SalonPart part = sendAPostWithAPickedPicture("散场后在门口遇见了导演");
		waitFor("the answer", () -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
		// After a failed upload the post screen stays open, nothing is stored, and the picked
		// picture is kept for another try.
		assertFalse(part.isFinishing());
		assertNull(backend.store.find("threads", "message", "散场后在门口遇见了导演"));
		assertEquals(View.VISIBLE, part.findViewById(R.id.salon_part_camera_image2).getVisibility());
	}

	@Test
	public void aPictureTakenOffAfterAFailedPostIsNotPosted() throws Exception {
		// the first post breaks off after its picture went up
		final int[] posts = new int[1];
		backend.route("forum.php?mod=post&action=newthread&topicsubmit=yes&fid=45&tid", r -> posts[0]++ == 0
				? new Reply(503, "text/plain", new byte[0]) : null);
		SalonPart part = sendAPostWithAPickedPicture("散场后在门口遇见了导演");
		waitFor("the failed post", () -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
		// The picture is removed before the retry. The stored post must then have an empty image,
		// so the picture uploaded during the failed attempt is not attached.
		part.findViewById(R.id.salon_part_camera_delete).performClick();
		part.findViewById(R.id.salon_part_submit).performClick();
		waitFor("the post", part::isFinishing);
		assertEquals("", backend.store.find("threads", "message", "散场后在门口遇见了导演").getString("image"));
	}

	@Test
	public void anEmptyPostIsRefusedAndALoggedOutUserIsSentToLogin() throws Exception {
		SalonDetail salon = openSalonFromTab();
		salon.findViewById(R.id.salon_detail_bottom_layout).performClick();
		// With no one logged in, the post button opens the login screen instead of the post
		// screen.
		assertEquals(Login.class.getName(), next().getComponent().getClassName());

		login("影迷小王", "wang123");
		salon.findViewById(R.id.salon_detail_bottom_layout).performClick();
		SalonPart empty = start(SalonPart.class, next()).get();
		settle();
		((EditText) empty.findViewById(R.id.salon_part_edit)).setText("   ");
		empty.findViewById(R.id.salon_part_submit).performClick();
		settle();
		assertEquals("请添加图片或文字的其中一项", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());
		// The seeded count of three channel posts is unchanged, so nothing was created.
		assertEquals(3, backend.store.where("threads", "kind", "channelpost").size());
	}

	private SalonComment openFirstPost(SalonDetail salon) throws Exception {
		ListView list = list(salon, R.id.salon_detail_listview);
		// Clicking a post row opens its comments. The wait ends once the comment list has an
		// adapter, even an empty one.
		row(list, 0).performClick();
		final SalonComment post = start(SalonComment.class, next()).get();
		waitFor("the post's comments", () -> rows(list(post, R.id.salon_comment_listview)) != null);
		return post;
	}

	@Test
	public void discussesAPost() throws Exception {
		login("影迷小王", "wang123");
		SalonDetail salon = openSalonFromTab();
		final SalonComment post = openFirstPost(salon);
		final ListView list = list(post, R.id.salon_comment_listview);
		assertTrue(shownText(post).contains("这周看《长夜将尽》，停电那一段的长镜头拍得真好。"));
		assertEquals("同感，那段完全没有配乐。", text(row(list, 0), R.id.salon_comment_item_message));
		// A comment that answers another shows the quoted author and text in its other_message
		// view.
		assertEquals("放映员老李 同感，那段完全没有配乐。", text(row(list, 1), R.id.salon_comment_item_other_message));

		post.findViewById(R.id.salon_comment_say_text).performClick();
		post.findViewById(R.id.salon_comment_say_submit).performClick();
		// The prompt is expected exactly, trailing space included.
		assertEquals("请输入内容后进行发送 ", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.salon_comment_say_edit)).setText("我也最喜欢这一段");
		post.findViewById(R.id.salon_comment_say_submit).performClick();
		waitFor("my comment", () -> rows(list).size() == 3);
		// The third row is the new comment, and its pid is used to find it in the store and,
		// later, to confirm its deletion.
		final String mine = rows(list).get(2).get("pid").toString();
		assertEquals("我也最喜欢这一段", backend.store.find("posts", "pid", mine).getString("message"));

		row(list, 0).performClick();
		Intent replyIntent = next();
		SalonCommentReturn reply = start(SalonCommentReturn.class, replyIntent).get();
		((EditText) reply.findViewById(R.id.ycr_edit)).setText("没有配乐反而更紧张");
		reply.findViewById(R.id.ycr_submit).performClick();
		waitFor("my reply", reply::isFinishing);
		// The reply screen's result is passed back under its starting intent. The list grows to
		// four rows without a wait, and row 3 quotes the first comment.
		shadowOf(post).receiveResult(replyIntent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		assertEquals(4, rows(list).size());
		assertEquals("放映员老李 同感，那段完全没有配乐。", text(row(list, 3), R.id.salon_comment_item_other_message));
		JSONObject saved = backend.store.find("posts", "message", "没有配乐反而更紧张");
		// The reply stores the answered comment's pid as rpid and its author's uid as ruid.
		assertEquals("7001", saved.getString("rpid"));
		assertEquals("3", saved.getString("ruid"));

		final TextView likes = (TextView) post.findViewById(R.id.salon_comment_header_title_like_count);
		assertEquals("0", likes.getText().toString());
		// The like layout toggles: a first click stores a like and shows 1, a second click removes
		// it and shows 0.
		post.findViewById(R.id.salon_comment_header_title_like_layout).performClick();
		waitFor("the like", () -> likes.getText().toString().equals("1"));
		assertNotNull(backend.store.find("likes", "tid", "7001"));
		post.findViewById(R.id.salon_comment_header_title_like_layout).performClick();
		waitFor("the unlike", () -> likes.getText().toString().equals("0"));
		assertNull(backend.store.find("likes", "tid", "7001"));

		Dialog before = ShadowAlertDialog.getLatestDialog();
		row(list, 0).performLongClick();
		// A long press on another user's comment must not open a dialog, so the latest dialog
		// stays the one that was there before.
		assertEquals("only my own comments can be deleted", before, ShadowAlertDialog.getLatestDialog());
		row(list, 2).performLongClick();
		// Confirming the delete dialog on the user's own comment removes the comment from the list
		// and from the store.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.my_list_detail_detele_ok).performClick();
		waitFor("my comment deleted", () -> rows(list).size() == 3);
		assertNull(backend.store.find("posts", "pid", mine));

		SalonComment again = openFirstPost(salon);
		// Reopening the post lists the two seeded comments and the reply, not the deleted comment.
		assertEquals("7001 7002 " + saved.getString("pid"), column(list(again, R.id.salon_comment_listview), "pid"));
		// User 2 receives a reply notice and a like notice, both carrying the salon's id and name.
		// User 3, author of the answered comment, receives a reply notice for post 7001.
		assertEquals("threadreply 10 101 周末观影沙龙, threadlike 10 101 周末观影沙龙", notices("2", "special", "channelid", "channelname"));
		assertEquals("threadpostreply 7001", notices("3", "tid"));
	}

	@Test
	public void aCommentPostedAfterThePostFailedToLoadIsShownWithTheOthers() throws Exception {
		login("影迷小王", "wang123");
		SalonDetail salon = openSalonFromTab();
		row(list(salon, R.id.salon_detail_listview), 0).performClick();
		Intent opened = next();
		// The server is stopped after the click but before the comment screen starts, so the
		// screen's first load fails and shows the network dialog. It is restarted on the same port
		// before the comment is sent.
		int port = stopServer();
		final SalonComment post = start(SalonComment.class, opened).get();
		waitFor("the network prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		backend.start(port);
		post.findViewById(R.id.salon_comment_say_text).performClick();
		((EditText) post.findViewById(R.id.salon_comment_say_edit)).setText("断网后补一句");
		post.findViewById(R.id.salon_comment_say_submit).performClick();
		final ListView list = list(post, R.id.salon_comment_listview);
		waitFor("my comment", () -> post.findViewById(R.id.salon_comment_pro).getVisibility() == View.GONE
				&& rows(list) != null && column(list, "message").contains("断网后补一句"));
		assertEquals("同感，那段完全没有配乐。", text(row(list, 0), R.id.salon_comment_item_message));
		// The comment is stored once, and the list shows the comments that failed to load at
		// first.
		assertEquals(1, backend.store.where("posts", "message", "断网后补一句").size());
	}

	@Test
	public void answersAReplyTappedUnderAComment() throws Exception {
		// Seeds an answer by user 2 under comment 7001, which the comment-list screen shows as a
		// tappable row.
		backend.store.insert("postcomments", "id", new JSONObject().put("tid", "7001").put("pid", "7001")
				.put("authorid", "2").put("comment", "风声比配乐更好").put("dateline", "1764999990").put("ruid", "0"));
		final String[] answered = new String[1];
		// Records the reppost value of the answer request. Returning null lets the request be
		// handled as usual, so the answer is still stored.
		backend.route("forum.php?mod=post&action=reply&replysubmit=yes&androidflag=1", r -> {
			answered[0] = r.get("reppost");
			return null;
		});
		login("影迷小王", "wang123");
		Intent intent = new Intent(context(), SalonCommentList.class).putExtra("tid", "7001").putExtra("pid", "7001")
				.putExtra("time", "1分钟前");
		final SalonCommentList comment = start(SalonCommentList.class, intent).get();
		final ListView list = list(comment, R.id.salon_comment_list_listview);
		waitFor("the replies", () -> shownText(comment).contains("风声比配乐更好"));
		row(list, 0).performClick();
		EditText say = (EditText) comment.findViewById(R.id.salon_comment_list_say_edit);
		// Tapping the answer points the input at its author, whose name becomes the hint.
		assertEquals("回复胶片姑娘", say.getHint().toString());
		say.setText("我也这么觉得");
		comment.findViewById(R.id.salon_comment_list_say_submit).performClick();
		waitFor("my answer", () -> backend.store.find("posts", "message", "我也这么觉得") != null);
		// The answer is sent with reppost 7001, the comment the tapped answer sits under.
		assertEquals("7001", answered[0]);
	}

	@Test
	public void aLikedCommentShowsItsCountWhenThePostIsOpenedAgain() throws Exception {
		login("影迷小王", "wang123");
		SalonDetail salon = openSalonFromTab();
		SalonComment post = openFirstPost(salon);
		row(list(post, R.id.salon_comment_listview), 0).findViewById(R.id.salon_comment_item_liked_layout).performClick();
		waitFor("the like", () -> backend.store.find("postlikes", "pid", "7001") != null);

		// The post is reopened with a fresh screen, so the count of 1 comes from the server rather
		// than from the earlier view.
		View first = row(list(openFirstPost(salon), R.id.salon_comment_listview), 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.salon_comment_item_liked_text).getVisibility());
		assertEquals("1", text(first, R.id.salon_comment_item_liked_text));
	}

	@Test
	public void reportsAPost() throws Exception {
		login("影迷小王", "wang123");
		SalonDetail salon = openSalonFromTab();
		row(list(salon, R.id.salon_detail_listview), 0).findViewById(R.id.salon_detail_more).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A row's menu hides delete for a post by another user.
		assertEquals(View.GONE, menu.getContentView().findViewById(R.id.salon_menu_delete).getVisibility());
		menu.getContentView().findViewById(R.id.salon_menu_report).performClick();
		assertEquals("确定要举报此条目？", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.exit_message)).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.my_list_detail_detele_ok).performClick();
		// The toast shows as soon as the report is confirmed, before the store is checked. The
		// report records the reporter as "u:1".
		assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
		waitFor("the report", () -> backend.store.find("reports", "rid", "7001") != null);
		assertEquals("u:1", backend.store.find("reports", "rid", "7001").getString("who"));
	}

	@Test
	public void opensThePastSalons() throws Exception {
		// Salon is started on its own, without the home tabs.
		final Salon current = start(Salon.class, new Intent(RuntimeEnvironment.getApplication(), Salon.class)).get();
		current.findViewById(R.id.salon_past).performClick();
		final SalonPast past = start(SalonPast.class, next()).get();
		waitFor("the past salons", () -> shownText(past).contains("纪录片爱好者"));
		// The past list shows the older salons but not the current one.
		assertFalse(shownText(past).contains("周末观影沙龙"));
		// The first past salon's image opens its detail screen, which loads that salon's
		// description and posts.
		past.findViewById(R.id.salon_past_item_image1).performClick();
		SalonDetail salon = salon(next());
		assertTrue(shownText(salon).contains("分享纪录片与真实的故事。"));
	}
}
