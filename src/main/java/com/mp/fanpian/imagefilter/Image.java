package com.mp.fanpian.imagefilter;

import android.graphics.Bitmap;

/**
 * The pixels of a bitmap as an int buffer that filters read and write one pixel at a time.
 * image is the source bitmap (never changed); destImage is a new ARGB_8888 bitmap of the same size
 * that receives the buffer in copyPixelsFromBuffer(), and getImage() returns it.
 */
public class Image {
	public Bitmap image;
	public Bitmap destImage;
	private final int width;
	private final int height;
	/** Row-major ARGB pixels, index y * width + x. */
	private final int[] colorArray;

	public Image(Bitmap img) {
		image = img;
		width = img.getWidth();
		height = img.getHeight();
		colorArray = new int[width * height];
		img.getPixels(colorArray, 0, width, 0, 0, width, height);
		destImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRComponent(int x, int y) {
		return (colorArray[y * width + x] >> 16) & 0xff;
	}

	public int getGComponent(int x, int y) {
		return (colorArray[y * width + x] >> 8) & 0xff;
	}

	public int getBComponent(int x, int y) {
		return colorArray[y * width + x] & 0xff;
	}

	/** Sets the pixel's RGB from a packed colour; the pixel keeps its own alpha. */
	public void setPixelColor(int x, int y, int color) {
		int i = y * width + x;
		colorArray[i] = (colorArray[i] & 0xff000000) | (color & 0x00ffffff);
	}

	/** Sets the pixel's RGB, each component clamped to 0–255; the pixel keeps its own alpha. */
	public void setPixelColor(int x, int y, int r, int g, int b) {
		setPixelColor(x, y, (clamp(r) << 16) | (clamp(g) << 8) | clamp(b));
	}

	/** Writes the buffer into destImage. */
	public void copyPixelsFromBuffer() {
		destImage.setPixels(colorArray, 0, width, 0, 0, width, height);
	}

	/** The filtered bitmap, as of the last copyPixelsFromBuffer(). */
	public Bitmap getImage() {
		return destImage;
	}

	static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}
}
