package com.mp.fanpian.utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Empties a folder and tells how much room a file or folder takes (the settings' clear-cache row).
 */
public class FileControl {

	/**
	 * Deletes everything inside the folder (files and sub-folders); the folder itself stays. A
	 * plain file is deleted; a missing path does nothing.
	 */
	public void deleteAllFiles(String path) {
		File root = new File(path);
		if (!root.exists()) {
			return;
		}
		if (root.isFile()) {
			root.delete();
			return;
		}
		File[] files = root.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteAllFiles(file.getPath());
			}
			file.delete();
		}
	}

	/**
	 * The size of the file, or of everything in the folder, in the largest fitting unit, e.g.
	 * "0B", "512B", "1.5KB", "23.06MB".
	 */
	public String getAutoFileOrFilesSize(String path) {
		return formatSize(getSize(new File(path)));
	}

	private long getSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				size += getSize(child);
			}
		}
		return size;
	}

	private String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
