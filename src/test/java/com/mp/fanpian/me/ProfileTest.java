/*
 * Drives the app's own profile screens end to end against the test backend, acting as a logged-in
 * user. Edits made on the profile editor are checked twice: on screen, and in the backend's stored
 * user row. Several tests stop the server mid-test and restart it on the port that stopServer
 * returned, to show that a failed save or load keeps the user's edits, or recovers. The my-page
 * tests open MyPageInfo straight from an intent and read its list adapters. The header photo and
 * sex icon are checked through Robolectric shadows.
 */
package com.mp.fanpian.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.find.FindMy;
import com.mp.fanpian.find.FindMyInfo;
import com.mp.fanpian.userinfo.MyPageInfo;

/** My profile: editing it, and seeing it on my page. */
public class ProfileTest extends MeTestCase {

	@Test
	public void editSexBirthdayCityAndBioAndSeeThemOnMyPage() throws Exception {
		// The backend stores this user as uid 1, which is the row the assertions and the likes
		// rows look up.
		login("影迷小王", "wang123");
		ActivityController<IndexTab> home = home();
		FindMy my = tabMy(home.get());
		my.findViewById(R.id.find_my_header_photo_layout).performClick();
		// Tapping the header photo only starts FindMyInfo, and open builds the started screen so
		// the test can drive it.
		FindMyInfo info = (FindMyInfo) open(FindMyInfo.class);
		TextView sex = (TextView) info.findViewById(R.id.find_my_info_sex);
		// The sex label is filled once the profile has loaded from the server, so each later read
		// waits on it.
		waitFor("my profile", () -> sex.getText().toString().equals("男"));
		assertEquals("影迷小王", text(info, R.id.find_my_info_name));
		assertEquals("1990年5月1日", text(info, R.id.find_my_info_birthday));

		info.findViewById(R.id.find_my_info_sex_layout).performClick();
		// The sex choice is made in a popup window, not a dialog, so it is found through the
		// application's shadow.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.find_sex_women).performClick();
		info.findViewById(R.id.find_my_info_birthday_layout).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.birthday_date)).updateDate(1992, 2, 4);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the date dialog's callback update the birthday label before the city screen takes
		// over.
		settle();
		info.findViewById(R.id.find_my_info_city_layout).performClick();
		pickCity("上海");
		// The city pick comes back while FindMyInfo is paused, and resuming it makes it show the
		// chosen city.
		resume(info);
		type(info, R.id.find_my_info_intro, "只看黑白片");
		assertEquals("女 1992年3月4日 上海", sex.getText() + " " + text(info, R.id.find_my_info_birthday) + " "
				+ text(info, R.id.find_my_info_city));
		info.findViewById(R.id.find_my_info_submit).performClick();
		// A successful save finishes the editor, so isFinishing marks that the server answered.
		waitFor("saved", () -> info.isFinishing());

		JSONObject me = backend.store.find("users", "uid", "1");
		// Choosing women is stored as gender 2, the same code the bio test below uses for a female
		// user.
		assertEquals("2 1992-03-04 上海 45053", me.getString("gender") + " " + me.getString("birth") + " "
				+ me.getString("city") + " " + me.getString("cityid"));
		back(home);
		// Going back to the home tab must reload my page, and the new bio showing there proves it
		// did.
		waitFor("my page", () -> shownText(home.get()).contains("只看黑白片"));
		// The sex icon is checked by the drawable resource it was created from, because the image
		// view holds no id of its own.
		assertEquals(R.drawable.sex_girl, shadowOf(((ImageView) my.findViewById(R.id.find_my_header_sex)).getDrawable())
				.getCreatedFromResId());
	}

	@Test
	public void aSaveThatDoesNotReachTheServerKeepsTheEdits() throws Exception {
		login("影迷小王", "wang123");
		// The editor is built directly, not through the home tab, since only the save path matters
		// here.
		FindMyInfo info = Robolectric.buildActivity(FindMyInfo.class).setup().get();
		waitFor("my profile", () -> text(info, R.id.find_my_info_sex).equals("男"));
		type(info, R.id.find_my_info_intro, "只看黑白片");
		// stopServer returns the port it freed, so backend.start can later bring the server back
		// at the address the app already uses.
		int port = stopServer();
		info.findViewById(R.id.find_my_info_submit).performClick();
		// A failed save must raise an alert dialog and leave the editor open with the typed bio.
		waitFor("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(info.isFinishing());
		backend.start(port);
		// A second tap on the same unchanged screen must now save the bio that was kept from the
		// first attempt.
		info.findViewById(R.id.find_my_info_submit).performClick();
		waitFor("saved", () -> info.isFinishing());
		assertEquals("只看黑白片", backend.store.find("users", "uid", "1").getString("bio"));
	}

	@Test
	public void aNewPhotoThatFailsToUploadSaysSo() throws Exception {
		login("影迷小王", "wang123");
		FindMyInfo info = Robolectric.buildActivity(FindMyInfo.class).setup().get();
		waitFor("my profile", () -> text(info, R.id.find_my_info_sex).equals("男"));
		// Tapping the photo opens a popup whose native_image entry starts the gallery picker for a
		// result.
		info.findViewById(R.id.find_my_info_photo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.native_image).performClick();
		File picked = new File(context().getCacheDir(), "picked.jpg");
		// The picker result points at a real JPEG file in the cache dir, so the screen can read
		// the picked image.
		Files.write(picked.toPath(), jpeg());
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		// The picked image must lead to a crop request, and the test answers it as the crop
		// activity would.
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop writes its output to the file named in EXTRA_OUTPUT, so the test writes a JPEG
		// there before answering.
		Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg());
		// With the server stopped, the upload that the crop result starts must fail.
		stopServer();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		// The upload's outcome is reported only by a toast, so the test waits for any toast and
		// then checks its text.
		waitFor("the upload's end", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("头像上传失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	/* a small picture, as a JPEG */
	private static byte[] jpeg() {
		// A 40 by 30 bitmap filled with blue and compressed at full JPEG quality gives a small,
		// valid image file.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		return jpeg.toByteArray();
	}

	@Test
	public void savingTheBioKeepsTheSexThatWasNotTouched() throws Exception {
		// Each row holds the login name, the password, the gender code set on the server, and the
		// label the editor must show for that code.
		for (String[] user : new String[][] { { "胶片姑娘", "film456", "2", "女" }, { "放映员老李", "li789", "0", "保密" } }) {
			login(user[0], user[1]);
			// The gender is changed in the store after login, so the editor must read it fresh
			// from the server when it loads.
			backend.store.find("users", "username", user[0]).put("gender", user[2]);
			FindMyInfo info = org.robolectric.Robolectric.buildActivity(FindMyInfo.class).setup().get();
			// The label is empty until the profile loads, so the wait ends on any text rather than
			// on one user's label.
			waitFor("the profile", () -> !text(info, R.id.find_my_info_sex).equals(""));
			assertEquals(user[3], text(info, R.id.find_my_info_sex));
			type(info, R.id.find_my_info_intro, "新的简介");
			info.findViewById(R.id.find_my_info_submit).performClick();
			waitFor("saved", () -> info.isFinishing());
			// Only the bio was typed, so the stored gender must still be the code set above.
			assertEquals(user[2], backend.store.find("users", "username", user[0]).getString("gender"));
		}
	}

	/* nothing in the app starts MyPageInfo: it is opened by its own intent, as the platform would */
	@Test
	public void myPageOpensOnTheMoviesILike() throws Exception {
		login("影迷小王", "wang123");
		// One like by who u:1 on thread 1 gives my page exactly one liked movie to list.
		backend.store.insert("likes", null, new JSONObject().put("tid", "1").put("who", "u:1").put("dateline", "1765000000"));
		MyPageInfo page = Robolectric.buildActivity(MyPageInfo.class, new Intent(context(), MyPageInfo.class)).setup().get();
		ListView likes = (ListView) page.findViewById(R.id.my_page_info_listview1);
		// The my_page_info_pro view is hidden once loading ends, so its visibility marks the end
		// of the load.
		waitFor("my likes", () -> page.findViewById(R.id.my_page_info_pro).getVisibility() == View.GONE);
		assertEquals("我", text(page, R.id.my_page_info_title));
		// The adapter counts header rows first, so the item at getHeaderViewsCount() is the first
		// liked movie.
		assertEquals("长夜将尽", ((java.util.Map<?, ?>) likes.getAdapter().getItem(likes.getHeaderViewsCount())).get("subject"));
	}

	@Test
	public void myPageThatFailedToLoadLoadsWhenPulledAgain() throws Exception {
		login("影迷小王", "wang123");
		backend.store.insert("likes", null, new JSONObject().put("tid", "1").put("who", "u:1").put("dateline", "1765000000"));
		// The server is stopped before the page is built, so the first load fails.
		int port = stopServer();
		MyPageInfo page = Robolectric.buildActivity(MyPageInfo.class, new Intent(context(), MyPageInfo.class)).setup().get();
		ListView likes = (ListView) page.findViewById(R.id.my_page_info_listview1);
		// The progress view is hidden even when the load fails, so this waits for the failed load
		// to end.
		waitFor("the failed load", () -> page.findViewById(R.id.my_page_info_pro).getVisibility() == View.GONE);
		backend.start(port);
		pullDown(likes);
		// A count above headers plus footers means at least one liked movie has arrived after the
		// pull.
		waitFor("my likes", () -> likes.getAdapter().getCount() > likes.getHeaderViewsCount() + likes.getFooterViewsCount());
		assertEquals("长夜将尽", ((java.util.Map<?, ?>) likes.getAdapter().getItem(likes.getHeaderViewsCount())).get("subject"));
	}

	@Test
	public void myPagesHeaderShowsInTheListOfTheTabPicked() throws Exception {
		login("影迷小王", "wang123");
		MyPageInfo page = Robolectric.buildActivity(MyPageInfo.class, new Intent(context(), MyPageInfo.class)).setup().get();
		ListView likes = (ListView) page.findViewById(R.id.my_page_info_listview1);
		ListView comments = (ListView) page.findViewById(R.id.my_page_info_listview2);
		waitFor("my page", () -> page.findViewById(R.id.my_page_info_pro).getVisibility() == View.GONE);
		// The username belongs to the page header, and the header must sit in the list of
		// whichever tab is picked.
		assertEquals(likes, listHolding(page.findViewById(R.id.my_page_info_username)));
		page.findViewById(R.id.my_page_info_comment).performClick();
		settle();
		// Picking the comments tab hides the likes list and moves the header into the comments
		// list.
		assertEquals(View.GONE, likes.getVisibility());
		assertEquals(comments, listHolding(page.findViewById(R.id.my_page_info_username)));
		page.findViewById(R.id.my_page_info_like).performClick();
		settle();
		assertEquals(likes, listHolding(page.findViewById(R.id.my_page_info_username)));
	}

	/**
	 * Walks up the parents until one of them is a ListView, and returns that list. The view must
	 * sit inside a ListView.
	 */
	private static View listHolding(View v) {
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return (View) v.getParent();
	}

	/**
	 * Reads the view's current text as a plain string. The id must name a TextView on the
	 * activity.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
