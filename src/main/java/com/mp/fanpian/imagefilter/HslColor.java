package com.mp.fanpian.imagefilter;

/**
 * A colour as hue (degrees, 0–360), saturation and lightness (both 0–1), with conversions from
 * and to 8-bit RGB.
 */
public class HslColor {
	public float h;
	public float s;
	public float l;

	public HslColor(float h, float s, float l) {
		this.h = h;
		this.s = s;
		this.l = l;
	}

	/** Stores the HSL form of (r, g, b), each 0–255, into out. */
	public static void RgbToHsl(int r, int g, int b, HslColor out) {
		float rf = r / 255f;
		float gf = g / 255f;
		float bf = b / 255f;
		float max = Math.max(rf, Math.max(gf, bf));
		float min = Math.min(rf, Math.min(gf, bf));
		float d = max - min;
		out.l = (max + min) / 2f;
		if (d == 0f) {
			// A grey has no hue; the hue is left at 0.
			out.h = 0f;
			out.s = 0f;
			return;
		}
		out.s = out.l > 0.5f ? d / (2f - max - min) : d / (max + min);
		float h;
		if (max == rf) {
			h = (gf - bf) / d;
			if (h < 0f) {
				h += 6f;
			}
		} else if (max == gf) {
			h = (bf - rf) / d + 2f;
		} else {
			h = (rf - gf) / d + 4f;
		}
		out.h = h * 60f;
	}

	/** The opaque packed colour (0xffRRGGBB) of hsl. */
	public static int HslToRgb(HslColor hsl) {
		float s = Math.max(0f, Math.min(1f, hsl.s));
		float l = Math.max(0f, Math.min(1f, hsl.l));
		float h = hsl.h % 360f;
		if (h < 0f) {
			h += 360f;
		}
		// chroma, the second-largest component and the offset that lifts all three to lightness l
		float c = (1f - Math.abs(2f * l - 1f)) * s;
		float hp = h / 60f;
		float x = c * (1f - Math.abs(hp % 2f - 1f));
		float m = l - c / 2f;
		float r;
		float g;
		float b;
		switch ((int) hp) {
		case 0: r = c; g = x; b = 0; break;
		case 1: r = x; g = c; b = 0; break;
		case 2: r = 0; g = c; b = x; break;
		case 3: r = 0; g = x; b = c; break;
		case 4: r = x; g = 0; b = c; break;
		default: r = c; g = 0; b = x; break;
		}
		int ri = Image.clamp(Math.round((r + m) * 255f));
		int gi = Image.clamp(Math.round((g + m) * 255f));
		int bi = Image.clamp(Math.round((b + m) * 255f));
		return 0xff000000 | (ri << 16) | (gi << 8) | bi;
	}
}
