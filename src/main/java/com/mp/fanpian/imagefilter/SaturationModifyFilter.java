package com.mp.fanpian.imagefilter;

/**
 * Scales every pixel's saturation: each component moves away from (factor above 1) or towards
 * (factor below 1) the pixel's grey value.
 */
public class SaturationModifyFilter implements IImageFilter {
	/** Above 1, so the picture comes out more vivid. */
	private final float factor = 1.8f;

	@Override
	public Image process(Image imageIn) {
		for (int x = 0; x < imageIn.getWidth(); ++x) {
			for (int y = 0; y < imageIn.getHeight(); ++y) {
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);
				float grey = r * 0.3f + g * 0.59f + b * 0.11f;
				imageIn.setPixelColor(x, y,
						Math.round(grey + (r - grey) * factor),
						Math.round(grey + (g - grey) * factor),
						Math.round(grey + (b - grey) * factor));
			}
		}
		return imageIn;
	}
}
