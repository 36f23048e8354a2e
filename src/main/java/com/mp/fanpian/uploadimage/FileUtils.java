package com.mp.fanpian.uploadimage;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.mp.fanpian.utils.UploadImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The scratch directory for pictures about to be uploaded: CreateSpace saves each picked picture
 * here as SDPATH + name + ".JPEG", uploads those files and then empties the directory.
 */
public class FileUtils {
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/fanpian/upload/";

	/** Writes bm as SDPATH + picName + ".JPEG" (JPEG, quality 90), creating the directory. */
	public static void saveBitmap(Bitmap bm, String picName) {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, picName + ".JPEG"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			Log.e("FileUtils", "cannot save " + picName, e);
		} finally {
			UploadImageUtils.closeQuietly(out);
		}
	}

	/** Deletes the files in SDPATH (the directory itself stays). */
	public static void deleteDir() {
		File[] files = new File(SDPATH).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile()) {
				f.delete();
			}
		}
	}
}
