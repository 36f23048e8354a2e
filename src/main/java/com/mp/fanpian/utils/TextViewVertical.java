package com.mp.fanpian.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws its text vertically: characters run top to bottom, columns run right to left. A line
 * break starts a new column, and so does a column that would run past the view's height. The
 * text size is in pixels; each character takes 1.2 times the size, so for size 15 a column of n
 * characters needs n × 18 pixels.
 */
public class TextViewVertical extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";

	public TextViewVertical(Context context) {
		this(context, null);
	}

	public TextViewVertical(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextViewVertical(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(Color.BLACK);
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		requestLayout();
		invalidate();
	}

	public String getText() {
		return text;
	}

	/** The size in pixels. */
	public void setTextSize(float size) {
		paint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	private float step() {
		return paint.getTextSize() * 1.2f;
	}

	/** Characters that fit in one column of the given height (at least one). */
	private int perColumn(int height) {
		return Math.max(1, (int) (height / step()));
	}

	private int columns(int perColumn) {
		int columns = 0;
		for (String line : text.split("\n", -1)) {
			columns += Math.max(1, (line.length() + perColumn - 1) / perColumn);
		}
		return columns;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int longest = 0;
		for (String line : text.split("\n", -1)) {
			longest = Math.max(longest, line.length());
		}
		int height = resolveSize(getPaddingTop() + getPaddingBottom() + (int) Math.ceil(longest * step()),
				heightMeasureSpec);
		int columns = columns(perColumn(height - getPaddingTop() - getPaddingBottom()));
		int width = resolveSize(getPaddingLeft() + getPaddingRight() + (int) Math.ceil(columns * step()),
				widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = step();
		int perColumn = perColumn(getHeight() - getPaddingTop() - getPaddingBottom());
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The baseline that centres a character in its step-high cell.
		float baseline = (step - fm.ascent - fm.descent) / 2;
		float x = getWidth() - getPaddingRight() - step / 2;
		int row = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				x -= step;
				row = 0;
				continue;
			}
			if (row == perColumn) {
				x -= step;
				row = 0;
			}
			canvas.drawText(String.valueOf(c), x, getPaddingTop() + row * step + baseline, paint);
			row++;
		}
	}
}
