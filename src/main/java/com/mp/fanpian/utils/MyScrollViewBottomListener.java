package com.mp.fanpian.utils;

/**
 * Told by MyScrollViewBottom each time it scrolls.
 */
public interface MyScrollViewBottomListener {
	void onScrollChanged(MyScrollViewBottom scrollView, int x, int y, int oldx, int oldy);
}
