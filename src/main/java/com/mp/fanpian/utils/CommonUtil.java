package com.mp.fanpian.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mp.fanpian.R;

public class CommonUtil {
	/** The server's address, ending with "/": the setting fanpian.server. */
	public static String SERVER_IP = System.getProperty("fanpian.server", "http://127.0.0.1:8080/");
	/** The picture that goes with a share of the app. */
	public static String SHARE_IMAGE = SERVER_IP + "static/image/share.png";
	/** Where the app's version is asked for. */
	public static String SERVER_VERSION = SERVER_IP + "api/appversion/android.php?androidflag=1";
	/** Where the saved videos and the downloaded update go. */
	public static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/fanpian/download/";

	private Context context;

	public CommonUtil(Context context) {
		this.context = context;
	}

	/**
	 * Sets the day or night theme, as the preferences "night" say; called before setContentView.
	 */
	public static void getNight(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences("night", Context.MODE_PRIVATE);
		activity.setTheme(sp.getBoolean("night", false) ? R.style.nightTheme : R.style.dayTheme);
	}

	/**
	 * Tells the user that the server can't be reached and offers the network settings.
	 */
	public static void setNetworkMethod(final Context context) {
		Context owner = context;
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.getParent() != null) {
				owner = activity.getParent();
			}
			if (((Activity) owner).isFinishing()) {
				return;
			}
		}
		if (!(owner instanceof Activity)) {
			ToastUtil.show(context, "网络连接失败，请检查网络设置");
			return;
		}
		final Context dialogContext = owner;
		new AlertDialog.Builder(owner).setTitle("网络提示").setMessage("网络连接失败，是否进行网络设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A user's avatar: size is "small", "middle" or "big". */
	public String getImageUrl(String uid, String size) {
		return SERVER_IP + "uc_server/avatar.php?uid=" + uid + "&size=" + size;
	}

	/** Opens the full-screen pager over the images, at the given one. */
	public void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
		intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void showSoftKeyBoard(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hiddenSoftKeyBoard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** The text of an HTML fragment, without its scripts, styles and tags. */
	public static String delHTMLTag(String html) {
		return html.replaceAll("(?is)<script[^>]*?>.*?</script>", "")
				.replaceAll("(?is)<style[^>]*?>.*?</style>", "")
				.replaceAll("(?s)<[^>]+>", "").trim();
	}

	/**
	 * A blurred copy of the bitmap (a box blur of the given radius, run twice); null gives null.
	 */
	public Bitmap fastblur(Bitmap source, int radius) {
		if (source == null) {
			return null;
		}
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int r = Math.max(1, Math.min(radius, Math.max(w, h) / 2));
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, w, h, r, true);
			boxBlur(pix, w, h, r, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/* one pass of a running-sum box blur along the rows or the columns */
	private static void boxBlur(int[] pix, int w, int h, int r, boolean rows) {
		int lines = rows ? h : w;
		int len = rows ? w : h;
		int[] out = new int[len];
		for (int line = 0; line < lines; line++) {
			long a = 0, red = 0, green = 0, blue = 0;
			int count = 0;
			for (int i = -r; i < len; i++) {
				int add = i + r;
				if (add < len) {
					int p = pix[rows ? line * w + add : add * w + line];
					a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
					count++;
				}
				int drop = i - r - 1;
				if (drop >= 0) {
					int p = pix[rows ? line * w + drop : drop * w + line];
					a -= p >>> 24; red -= (p >> 16) & 0xff; green -= (p >> 8) & 0xff; blue -= p & 0xff;
					count--;
				}
				if (i >= 0) {
					out[i] = (int) (a / count) << 24 | (int) (red / count) << 16 | (int) (green / count) << 8 | (int) (blue / count);
				}
			}
			for (int i = 0; i < len; i++) {
				pix[rows ? line * w + i : i * w + line] = out[i];
			}
		}
	}
}
