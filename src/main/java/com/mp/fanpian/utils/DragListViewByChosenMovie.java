package com.mp.fanpian.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chosen-movie list: pull-to-refresh and load-more with a built-in footer. Its OnRefreshLoadingMoreListener is DragListViewNoFooter's.
 */
public class DragListViewByChosenMovie extends DragListViewNoFooter {
	public DragListViewByChosenMovie(Context context) {
		this(context, null);
	}

	public DragListViewByChosenMovie(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DragListViewByChosenMovie(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, true, true);
	}
}
