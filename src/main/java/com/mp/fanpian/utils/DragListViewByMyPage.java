package com.mp.fanpian.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The first list of the user page: pull-to-refresh and load-more with a built-in footer. Its OnRefreshLoadingMoreListener is DragListViewNoFooter's.
 */
public class DragListViewByMyPage extends DragListViewNoFooter {
	public DragListViewByMyPage(Context context) {
		this(context, null);
	}

	public DragListViewByMyPage(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DragListViewByMyPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, true, true);
	}
}
