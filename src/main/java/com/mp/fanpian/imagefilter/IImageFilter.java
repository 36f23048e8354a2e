package com.mp.fanpian.imagefilter;

/**
 * A picture effect: reads and rewrites the pixels of an Image and hands the same Image back.
 * Callers then run Image.copyPixelsFromBuffer() and show Image.getImage().
 */
public interface IImageFilter {
	Image process(Image imageIn);
}
