package com.mp.fanpian.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * Helpers of the avatar pickers: the shared temp file that the camera and the crop write to,
 * the file path of a picked picture, and a scaled-down copy of a bitmap.
 */
public class UploadImageUtils {
	private static final String DIR = "/fanpian";

	/** The temp picture (its folder is made when missing). */
	public File getTempFile() {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, "upload_temp.jpg");
	}

	/**
	 * The file path of a picture that a picker returned: the file itself for a file Uri, the
	 * media store's path for a content Uri, else a copy of its content next to the temp file;
	 * "" when there is no Uri or the copy fails.
	 */
	public String parsePicturePath(Context context, Uri uri) {
		if (uri == null) {
			return "";
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		File copy = new File(getTempFile().getParentFile(), "upload_picked.jpg");
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = resolver.openInputStream(uri);
			out = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
			closeQuietly(out);
			copy.delete();
			return "";
		} finally {
			closeQuietly(out);
			closeQuietly(in);
		}
		return copy.getPath();
	}

	/** Closes the stream or connection part, if any; a failing close is only printed. */
	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The bitmap shrunk to 1/scale of its width and height (as it is when scale is 1 or less). */
	public Bitmap setScaleBitmap(Bitmap bitmap, int scale) {
		if (bitmap == null || scale <= 1) {
			return bitmap;
		}
		int w = Math.max(1, bitmap.getWidth() / scale);
		int h = Math.max(1, bitmap.getHeight() / scale);
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
