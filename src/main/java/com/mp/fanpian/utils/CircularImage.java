/*
 * Draws the picture into an offscreen layer, then paints an inverse-filled circle with DST_OUT,
 * which erases every layer pixel outside the circle. restoreToCount then composites what is left
 * onto the canvas, so only this view's own pixels are cut.
 */
package com.mp.fanpian.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn as a circle: the picture is drawn as usual, then everything outside the
 * largest centred circle is cut away.
 */
public class CircularImage extends ImageView {
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mask = new Path();
	private final RectF bounds = new RectF();

	public CircularImage(Context context) {
		this(context, null);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// DST_OUT removes whatever is already drawn wherever this paint draws.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// The inverse fill makes the path cover everything outside the circle rather than its
		// inside.
		mask.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		bounds.set(0, 0, w, h);
		int saved = canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		mask.reset();
		// For a 200x120 view the circle has its centre at (100, 60) and radius 60, so the corners
		// and side strips are erased.
		mask.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.drawPath(mask, maskPaint);
		canvas.restoreToCount(saved);
	}
}
