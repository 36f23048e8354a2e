/*
 * Walks the create flows through their chains of screens: a venue form with photo picking, field
 * editors, address and map point; the edit of an existing venue and its district; a screening with
 * movie, venue, time, price and intro; and a lines poster with still, line, font and a swipe
 * filter, along with the ways saving and posting can fail. A click in the app only records an
 * intent; controller() waits for that intent and builds the screen from it, while the test pauses
 * and resumes the form around each editor, as happens when another screen is in front. Results are
 * checked in the backend's store and in what the app's lists show afterwards.
 */
package com.mp.fanpian.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Reply;

import com.mp.fanpian.AppTestCase;
import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.createactivity.CreateActivity;
import com.mp.fanpian.createactivity.CreateActivityContent;
import com.mp.fanpian.createactivity.CreateActivityPhone;
import com.mp.fanpian.createactivity.CreateActivityPrice;
import com.mp.fanpian.createactivity.CreateActivitySearchMovie;
import com.mp.fanpian.createactivity.CreateActivitySpace;
import com.mp.fanpian.createactivity.CreateActivityTitle;
import com.mp.fanpian.createspace.CreateSpace;
import com.mp.fanpian.createspace.CreateSpaceAddr;
import com.mp.fanpian.createspace.CreateSpaceMap;
import com.mp.fanpian.createspace.CreateSpacePhone;
import com.mp.fanpian.createspace.CreateSpaceRongLiang;
import com.mp.fanpian.createspace.CreateSpaceSheBei;
import com.mp.fanpian.createspace.CreateSpaceTitle;
import com.mp.fanpian.linesposter.CreateLinesPoster;
import com.mp.fanpian.linesposter.LinesPoster;
import com.mp.fanpian.see.MovieSpaceDetail;
import com.mp.fanpian.see.SeeAllMovie;
import com.mp.fanpian.uploadimage.TestPicActivity;
import com.mp.fanpian.userinfo.MySpaceTab;
import com.mp.fanpian.utils.GridViewWithHeaderAndFooter;
import com.mp.fanpian.utils.MyApplication;

/**
 * Creating: a venue with its photos, address and map point (and editing it), a screening at a
 * venue, and a lines poster.
 */
public class CreateTest extends AppTestCase {

	@Test
	public void createsAVenueWithTwoPhotosAndOpensItFromMyVenues() throws Exception {
		// Must come first: it writes the photos and registers the provider that answers the
		// picker's MediaStore query.
		takePhotos("hall.jpg", "seats.jpg");
		login("影迷小王", "wang123");
		// locate() sets MyApplication's district and city id, which the address form and the
		// venue's place depend on.
		locate();
		MySpaceTab spaces = Robolectric.buildActivity(MySpaceTab.class, new Intent(context(), MySpaceTab.class)).setup().get();
		final View create = spaces.getCurrentActivity().findViewById(R.id.nodata_create);
		// This user has no venues yet, so the empty state's create button is shown.
		waitFor("no venues yet", () -> create.isShown());
		create.performClick();
		ActivityController<CreateSpace> form = controller(CreateSpace.class);
		final CreateSpace space = form.get();
		settle();

		space.findViewById(R.id.cs_image).performClick();
		// The form is paused and stopped while the picker is in front; restart and resume below
		// bring it back.
		form.pause().stop();
		final TestPicActivity picker = follow(TestPicActivity.class);
		final GridView grid = (GridView) picker.findViewById(R.id.image_bucket_grid);
		// Both photos share bucket "1", so the album grid has a single entry.
		waitFor("the albums", () -> grid.getAdapter().getCount() == 1);
		// Three clicks leave two photos picked, as the done button's count of 2 confirms.
		click(grid, 0);
		click(grid, 0);
		click(grid, 1);
		TextView done = (TextView) picker.findViewById(R.id.bt);
		assertEquals("完成(2)", done.getText().toString());
		done.performClick();
		form.restart().resume();
		final TextView count = (TextView) space.findViewById(R.id.cs_image_count);
		// The counter reads the shown photo's index over the total: 1/2 with two photos.
		waitFor("two photos", () -> "1/2".equals(count.getText().toString()));

		// Each edit opens the row's editor, types the value and submits it; the equipment editor
		// uses the same field and button ids as the title editor.
		edit(form, R.id.cs_title_layout, CreateSpaceTitle.class, R.id.cs_title_edit, "小王的客厅影院", R.id.cs_title_submit);
		edit(form, R.id.cs_rongliang_layout, CreateSpaceRongLiang.class, R.id.cs_rongliang_edit, "12", R.id.cs_rongliang_submit);
		edit(form, R.id.cs_shebei_layout, CreateSpaceSheBei.class, R.id.cs_title_edit, "投影仪", R.id.cs_title_submit);
		edit(form, R.id.cs_phone_layout, CreateSpacePhone.class, R.id.cs_phone_edit, "13900000001", R.id.cs_phone_submit);

		space.findViewById(R.id.cs_addr_layout).performClick();
		// The form is only paused here: the address screen opens the map in turn, and the form
		// resumes after the map submits.
		form.pause();
		final CreateSpaceAddr addr = follow(CreateSpaceAddr.class);
		settle();
		((EditText) addr.findViewById(R.id.cs_addr_detail)).setText("建国路100号");
		addr.findViewById(R.id.cs_addr_domap).performClick();
		CreateSpaceMap map = follow(CreateSpaceMap.class);
		View mapView = map.findViewById(R.id.cs_map_mapview);
		long t = SystemClock.uptimeMillis();
		// The tap lands 40 px to the right of the map's centre, so the chosen point lies east of
		// the fix, which the longitude check below confirms.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, mapView.getWidth() / 2 + 40, mapView.getHeight() / 2, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, mapView.getWidth() / 2 + 40, mapView.getHeight() / 2, 0));
		map.findViewById(R.id.cs_map_submit).performClick();
		form.resume();
		// The shown address is the located city and district followed by the detail typed on the
		// address screen.
		assertEquals("北京朝阳区建国路100号", ((TextView) space.findViewById(R.id.cs_addr)).getText().toString());

		space.findViewById(R.id.cs_submit).performClick();
		// The form finishes only after the server has accepted the venue.
		waitFor("the venue", space::isFinishing);
		assertEquals("发布成功,请耐心等待审核", ShadowToast.getTextOfLatestToast());
		JSONObject v = backend.store.find("threads", "subject", "小王的客厅影院");
		assertEquals(2, v.getJSONArray("images").length());
		// The latitude stays at the fix's 39.9087 within 1e-4, because the tap moved only
		// sideways.
		assertEquals(39.9087, v.getDouble("lat"), 1e-4);
		assertTrue("the point tapped east of the fix", v.getDouble("lng") > 116.4603);

		// A fresh MySpaceTab loads its list again, this time with the new venue in it.
		spaces = Robolectric.buildActivity(MySpaceTab.class, new Intent(context(), MySpaceTab.class)).setup().get();
		final Activity mine = spaces.getCurrentActivity();
		waitFor("my venue", () -> shownText(mine).contains("小王的客厅影院"));
		final ListView list = (ListView) mine.findViewById(R.id.my_space_listview);
		// row() makes a new row view from the adapter; the click reaches a listener that the
		// adapter set on the row itself, which starts the detail page.
		row(list, "小王的客厅影院").performClick();
		final MovieSpaceDetail detail = follow(MovieSpaceDetail.class);
		waitFor("the venue's page", () -> shownText(detail).contains("北京朝阳区建国路100号"));
		// The page's texts in order: photo counter, title, host, equipment, then the capacity
		// label and value.
		assertTrue(shownText(detail).contains("1/2\n小王的客厅影院\n东道主：影迷小王\n投影仪\n容纳：\n12个"));
	}

	@Test
	public void editsTheTitleOfMyVenueAndKeepsItsPhotosAndPlace() throws Exception {
		// This user owns venue 8002.
		login("放映员老李", "li789");
		locate();
		MySpaceTab spaces = Robolectric.buildActivity(MySpaceTab.class, new Intent(context(), MySpaceTab.class)).setup().get();
		final Activity mine = spaces.getCurrentActivity();
		waitFor("my venues", () -> shownText(mine).contains("放映厅影视空间"));
		row((ListView) mine.findViewById(R.id.my_space_listview), "放映厅影视空间").performClick();
		ActivityController<MovieSpaceDetail> page = controller(MovieSpaceDetail.class);
		final MovieSpaceDetail venue = page.get();
		waitFor("the venue", () -> venue.findViewById(R.id.msd_edit).isShown());
		venue.findViewById(R.id.msd_edit).performClick();
		// The venue page is paused while the form is in front and resumed after the edit, when it
		// shows the new title.
		page.pause();

		ActivityController<CreateSpace> form = controller(CreateSpace.class);
		final CreateSpace space = form.get();
		final TextView title = (TextView) space.findViewById(R.id.cs_title);
		// The form is filled from the server in the background, so the test waits for the title
		// before checking the photo count and address.
		waitFor("the venue's facts", () -> "放映厅影视空间".equals(title.getText().toString()));
		assertEquals("1/1", ((TextView) space.findViewById(R.id.cs_image_count)).getText().toString());
		assertEquals("北京朝阳区酒仙桥路4号院3号楼", ((TextView) space.findViewById(R.id.cs_addr)).getText().toString());
		edit(form, R.id.cs_title_layout, CreateSpaceTitle.class, R.id.cs_title_edit, "放映厅影视空间·二号厅", R.id.cs_title_submit);
		space.findViewById(R.id.cs_submit).performClick();
		waitFor("the edit", space::isFinishing);

		page.resume();
		waitFor("the new title", () -> shownText(venue).contains("放映厅影视空间·二号厅"));
		JSONObject v = backend.store.find("threads", "tid", "8002");
		// The server's JSON escapes slashes, so \/ is turned back before comparing; the venue's
		// single image is unchanged.
		assertEquals("[\"data/attachment/forum/space2.png\"]", v.getJSONArray("images").toString().replace("\\/", "/"));
		// Longitude, latitude, capacity and city id are all kept from the seeded venue.
		assertEquals("116.495,39.984 20 45052", v.get("lng") + "," + v.get("lat") + " " + v.get("capacity") + " " + v.get("cityid"));
	}

	@Test
	public void savingTheAddressOfMyVenueInAnotherDistrictKeepsItsDistrict() throws Exception {
		login("放映员老李", "li789");
		// A copy of venue 8002 under a new tid, whose address lies in a different district from
		// the one locate() reports.
		backend.store.insert("threads", "tid", new JSONObject(backend.store.find("threads", "tid", "8002").toString())
				.put("tid", "8009").put("subject", "海淀小放映室").put("address", "北京市海淀区中关村大街1号"));
		locate();
		final MovieSpaceDetail venue = Robolectric.buildActivity(MovieSpaceDetail.class,
				new Intent(context(), MovieSpaceDetail.class).putExtra("tid", "8009")).setup().get();
		waitFor("the venue", () -> venue.findViewById(R.id.msd_edit).isShown());
		venue.findViewById(R.id.msd_edit).performClick();
		ActivityController<CreateSpace> form = controller(CreateSpace.class);
		final CreateSpace space = form.get();
		final TextView addr = (TextView) space.findViewById(R.id.cs_addr);
		// Waits until the form has loaded the stored address.
		waitFor("the venue's address", () -> "北京海淀区中关村大街1号".equals(addr.getText().toString()));

		space.findViewById(R.id.cs_addr_layout).performClick();
		form.pause();
		CreateSpaceAddr place = follow(CreateSpaceAddr.class);
		// The address screen takes its district from the venue's address, not from the located
		// district.
		assertEquals("海淀区", ((TextView) place.findViewById(R.id.cs_addr_position)).getText().toString());
		settle();
		place.findViewById(R.id.cs_addr_submit).performClick();
		form.resume();
		space.findViewById(R.id.cs_submit).performClick();
		waitFor("the edit", space::isFinishing);
		// Submitting without changes keeps the venue's own district in the stored address.
		assertEquals("北京海淀区中关村大街1号", backend.store.find("threads", "tid", "8009").getString("address"));
	}

	@Test
	public void createsAScreeningAtMyVenueAndFindsItInTheCitysScreenings() throws Exception {
		login("放映员老李", "li789");
		// User 1 follows venue 8002, and users 2 and 3 like the movie, so the new screening has
		// people to notify.
		backend.store.insert("moviespacefollows", null, new JSONObject().put("tid", "8002").put("uid", "1"));
		String movie = backend.store.find("threads", "subject", "雨季来临").getString("tid");
		for (String who : new String[] { "u:2", "u:3" }) {
			backend.store.insert("likes", null, new JSONObject().put("tid", movie).put("who", who).put("dateline", "1764999000"));
		}
		locate();
		SeeAllMovie screenings = Robolectric.buildActivity(SeeAllMovie.class, new Intent(context(), SeeAllMovie.class)).setup().get();
		screenings.findViewById(R.id.see_all_movie_create).performClick();
		ActivityController<CreateActivity> form = controller(CreateActivity.class);
		final CreateActivity screening = form.get();
		waitFor("my venues", () -> screening.findViewById(R.id.ca_havespace).isShown());

		screening.findViewById(R.id.ca_movie_layout).performClick();
		form.pause();
		final CreateActivitySearchMovie movies = follow(CreateActivitySearchMovie.class);
		final ListView hot = (ListView) movies.findViewById(R.id.casm_listview);
		// The search screen opens on a list of ten hot movies.
		waitFor("the hot movies", () -> hot.getAdapter() != null && hot.getAdapter().getCount() == 10);
		row(hot, "雨季来临(2019)").performClick();
		form.resume();
		final TextView space = (TextView) screening.findViewById(R.id.ca_space);
		// After a movie is picked, the venue row still shows its prompt, since no venue has been
		// chosen yet.
		waitFor("the movie", () -> "选择观影空间".equals(space.getText().toString()));

		screening.findViewById(R.id.ca_space_layout).performClick();
		form.pause();
		final CreateActivitySpace venues = follow(CreateActivitySpace.class);
		final ListView mine = (ListView) venues.findViewById(R.id.cas_listview);
		waitFor("my venues", () -> mine.getAdapter() != null && mine.getAdapter().getCount() > 2);
		row(mine, "放映厅影视空间").performClick();
		form.resume();
		assertEquals("放映厅影视空间", space.getText().toString());

		screening.findViewById(R.id.ca_time_layout).performClick();
		// The time row opens an AlertDialog holding a DatePicker and a TimePicker; updateDate's
		// month counts from 0, so 1 is February.
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datepicker2)).updateDate(2030, 1, 2);
		((TimePicker) picker.findViewById(R.id.timepicker2)).setHour(19);
		((TimePicker) picker.findViewById(R.id.timepicker2)).setMinute(30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		edit(form, R.id.ca_price_layout, CreateActivityPrice.class, R.id.cap_edit, "25", R.id.cap_submit);
		edit(form, R.id.ca_phone_layout, CreateActivityPhone.class, R.id.cs_phone_edit, "13900000003", R.id.cs_phone_submit);
		screening.findViewById(R.id.ca_submit).performClick();
		// The first submit is refused with a toast and no request is sent, because the intro is
		// still empty.
		assertEquals("without an intro there is no title", "请填写活动简介", ShadowToast.getTextOfLatestToast());
		edit(form, R.id.ca_content_layout, CreateActivityContent.class, R.id.cat_edit, "周日下午重看雨季来临，映后聊聊兄妹俩的旅程。", R.id.cat_submit);
		// Both titles checked in this file are the first ten characters of the intro that was
		// typed.
		screening.findViewById(R.id.ca_submit).performClick();
		waitFor("the screening", screening::isFinishing);
		assertEquals("提交成功,请耐心等待审核", ShadowToast.getTextOfLatestToast());
		JSONObject t = backend.store.find("threads", "subject", "周日下午重看雨季来临");
		// No seat count is typed; the 20 matches venue 8002's capacity seen in the venue edit
		// test.
		assertEquals("8002 20 13900000003", t.get("moviespacetid") + " " + t.get("seats") + " " + t.get("phone"));
		// User 1's newest notice names the venue, user 2's names the movie, and user 3, who
		// created the screening, gets none although they like the movie.
		assertTrue(notices("1", "tid", "subject").endsWith(", movieactivityfollow " + t.get("tid") + " 放映厅影视空间"));
		assertEquals("movieactivitylike " + t.get("tid") + " 雨季来临", notices("2", "tid", "subject"));
		assertEquals("", notices("3"));

		final SeeAllMovie again = Robolectric.buildActivity(SeeAllMovie.class, new Intent(context(), SeeAllMovie.class)).setup().get();
		// The city's list shows title, movie, time, then city and venue, with the price shown to
		// two decimals.
		waitFor("the new screening", () -> shownText(again).contains("周日下午重看雨季来临\n雨季来临\n2030-02-02 19:30\n北京·放映厅影视空间"));
		assertTrue(shownText(again).contains("￥ 25.00"));
	}

	@Test
	public void myVenuesLoadOnAPullOnceTheServerIsBack() throws Exception {
		login("放映员老李", "li789");
		// The server is down before the screen opens, so its first load fails with a dialog.
		int port = stopServer();
		CreateActivitySpace venues = Robolectric.buildActivity(CreateActivitySpace.class).setup().get();
		waitFor("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView list = (ListView) venues.findViewById(R.id.cas_listview);
		final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		pullDown(list);
		// A second pull while the server is still down brings up a new dialog, so the list still
		// takes pulls after a failure.
		waitFor("the second prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
		// The same port brings back the address the app was configured with.
		backend.start(port);
		pullDown(list);
		waitFor("my venues", () -> list.getAdapter() != null && texts(list).contains("放映厅影视空间"));
	}

	@Test
	public void aScreeningNeedsATitleAndAnIntro() throws Exception {
		login("放映员老李", "li789");
		final MovieSpaceDetail venue = Robolectric.buildActivity(MovieSpaceDetail.class,
				new Intent(context(), MovieSpaceDetail.class).putExtra("tid", "8002")).setup().get();
		waitFor("the venue", () -> venue.findViewById(R.id.msd_create_activity).isShown());
		venue.findViewById(R.id.msd_create_activity).performClick();
		ActivityController<CreateActivity> form = controller(CreateActivity.class);
		// Opened from the venue page, the form starts with this venue already chosen.
		assertEquals("放映厅影视空间", ((TextView) form.get().findViewById(R.id.ca_space)).getText().toString());

		form.get().findViewById(R.id.ca_title_layout).performClick();
		Activity title = follow(CreateActivityTitle.class);
		// An empty title is refused and the editor stays open.
		title.findViewById(R.id.cat_submit).performClick();
		assertEquals("观影主题不能为空哦", ShadowToast.getTextOfLatestToast());
		assertFalse(title.isFinishing());
		form.get().findViewById(R.id.ca_content_layout).performClick();
		Activity intro = follow(CreateActivityContent.class);
		((EditText) intro.findViewById(R.id.cat_edit)).setText("   ");
		intro.findViewById(R.id.cat_submit).performClick();
		assertEquals("活动简介不能为空哦", ShadowToast.getTextOfLatestToast());
		assertFalse(intro.isFinishing());

		// With no movie picked, the submit stops at that check, and this user's screenings stay at
		// the two seeded ones.
		form.get().findViewById(R.id.ca_submit).performClick();
		settle();
		assertEquals("请选择电影", ShadowToast.getTextOfLatestToast());
		assertEquals(2, backend.store.where("threads", "kind", "movieactivity", "authorid", "3").size());
	}

	@Test
	public void makesALinesPosterAndSeesItInTheLinesList() throws Exception {
		// The poster is written to external storage, so it has to be reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("影迷小王", "wang123");
		LinesPoster list = Robolectric.buildActivity(LinesPoster.class, new Intent(context(), LinesPoster.class)).setup().get();
		final GridViewWithHeaderAndFooter posters = (GridViewWithHeaderAndFooter) list.findViewById(R.id.lines_poster_gridview);
		// One seeded poster is listed before this test adds its own.
		waitFor("the posters", () -> posters.getWrappedAdapter() != null && posters.getWrappedAdapter().getCount() == 1);
		list.findViewById(R.id.lines_poster_bottom_layout).performClick();
		final CreateLinesPoster maker = follow(CreateLinesPoster.class);
		final ImageView image = (ImageView) maker.findViewById(R.id.create_lines_poster_image);
		final RelativeLayout text = (RelativeLayout) maker.findViewById(R.id.create_lines_poster_text_layout);
		// The image's tag holds the URL of the still being loaded, so it is set before the picture
		// arrives.
		waitFor("the first still and line", () -> image.getTag() != null && text.getChildCount() > 0);
		maker.findViewById(R.id.create_lines_poster_picture_layout).performClick();
		GridViewWithHeaderAndFooter stills = (GridViewWithHeaderAndFooter) page(maker, R.id.lines_poster_picture_gridview);
		// Clicking the third still, position 2, makes gallery2 the image's URL.
		stills.getWrappedAdapter().getView(2, null, stills).performClick();
		final String still = backend.url() + "data/attachment/forum/gallery2.png";
		waitFor("the second still", () -> still.equals(image.getTag()));
		maker.findViewById(R.id.create_lines_poster_lines_layout).performClick();
		row((ListView) page(maker, R.id.lines_poster_lines_listview), "雨停了，我们就回家。").performClick();
		maker.findViewById(R.id.create_lines_poster_font_layout).performClick();
		GridViewWithHeaderAndFooter fonts = (GridViewWithHeaderAndFooter) page(maker, R.id.lines_poster_font_gridview);
		fonts.getWrappedAdapter().getView(3, null, fonts).performClick();
		// With this font the line is split into two text views: its first character alone, then
		// the rest.
		assertEquals("雨\n停了，我们就回家。\n", texts(text));

		// The shown bitmap is kept by reference; a swipe puts a new filtered bitmap in its place,
		// so a reference check detects the change.
		final Bitmap before = ((BitmapDrawable) image.getDrawable()).getBitmap();
		swipeAcross(maker);
		waitFor("the filter", () -> ((BitmapDrawable) image.getDrawable()).getBitmap() != before);
		// Pixel (0,0) of the filtered picture, compared below with the picture the server holds.
		int filtered = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
		assertTrue(filtered != before.getPixel(0, 0));

		maker.findViewById(R.id.create_lines_poster_submit).performClick();
		waitFor("the poster", () -> "成功保存到相册".equals(ShadowToast.getTextOfLatestToast()));
		LinesPoster again = Robolectric.buildActivity(LinesPoster.class, new Intent(context(), LinesPoster.class)).setup().get();
		final GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) again.findViewById(R.id.lines_poster_gridview);
		waitFor("the posters", () -> grid.getWrappedAdapter() != null && grid.getWrappedAdapter().getCount() == 2);
		Map<?, ?> mine = (Map<?, ?>) grid.getWrappedAdapter().getItem(0);
		assertEquals("影迷小王 雨停了，我们就回家。", mine.get("author") + " " + mine.get("subject"));
		// The uploaded picture is read back over HTTP from the URL the server lists.
		BufferedImage served = ImageIO.read(new URL(mine.get("image").toString()));
		assertEquals(320, served.getWidth());
		int corner = served.getRGB(4, 4);
		// getRGB and getPixel both give ARGB ints, so shifts 0, 8 and 16 compare blue, green and
		// red, each within 20.
		for (int shift = 0; shift < 24; shift += 8) {
			assertEquals("the filtered picture was posted", filtered >> shift & 0xff, corner >> shift & 0xff, 20);
		}
	}

	@Test
	public void editingAScreeningKeepsItsNumberOfPlaces() throws Exception {
		login("放映员老李", "li789");
		ActivityController<CreateActivity> form = Robolectric.buildActivity(CreateActivity.class,
				new Intent(context(), CreateActivity.class).putExtra("fromTid", "8012")).setup();
		final CreateActivity screening = form.get();
		final TextView movie = (TextView) screening.findViewById(R.id.ca_moviedata_title);
		waitFor("the screening's facts", () -> "海边的信".equals(movie.getText().toString()));
		edit(form, R.id.ca_content_layout, CreateActivityContent.class, R.id.cat_edit, "周末下午的免费放映，映后一起聊聊。", R.id.cat_submit);
		screening.findViewById(R.id.ca_submit).performClick();
		waitFor("the edit", screening::isFinishing);
		JSONObject t = backend.store.find("threads", "tid", "8012");
		// The seat count stays at 20 although only the intro was edited.
		assertEquals("周末下午的免费放映， 20", t.get("subject") + " " + t.get("seats"));
	}

	@Test
	public void swipingAcrossThePosterBeforeAnyPictureIsShownLeavesItBlank() throws Exception {
		login("影迷小王", "wang123");
		// With the server stopped before the maker opens, no still loads and the image's tag stays
		// null.
		stopServer();
		CreateLinesPoster maker = Robolectric.buildActivity(CreateLinesPoster.class, new Intent(context(), CreateLinesPoster.class)).setup().get();
		settle();
		ImageView image = (ImageView) maker.findViewById(R.id.create_lines_poster_image);
		assertNull(image.getTag());
		swipeAcross(maker);
		settle();
		// A swipe with no picture sets no drawable and does not close the screen.
		assertNull(image.getDrawable());
		assertFalse(maker.isFinishing());
	}

	@Test
	public void aPosterSavedWithoutANetworkLetsGoOfTheScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("影迷小王", "wang123");
		CreateLinesPoster maker = posterMaker();
		// Clearing the active network leaves no connection; the poster is still saved, and the
		// progress dialog must close.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		maker.findViewById(R.id.create_lines_poster_submit).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		settle();
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		assertFalse("the progress is gone", progress.isShowing());
	}

	@Test
	public void aPosterWhosePictureFailsToGoUpIsNotPosted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("影迷小王", "wang123");
		// This user's lines posters before publishing, for the counts below.
		int before = backend.store.where("threads", "kind", "movielines", "authorid", "1").size();
		CreateLinesPoster maker = posterMaker();
		maker.findViewById(R.id.create_lines_poster_submit).performClick();
		waitFor("the poster", () -> "成功保存到相册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, backend.store.where("threads", "kind", "movielines", "authorid", "1").size());

		// From now on the server fails the picture's bytes (the upload names no fid, so this answers first).
		backend.route("misc.php?mod=uploadandroid&fid", r -> new Reply(500, "text/plain", new byte[0]));
		// The toast count is taken before the failing publish; an equal count afterwards means no
		// success toast was shown.
		int toasts = ShadowToast.shownToastCount();
		maker.findViewById(R.id.create_lines_poster_submit).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor("the end of publishing", () -> !progress.isShowing());
		settle();
		assertEquals(before + 1, backend.store.where("threads", "kind", "movielines", "authorid", "1").size());
		assertEquals("no success is told", toasts, ShadowToast.shownToastCount());
		// A dialog other than the progress dialog tells of the failure.
		assertTrue("the failure is told", ShadowDialog.getLatestDialog() != progress && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aPosterThatCannotBeSavedIsNeitherPostedNorToldAsSaved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("影迷小王", "wang123");
		File folder = new File(Environment.getExternalStorageDirectory(), "fanpian/image");
		folder.getParentFile().mkdirs();
		// createNewFile puts a plain file where the posters' folder would be made, so saving the
		// poster fails.
		assertTrue("a file stands where the posters' folder goes", folder.createNewFile());
		int before = backend.store.where("threads", "kind", "movielines", "authorid", "1").size();
		CreateLinesPoster maker = posterMaker();
		maker.findViewById(R.id.create_lines_poster_submit).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor("the end of publishing", () -> !progress.isShowing());
		settle();
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		assertEquals(before, backend.store.where("threads", "kind", "movielines", "authorid", "1").size());
		// The failure is told only by the toast; no dialog follows the progress dialog.
		assertTrue("no other dialog", ShadowDialog.getLatestDialog() == progress);
	}

	/* --- helpers --- */

	/** The lines poster maker, opened as the lines list opens it, once its first still and line show. */
	private CreateLinesPoster posterMaker() throws Exception {
		CreateLinesPoster maker = Robolectric.buildActivity(CreateLinesPoster.class, new Intent(context(), CreateLinesPoster.class)).setup().get();
		final ImageView image = (ImageView) maker.findViewById(R.id.create_lines_poster_image);
		final RelativeLayout text = (RelativeLayout) maker.findViewById(R.id.create_lines_poster_text_layout);
		// Waits for a drawable rather than a tag, since saving and swiping need a picture that is
		// actually shown.
		waitFor("the first still and line", () -> image.getDrawable() != null && text.getChildCount() > 0);
		return maker;
	}

	/** A swipe to the left across the poster maker's picture. */
	private static void swipeAcross(CreateLinesPoster maker) {
		// The overlay above the image is the view that takes the swipe.
		View overlay = maker.findViewById(R.id.create_lines_poster_image_view);
		long t = SystemClock.uptimeMillis();
		// x goes 200, 150, 100 while y drifts by 4 px: a 100 px move to the left within 90 ms.
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 150, 102, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 100, 104, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 100, 104, 0));
	}

	/** A view of one of the poster maker's pages (each the window of a screen of its own). */
	private static View page(CreateLinesPoster maker, int id) {
		ViewGroup pages = (ViewGroup) maker.findViewById(R.id.create_lines_poster_viewpager);
		for (int i = 0; i < pages.getChildCount(); i++) {
			// The first page holding the id wins; null comes back when none has it.
			if (pages.getChildAt(i).findViewById(id) != null) {
				return pages.getChildAt(i).findViewById(id);
			}
		}
		return null;
	}

	/** The row of a list that shows the text, made as the list makes it. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row each time; the row is never
			// attached to the list.
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		// The test fails here instead of going on with a null row.
		throw new AssertionError("no row shows " + text);
	}

	private static String texts(View v) {
		// A TextView gives its text plus a newline, even when empty; visibility is not checked,
		// unlike shownText.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		// The instanceof test in the condition makes any view that is neither a TextView nor a
		// group give an empty string.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private void click(GridView grid, int position) {
		// A freshly made view is passed, with its position used as the id as well.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** Opens an editor from a row of the form, types the value and submits it. */
	private void edit(ActivityController<? extends Activity> form, int row, Class<? extends Activity> editor, int field,
			String value, int submit) throws Exception {
		form.get().findViewById(row).performClick();
		// The form is paused, not stopped, while the editor is in front.
		form.pause();
		Activity e = follow(editor);
		((EditText) e.findViewById(field)).setText(value);
		e.findViewById(submit).performClick();
		// The message carries the latest toast, so a refused value shows the app's reason.
		assertTrue(editor.getSimpleName() + " took " + value + ": " + ShadowToast.getTextOfLatestToast(), e.isFinishing());
		form.resume();
	}

	/** The app starts, and the device reports a fix in Beijing's Chaoyang district. */
	private void locate() throws Exception {
		// The permission is granted before IndexTab starts, so the app's request for location
		// updates is allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// IndexTab is set up so the app is listening for a fix before one is simulated.
		Robolectric.buildActivity(IndexTab.class).setup();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.4603);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Waits until the app has turned the fix into the district and a non-empty city id.
		waitFor("the district of the fix", () -> "朝阳区".equals(MyApplication.mydistrict) && !MyApplication.cityid.isEmpty());
	}

	private <T extends Activity> T follow(Class<T> type) throws Exception {
		return controller(type).get();
	}

	/** The screen of the type that the app started, made from the app's own intent. */
	private <T extends Activity> ActivityController<T> controller(final Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		// The one-element array lets the lambda hand the found intent out, since a lambda cannot
		// assign a local.
		waitFor("the start of " + type.getSimpleName(), () -> (started[0] = started(type)) != null);
		return Robolectric.buildActivity(type, started[0]).setup();
	}

	private static Intent started(Class<?> type) {
		// getNextStartedActivity removes each intent it returns, so intents for other types found
		// along the way are dropped.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (type.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	/** Photos (80x60 JPEGs) on the device, in the camera roll that MediaStore lists. */
	private void takePhotos(String... names) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The photos go under DCIM in the app's external files folder, and their paths go into the
		// cursor's DATA column.
		File dir = new File(context().getExternalFilesDir(null), "DCIM");
		dir.mkdirs();
		CameraRoll.photos = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
		for (String name : names) {
			File photo = new File(dir, name);
			// A new BufferedImage has every pixel zero, so each photo is a black 80x60 JPEG.
			ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
			// getCount() before the row is added gives 0, then 1, so the ids are 1 and 2.
			CameraRoll.photos.addRow(new Object[] { CameraRoll.photos.getCount() + 1, photo.getPath(), "1", "相机" });
		}
		// The provider is registered under the "media" authority that MediaStore's URIs use, so
		// the app's queries reach CameraRoll.
		Robolectric.buildContentProvider(CameraRoll.class).create("media");
	}

	/** MediaStore's answer: the photos a test took. */
	public static class CameraRoll extends ContentProvider {
		/**
		 * Static, so the cursor filled by takePhotos is the one the provider instance returns.
		 */
		static MatrixCursor photos;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The same cursor comes back for every query; projection, selection and order are not
			// applied.
			return photos;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
