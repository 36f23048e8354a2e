/*
 * Runs one update download at a time. onStartCommand sets the downloading flag, posts a 0%
 * notification and starts a thread whose download() writes a temp file and posts progress to the
 * main thread through handler. The thread then posts its result to finished, which clears the
 * flag, shows either a failure notice or a tap-to-install notification, opens the installer and
 * stops the service. Every notification goes through showNotification under NOTIFY_ID, so each one
 * replaces the one before.
 */
package com.mp.fanpian.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app's newer package (SERVER_IP + "api/appversion/fanpian.apk") to
 * DOWNLOAD_PATH/fanpian.apk with its progress in a notification, then hands it to the platform's
 * installer. Extra "app_name" is the notification's title.
 */
public class UpdateService extends Service {

	private static final String APK_URL = "api/appversion/fanpian.apk";
	private static final String CHANNEL = "update";
	private static final int NOTIFY_ID = 1001;

	private NotificationManager manager;
	private Handler handler;
	private String appName;
	/**
	 * Read and written only on the main thread, in onStartCommand and finished, so a start during
	 * a download just shows a toast.
	 */
	private boolean downloading;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "版本更新",
					NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (downloading) {
			ToastUtil.show(this, "正在下载新版本");
			return START_NOT_STICKY;
		}
		// A null intent or a missing extra falls back to the app's own name as the title.
		appName = intent == null ? null : intent.getStringExtra("app_name");
		if (appName == null) {
			appName = getString(R.string.app_name);
		}
		downloading = true;
		showNotification("正在下载新版本", 0, null);
		new Thread() {
			@Override
			public void run() {
				final File apk = download();
				handler.post(new Runnable() {
					@Override
					public void run() {
						finished(apk);
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	/* on its own thread: the package, or null when it could not be had */
	private File download() {
		File apk = new File(CommonUtil.DOWNLOAD_PATH, "fanpian.apk");
		// The file is written under a temp name and renamed only after the stream ends, so a
		// broken download never replaces an earlier fanpian.apk with a partial one.
		File temp = new File(CommonUtil.DOWNLOAD_PATH, "fanpian.apk.tmp");
		temp.getParentFile().mkdirs();
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(CommonUtil.SERVER_IP + APK_URL).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// getContentLength is -1 when the server sends no length; then no percent updates are
			// posted and the bar stays at 0% until the end.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			long done = 0;
			long last = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				long now = System.currentTimeMillis();
				// Throttled to at most one notification update per 500 ms.
				if (total > 0 && now - last > 500) {
					last = now;
					// For example, 3,000,000 of 12,000,000 bytes gives 25; done * 100 is computed
					// as a long, so large files don't overflow.
					final int percent = (int) (done * 100 / total);
					handler.post(new Runnable() {
						@Override
						public void run() {
							showNotification("正在下载新版本 " + percent + "%", percent, null);
						}
					});
				}
			}
			// Closed and set to null before the rename, so the data is written out and finally
			// doesn't close it a second time.
			out.close();
			out = null;
			apk.delete();
			return temp.renameTo(apk) ? apk : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void finished(File apk) {
		downloading = false;
		if (apk == null) {
			showNotification("新版本下载失败", -1, null);
			ToastUtil.show(this, "新版本下载失败");
		} else {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_IMMUTABLE is used from API 23, where it exists.
			int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
			// The notification is posted before startActivity, so the package can still be
			// installed from it if the launch throws.
			showNotification("下载完成，点击安装", -1, PendingIntent.getActivity(this, 0, install, flags));
			try {
				startActivity(install);
			} catch (RuntimeException e) {
				// no installer, or not allowed from here: the notification stays
				e.printStackTrace();
			}
		}
		// Runs on both outcomes; the last notification is left showing.
		stopSelf();
	}

	/* percent -1: no progress bar */
	@SuppressWarnings("deprecation")
	private void showNotification(String text, int percent, PendingIntent open) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL)
				: new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.notification).setContentTitle(appName).setContentText(text)
				.setWhen(System.currentTimeMillis());
		// With -1 there is no progress bar and no ongoing flag, so the final notices can be swiped
		// away.
		if (percent >= 0) {
			builder.setProgress(100, percent, false).setOngoing(true);
		}
		if (open != null) {
			builder.setContentIntent(open).setAutoCancel(true);
		}
		// build() exists from API 16; older versions use getNotification.
		manager.notify(NOTIFY_ID, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification());
	}
}
