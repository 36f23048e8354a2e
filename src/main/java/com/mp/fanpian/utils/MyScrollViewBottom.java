package com.mp.fanpian.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll position change to its listener, so a screen can, for
 * example, hide its bottom bar while the content moves or notice the end of the page.
 */
public class MyScrollViewBottom extends ScrollView {
	private MyScrollViewBottomListener scrollViewListener;

	public MyScrollViewBottom(Context context) {
		super(context);
	}

	public MyScrollViewBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollViewBottom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(MyScrollViewBottomListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
