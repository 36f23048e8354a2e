/*
 * Gives every pixel one fixed hue by converting RGB to HSL, overwriting h, converting back and
 * writing the result, keeping the other HSL values that RgbToHsl computes; the input image is
 * changed and returned.
 */
package com.mp.fanpian.imagefilter;

/**
 * hsl 色调饱和度光亮相关的处理
 */
public class HslModifyFilter implements IImageFilter
{
	private float HueFactor;
	public HslModifyFilter(float HueFactor)
	{
		// Clamps the hue to 0..359, so 400 becomes 359 and -5 becomes 0.
		this.HueFactor =Math.max(0, Math.min(359, HueFactor));	 //0~359
	}
	@Override
	public Image process(Image imageIn)
	{
		//图片处理
		int r;
		int g;
		int b;
		int color;

		// One HslColor object is refilled for every pixel.
		HslColor hsl = new HslColor(HueFactor,0,0);

		for (int x = 0; x< imageIn.getWidth(); ++x)
		{
			for(int y = 0; y < imageIn.getHeight(); ++y)
			{
				r = imageIn.getRComponent(x, y);
		        g = imageIn.getGComponent(x, y);
		        b = imageIn.getBComponent(x, y);

		        HslColor.RgbToHsl(r,g,b,hsl);

		        hsl.h = HueFactor;

		        color = HslColor.HslToRgb(hsl);

		        imageIn.setPixelColor(x,y, color);
			}
		}
		return imageIn;
	}
}
