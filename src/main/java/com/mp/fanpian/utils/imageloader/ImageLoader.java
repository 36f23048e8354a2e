/*
 * Loads pictures into image views through a process-wide singleton with a fixed set of daemon
 * worker threads sharing one job queue. loadImage answers from the memory cache on the calling
 * thread; otherwise it queues a job that reads the disk file (named by the MD5 of the URL,
 * downloading it first if missing) or the local file, decodes it, caches it in memory and posts it
 * to the main thread. With the default LIFO order the most recently requested picture loads first.
 */
package com.mp.fanpian.utils.imageloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.mp.fanpian.utils.UploadImageUtils;

/**
 * Loads pictures into image views: from memory (an LRU cache), from the disk cache, or over
 * HTTP. An image view's tag is set to the path it waits for, so a recycled row shows only its
 * own picture.
 */
public class ImageLoader {
	public enum Type {
		FIFO, LIFO
	}

	private static final int DEFAULT_THREADS = 3;
	private static ImageLoader instance;

	/** The pictures in memory, by path. */
	public final LruCache<String, Bitmap> mLruCache;
	private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
	private final Type type;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		this.type = type;
		// An eighth of the maximum heap in bytes, matching sizeOf's unit; a 256 MB heap allows 32
		// MB of pictures.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes per row times rows, so the cache limit counts bytes rather than entries.
				return value.getRowBytes() * value.getHeight();
			}
		};
		for (int i = 0; i < threadCount; i++) {
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					// Each worker blocks in takeTask while the queue is empty; as daemons they do
					// not keep the process alive.
					while (true) {
						takeTask().run();
					}
				}
			}, "ImageLoader-" + i);
			worker.setDaemon(true);
			worker.start();
		}
	}

	public static ImageLoader getInstance() {
		return getInstance(DEFAULT_THREADS, Type.LIFO);
	}

	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (instance == null) {
			// Only the first call's thread count and order build the loader; later calls get the
			// same instance whatever they pass.
			instance = new ImageLoader(threadCount, type);
		}
		return instance;
	}

	/**
	 * @param path an http URL when isFromNet, else a file on the device
	 */
	public void loadImage(final String path, final ImageView imageView, final boolean isFromNet) {
		// The tag is set first, so a queued job for this view's earlier path finds it changed and
		// does not overwrite the new picture.
		imageView.setTag(path);
		Bitmap bitmap = getBitmapFromLruCache(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The application context keeps the queued job from holding on to the activity.
		final Context context = imageView.getContext().getApplicationContext();
		addTask(new Runnable() {
			@Override
			public void run() {
				File file = isFromNet ? getDiskCacheDir(context, md5(path)) : new File(path);
				if (isFromNet && !file.exists()) {
					download(path, file);
				}
				// Decoded at full size; a missing or undecodable file leaves the view as it is.
				final Bitmap loaded = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
				if (loaded == null) {
					return;
				}
				// Keyed by the original path, the same key loadImage checks first.
				mLruCache.put(path, loaded);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread and sets the picture only if the view still
						// waits for this path.
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	public Bitmap getBitmapFromLruCache(String key) {
		return key == null ? null : mLruCache.get(key);
	}

	/** The file under the app's cache directory with the given name. */
	public File getDiskCacheDir(Context context, String uniqueName) {
		// The external cache directory can be null when storage is unavailable; the internal one
		// is used then.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return new File(dir, uniqueName);
	}

	public String md5(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Sixteen digest bytes become 32 lowercase hex characters; masking with 0xff keeps
				// a negative byte such as -1 from printing as more than "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Without MD5 or UTF-8, the key's decimal hash code serves as the file name.
			return String.valueOf(key.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(key.hashCode());
		}
	}

	/** Fetches url into the target file (through a ".part" file); nothing when it fails. */
	public void download(String url, File target) {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			// A non-200 response writes nothing, so the file stays missing and the next request
			// downloads again.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			// The thread id in the part file's name keeps two workers fetching the same URL from
			// writing one file; only a finished copy is renamed to the cache name.
			File part = new File(target.getPath() + "." + Thread.currentThread().getId() + ".part");
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			part.renameTo(target);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			UploadImageUtils.closeQuietly(out);
			UploadImageUtils.closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private synchronized void addTask(Runnable task) {
		tasks.add(task);
		// Wakes workers waiting in takeTask.
		notifyAll();
	}

	private synchronized Runnable takeTask() {
		while (tasks.isEmpty()) {
			try {
				// Releases the lock until addTask adds a job and notifies.
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// LIFO takes the newest job, FIFO the oldest.
		return type == Type.LIFO ? tasks.removeLast() : tasks.removeFirst();
	}
}
