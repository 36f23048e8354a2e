package com.mp.fanpian.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A pull-to-refresh and load-more list with a built-in footer that shows the load-more state.
 * The screens that share its layout (showing) may take it as a DragListViewNoFooter too. Its OnRefreshLoadingMoreListener is DragListViewNoFooter's.
 */
public class DragListView extends DragListViewNoFooter {
	public DragListView(Context context) {
		this(context, null);
	}

	public DragListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, true, true);
	}
}
