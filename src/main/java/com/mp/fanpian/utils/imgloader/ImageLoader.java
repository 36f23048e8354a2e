package com.mp.fanpian.utils.imgloader;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * The older picture loader (MyPageInfo's): a picture comes from its file in {@link ImageFileCache}
 * or is downloaded into it first. There is no memory cache, so deleting the file is enough to
 * have the next load fetch the picture again. The view's tag holds the URL it waits for.
 */
public class ImageLoader {
	private static ImageLoader instance;
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final ImageFileCache fileCache = new ImageFileCache();

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/** Loads the picture at url into the view, off the UI thread. */
	public void addTask(final String url, final ImageView imageView) {
		if (url == null || imageView == null) {
			return;
		}
		imageView.setTag(url);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				File file = fileCache.getFile(url);
				if (!file.exists()) {
					com.mp.fanpian.utils.imageloader.ImageLoader.getInstance().download(url, file);
				}
				final Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
				if (bitmap == null) {
					return;
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
