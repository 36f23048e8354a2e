package com.mp.fanpian.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The discover list: like DragListViewNoFooter, but the refresh header is added by
 * initDragListView, after the headers the screen added first. Its OnRefreshLoadingMoreListener is DragListViewNoFooter's.
 */
public class DragListViewNoFooterByIndexFind extends DragListViewNoFooter {
	public DragListViewNoFooterByIndexFind(Context context) {
		this(context, null);
	}

	public DragListViewNoFooterByIndexFind(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DragListViewNoFooterByIndexFind(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, false, false);
	}

	/** Adds the refresh header below the headers added so far. */
	public void initDragListView(Context context) {
		addRefreshHeader(context);
	}
}
