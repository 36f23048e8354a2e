/*
 * Covers the settings screen as it is reached from the gear on the my-page tab. It also covers the
 * screens that settings start: night mode, city, cache, version check and update, feedback, about,
 * WeChat and QQ. Each test opens settings through settings(). Results are checked in shared
 * preferences, in the backend store, in toasts, or in intents the app starts, which are recorded
 * by the Robolectric application shadow. The version test goes further. It changes the server's
 * appversion row, then runs UpdateService by hand, and compares the downloaded apk with the
 * server's stub file.
 */
package com.mp.fanpian.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.find.FindMy;
import com.mp.fanpian.service.UpdateService;
import com.mp.fanpian.set.AboutUsActivity;
import com.mp.fanpian.set.AddQQ;
import com.mp.fanpian.set.AddWeiXin;
import com.mp.fanpian.set.FeedBackActivity;
import com.mp.fanpian.set.SetFunctionActivity;
import com.mp.fanpian.userinfo.NightActivity;
import com.mp.fanpian.utils.CommonUtil;

/** The settings, opened from my page. */
public class SettingsTest extends MeTestCase {

	/**
	 * Taps the gear on the my-page tab and builds the SetFunctionActivity that the tap started.
	 */
	private SetFunctionActivity settings(ActivityController<IndexTab> home) {
		tabMy(home.get()).findViewById(R.id.find_my_header_set).performClick();
		return (SetFunctionActivity) open(SetFunctionActivity.class);
	}

	/**
	 * Reads the colour of the screen's root layout, the first child of the content frame. The root
	 * background must be a ColorDrawable, or the cast fails.
	 */
	private static int background(Activity a) {
		return ((ColorDrawable) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void switchNightModeAndSeeTheThemedScreens() throws Exception {
		ActivityController<IndexTab> home = home();
		SetFunctionActivity day = settings(home);
		// The day colour is kept so the test can check that switching back restores it.
		int dayColour = background(day);
		day.findViewById(R.id.set_day_night_layout).performClick();
		// The switch is stored under the night key in the night preferences file, read here with
		// the opposite default so a missing key fails.
		assertTrue(prefs("night").getBoolean("night", false));
		open(NightActivity.class);
		Activity night = now(day);
		assertTrue(night != day);
		// 0xff2b2b2b is the opaque background that the night-themed screens must use.
		assertEquals(0xff2b2b2b, background(night));
		assertEquals(View.VISIBLE, night.findViewById(R.id.set_day_night_image_top2).getVisibility());
		// The home tab's my-page screen must be restyled as well, not only the settings screen.
		FindMy my = (FindMy) home.get().getCurrentActivity();
		assertEquals(0xff2b2b2b, background(my));

		night.findViewById(R.id.set_day_night_layout).performClick();
		assertFalse(prefs("night").getBoolean("night", true));
		settle();
		// Both the settings screen now in front and the home tab must return to the day colour
		// kept above.
		assertEquals(dayColour, background(now(day)));
		assertEquals(dayColour, background(home.get().getCurrentActivity()));
	}

	@Test
	public void pickACity() throws Exception {
		login("影迷小王", "wang123");
		SetFunctionActivity set = settings(home());
		set.findViewById(R.id.set_city).performClick();
		// pickCity returns the city screen, which must finish itself once a city is chosen.
		assertTrue(pickCity("广州").isFinishing());
		// Settings reads the chosen city when it resumes, so it is resumed before its label is
		// checked.
		resume(set);
		assertEquals("城市 （广州）", text(set, R.id.set_city_text));
		// The choice is also stored as a city id in the selectcity preferences.
		assertEquals("45054", prefs("selectcity").getString("cityid", ""));
	}

	@Test
	public void seeTheCacheSizeAndClearIt() throws Exception {
		// The cache file is written to the external cache dir when storage is mounted, and to the
		// internal one otherwise, so it lands where the size is measured.
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? context().getExternalCacheDir() : context().getCacheDir();
		File picture = new File(dir, "cached-poster");
		FileOutputStream out = new FileOutputStream(picture);
		// 3 times 1024 is 3072 bytes, which the screen must show as 3KB.
		out.write(new byte[3 * 1024]);
		out.close();
		SetFunctionActivity set = settings(home());
		assertEquals("3KB", text(set, R.id.cache));
		set.findViewById(R.id.set_cache).performClick();
		waitFor("cleared", () -> "清除成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After clearing, the size label reads 0B and the file is gone from disk.
		assertEquals("0B", text(set, R.id.cache));
		assertFalse(picture.exists());
	}

	@Test
	public void checkTheVersionAgainstTheServersAndInstallTheNewerOne() throws Exception {
		ActivityController<IndexTab> home = home();
		// Lets the home screen's start-up work finish before settings is opened.
		settle();
		SetFunctionActivity same = settings(home);
		// Lets the settings screen's own version check finish, so the tap below compares against
		// the server's answer.
		settle();
		same.findViewById(R.id.set_banben).performClick();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, same.findViewById(R.id.version_new).getVisibility());

		JSONObject version = backend.store.find("settings", "key", "appversion");
		// Raising the server's appversion to 2 makes it newer than the installed app, so a freshly
		// opened settings must show the new-version mark.
		version.put("value", "2");
		SetFunctionActivity newer = settings(home);
		waitFor("the new version's mark", () -> newer.findViewById(R.id.version_new).getVisibility() == View.VISIBLE);
		newer.findViewById(R.id.set_banben).performClick();
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件升级", shadowOf(upgrade).getTitle());
		// Accepting the upgrade dialog starts UpdateService rather than an activity, so the
		// service intent is checked.
		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals("翻片", update.getStringExtra("app_name"));

		// Robolectric does not run started services on its own, so the service is created and
		// given one start command here.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		waitFor("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		File apk = new File(CommonUtil.DOWNLOAD_PATH, "fanpian.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The downloaded apk must match the stub server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/api/appversion/fanpian.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void sendFeedback() throws Exception {
		SetFunctionActivity set = settings(home());
		set.findViewById(R.id.set_feedback).performClick();
		FeedBackActivity feedback = (FeedBackActivity) open(FeedBackActivity.class);
		feedback.findViewById(R.id.feedback_submit).performClick();
		// An empty submit is refused with a toast and leaves the screen open.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_content, "希望能按年代筛选电影");
		feedback.findViewById(R.id.feedback_submit).performClick();
		// A successful send finishes the feedback screen.
		waitFor("sent", () -> feedback.isFinishing());
		assertEquals("反馈成功，感谢您的意见", ShadowToast.getTextOfLatestToast());
		JSONObject sent = backend.store.table("feedback").get(0);
		// The stored row holds the message together with the app's version, 1.0.
		assertEquals("希望能按年代筛选电影 1.0", sent.getString("message") + " " + sent.getString("version"));
	}

	@Test
	public void openAboutWeChatAndQQ() throws Exception {
		SetFunctionActivity set = settings(home());
		// Both copy buttons write to the system clipboard, so the test reads it after each tap.
		ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		set.findViewById(R.id.set_aboutus).performClick();
		Activity about = open(AboutUsActivity.class);
		assertTrue(shownText(about).contains("翻片 V1.0\n版本号：1"));
		set.findViewById(R.id.set_function_weixin).performClick();
		open(AddWeiXin.class).findViewById(R.id.weixin_detail_copy).performClick();
		assertEquals("fanpianapp", clipboard.getPrimaryClip().getItemAt(0).getText());
		set.findViewById(R.id.set_qq).performClick();
		Activity qq = open(AddQQ.class);
		assertEquals("QQ群号：100000000", text(qq, R.id.add_qq_text));
		qq.findViewById(R.id.add_qq_add).performClick();
		assertEquals("100000000", clipboard.getPrimaryClip().getItemAt(0).getText());
		// The QQ add button also starts an activity whose data uses the mqqapi scheme.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().startsWith("mqqapi://"));
	}
}
