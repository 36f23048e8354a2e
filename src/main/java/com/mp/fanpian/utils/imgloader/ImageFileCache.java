package com.mp.fanpian.utils.imgloader;

import java.io.File;

import android.os.Environment;

/**
 * The older loader's picture files: one file per URL in the shared folder
 * &lt;external storage&gt;/fanpian/ImgCach, which the settings' clear-cache row empties.
 */
public class ImageFileCache {
	public static final String CACHE_DIR = "/fanpian/ImgCach";

	/** The file name that a URL's picture is kept under. */
	public String convertUrlToFileName(String url) {
		return com.mp.fanpian.utils.imageloader.ImageLoader.getInstance().md5(url) + ".cach";
	}

	/** The file that holds (or will hold) a URL's picture; the folder is made when missing. */
	public File getFile(String url) {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, convertUrlToFileName(url));
	}
}
