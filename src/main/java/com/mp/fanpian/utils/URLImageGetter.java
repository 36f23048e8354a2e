package com.mp.fanpian.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supplies the pictures of an HTML body: each &lt;img&gt; gets an empty drawable at once, and a
 * download over HTTP (a relative address is put after CommonUtil.SERVER_IP). When a picture
 * arrives it is scaled to the TextView's width and the text is set again so the line grows.
 *
 * Each picture is recorded in the shared list, the one MTagHandler reads to open the picture
 * pager: an entry whose "atta" is the img src gets the full address under "url"; a src with no
 * entry gets a new one {"aid": "", "atta": src, "url": full address}.
 */
public class URLImageGetter implements Html.ImageGetter {
	private final Context context;
	private final TextView textView;
	private final List<Map<String, String>> imageList;
	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private final List<ImageTask> tasks = new ArrayList<ImageTask>();

	public URLImageGetter(Context context, TextView textView, List<Map<String, String>> imageList) {
		this.context = context;
		this.textView = textView;
		this.imageList = imageList;
	}

	/** The full address of an img src. */
	static String toUrl(String source) {
		if (source == null) {
			return "";
		}
		if (source.startsWith("http://") || source.startsWith("https://")) {
			return source;
		}
		return CommonUtil.SERVER_IP + (source.startsWith("/") ? source.substring(1) : source);
	}

	/** The list entry of an img src, added if missing. */
	static Map<String, String> record(List<Map<String, String>> list, String source) {
		String url = toUrl(source);
		for (Map<String, String> map : list) {
			String atta = map.get("atta");
			if (url.equals(map.get("url")) || (atta != null && url.equals(toUrl(atta)))) {
				map.put("url", url);
				return map;
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("aid", "");
		map.put("atta", source);
		map.put("url", url);
		list.add(map);
		return map;
	}

	@Override
	public Drawable getDrawable(String source) {
		String url = record(imageList, source).get("url");
		UrlDrawable drawable = new UrlDrawable();
		drawable.setBounds(0, 0, 1, 1);
		ImageTask task = new ImageTask(drawable);
		tasks.add(task);
		task.execute(url);
		return drawable;
	}

	/** Stops the downloads and frees the pictures loaded so far. */
	public void cleanBitmapList() {
		for (ImageTask task : tasks) {
			task.cancel(true);
		}
		tasks.clear();
		for (Bitmap bitmap : bitmaps) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmaps.clear();
	}

	/** A drawable that draws whatever picture it was given later. */
	private static class UrlDrawable extends Drawable {
		Drawable picture;

		@Override
		public void draw(Canvas canvas) {
			if (picture != null) {
				picture.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter filter) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}

	private class ImageTask extends AsyncTask<String, Void, Bitmap> {
		private final UrlDrawable drawable;

		ImageTask(UrlDrawable drawable) {
			this.drawable = drawable;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(params[0]).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			tasks.remove(this);
			if (bitmap == null) {
				return;
			}
			bitmaps.add(bitmap);
			int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
			if (width <= 0) {
				width = context.getResources().getDisplayMetrics().widthPixels;
			}
			int height = bitmap.getWidth() == 0 ? 0 : bitmap.getHeight() * width / bitmap.getWidth();
			BitmapDrawable picture = new BitmapDrawable(context.getResources(), bitmap);
			picture.setBounds(0, 0, width, height);
			drawable.picture = picture;
			drawable.setBounds(0, 0, width, height);
			// Setting the text again lays the lines out with the picture's new size.
			textView.setText(textView.getText());
		}
	}
}
