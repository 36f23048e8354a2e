package com.mp.fanpian.service;

import java.io.Serializable;

/**
 * One file of the download queue, as DownService broadcasts it: position is the entry's
 * "position" in the prefs "download" queue, length the file's size in bytes (0 while unknown).
 */
public class FileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int position;
	private final String fileName;
	private final String fileUrl;
	private final int length;

	public FileInfo(int position, String fileName, String fileUrl, int length) {
		this.position = position;
		this.fileName = fileName;
		this.fileUrl = fileUrl;
		this.length = length;
	}

	public int getPosition() {
		return position;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public int getLength() {
		return length;
	}
}
