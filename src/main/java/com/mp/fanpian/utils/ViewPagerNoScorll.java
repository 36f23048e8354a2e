package com.mp.fanpian.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that the finger cannot page: touches pass through to the pages, and only
 * setCurrentItem changes the page (as the tab bar does).
 */
public class ViewPagerNoScorll extends ViewPager {
	public ViewPagerNoScorll(Context context) {
		super(context);
	}

	public ViewPagerNoScorll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
