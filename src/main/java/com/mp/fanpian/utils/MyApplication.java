/*
 * Resets the state that screens share through static fields each time the process starts, because
 * onCreate runs before any screen and statics live only as long as the process. It also reads the
 * app's version code, gives the device a random id that is stored once and reused, and builds the
 * one cookie store that getCookies hands out. Screens write these fields and later screens read
 * them, so the values here are the start state that each reader must accept.
 */
package com.mp.fanpian.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.mp.fanpian.left.ShowingAdapter;

/**
 * The application: the state that the screens share while the process lives.
 * "-1" / -1 means "nothing pending".
 */
public class MyApplication extends Application {

	/* the home screen has been started */
	public static boolean appStart;
	public static Activity indexActivity;
	public static int localVersion;
	public static String deviceid;

	/* changes made on a detail screen, applied to the list row it was opened from */
	public static boolean isList;
	public static ShowingAdapter showingAdapter;
	public static int clickPosition;
	public static int clickCount;
	public static String clickisLiked;
	public static String clickIsseen;
	public static String clickScore;
	public static String deleteComment;
	public static boolean deleteCommentState;
	public static boolean CommentRefere;
	public static ImageView followImageView;
	public static ImageView IndexLikeImage;

	public static boolean LoginOutFlag;
	public static boolean fromSalon;
	public static String salonFollowState;
	public static String activityId;
	public static String orderstatus;
	public static int code_count;

	/* where the user is */
	public static String cityid;
	public static String cityname;
	public static String mydistrict;
	public static double mysmall;
	public static double mybig;

	/* the film music that MusicService plays */
	public static String musicUrl;
	public static String musicTid;
	public static int startMusic;
	public static ImageView musicImage;

	/* pictures picked in the album */
	public static List<Map<String, Object>> mSelectedImage;
	public static int uploadImageCount;

	private PersistentCookieStore cookieStore;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until the home screen sets this, later screens see that the app has not been started in
		// this process.
		appStart = false;
		indexActivity = null;
		isList = false;
		showingAdapter = null;
		clickPosition = -1;
		clickCount = -1;
		clickisLiked = "-1";
		clickIsseen = "-1";
		clickScore = "-1";
		deleteComment = "-1";
		deleteCommentState = false;
		CommentRefere = false;
		followImageView = null;
		IndexLikeImage = null;
		LoginOutFlag = false;
		fromSalon = false;
		salonFollowState = "-1";
		activityId = "";
		orderstatus = "-1";
		code_count = 0;
		cityid = "";
		cityname = "";
		mydistrict = "";
		mysmall = 0;
		mybig = 0;
		musicUrl = "";
		musicTid = "";
		startMusic = 0;
		musicImage = null;
		// A fresh empty list, so the album picker starts with nothing selected in a new process.
		mSelectedImage = new ArrayList<Map<String, Object>>();
		uploadImageCount = 0;

		try {
			// The versionCode from this package's own manifest; 0 stands for an unknown version if
			// the lookup fails.
			localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			localVersion = 0;
		}

		/* the device id is made once and kept */
		SharedPreferences sp = getSharedPreferences("device", MODE_PRIVATE);
		deviceid = sp.getString("deviceid", "");
		if (deviceid.equals("")) {
			// A UUID with its four hyphens removed is 32 hex characters; commit writes
			// synchronously, so the id is on disk before onCreate returns and the next start reads
			// the same one.
			deviceid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("deviceid", deviceid).commit();
		}

		// Built last and once per process, so every caller of getCookies shares one store.
		cookieStore = new PersistentCookieStore(this);
	}

	public PersistentCookieStore getCookies() {
		return cookieStore;
	}
}
