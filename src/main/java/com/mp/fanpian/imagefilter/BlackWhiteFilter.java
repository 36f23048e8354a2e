/*
 * Turns an image grey in place: each pixel's red, green and blue are set to 0.3R + 0.59G + 0.11B,
 * truncated to an int.
 */
package com.mp.fanpian.imagefilter;

/**
 * 黑白化处理
 */
public class BlackWhiteFilter implements IImageFilter
{
	@Override
	public Image process(Image imageIn)
	{
		//图片处理
		int r;
		int g;
		int b;
		int corfinal;
		for (int x = 0; x< imageIn.getWidth(); ++x)
		{
			for(int y = 0; y < imageIn.getHeight(); ++y)
			{
				r = imageIn.getRComponent(x, y);
			    g = imageIn.getGComponent(x, y);
			    b = imageIn.getBComponent(x, y);
			    corfinal = (int)(r * 0.3 +  g * 0.59 + b* 0.11);
			   imageIn.setPixelColor(x, y,corfinal,corfinal,corfinal);
			}
		}
		return imageIn;
	}
}
