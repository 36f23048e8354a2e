package com.mp.fanpian.uploadimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for an upload, shared between TestPicActivity (which appends paths to drr)
 * and CreateSpace (which decodes drr.get(max..) into bmp, advancing max).
 */
public class Bimp {
	/** Paths of the picked pictures, in pick order. */
	public static List<String> drr = new ArrayList<String>();
	/** Decoded pictures; bmp.get(i) belongs to drr.get(i). */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** How many entries of drr have been decoded into bmp. */
	public static int max = 0;

	/** Longest side, in pixels, of a decoded picture. */
	private static final int MAX_SIDE = 1000;

	/**
	 * Decodes the picture at path, halved as often as needed to bring its longer side down to
	 * about MAX_SIDE pixels. Null when the file is missing or is no picture.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
		} catch (FileNotFoundException e) {
			return null;
		}
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
