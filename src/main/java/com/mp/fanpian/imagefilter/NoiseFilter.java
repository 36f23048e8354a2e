package com.mp.fanpian.imagefilter;

import java.util.Random;

/**
 * Film grain: adds to each pixel one random offset (the same for its three components) of up to
 * intensity * 255 either way.
 */
public class NoiseFilter implements IImageFilter {
	private final float intensity = 0.15f;
	private final Random random = new Random();

	@Override
	public Image process(Image imageIn) {
		int range = Math.round(intensity * 255);
		for (int x = 0; x < imageIn.getWidth(); ++x) {
			for (int y = 0; y < imageIn.getHeight(); ++y) {
				int n = random.nextInt(2 * range + 1) - range;
				imageIn.setPixelColor(x, y,
						imageIn.getRComponent(x, y) + n,
						imageIn.getGComponent(x, y) + n,
						imageIn.getBComponent(x, y) + n);
			}
		}
		return imageIn;
	}
}
