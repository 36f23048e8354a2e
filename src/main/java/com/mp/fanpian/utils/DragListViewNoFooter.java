/*
 * Connects DragListBase's refresh and load-more hooks to an OnRefreshLoadingMoreListener. The
 * public constructors give a refresh header and no base footer. The package constructor lets
 * same-package subclasses choose both.
 */
package com.mp.fanpian.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A pull-to-refresh and load-more list without a built-in footer (screens add their own footers).
 * Its siblings that share its listener extend it.
 */
public class DragListViewNoFooter extends DragListBase {
	public interface OnRefreshLoadingMoreListener {
		void onRefresh();

		void onLoadMore();
	}

	private OnRefreshLoadingMoreListener listener;

	public DragListViewNoFooter(Context context) {
		this(context, null);
	}

	public DragListViewNoFooter(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DragListViewNoFooter(Context context, AttributeSet attrs, int defStyle) {
		// true adds the refresh header; false leaves out the base footer.
		this(context, attrs, defStyle, true, false);
	}

	DragListViewNoFooter(Context context, AttributeSet attrs, int defStyle, boolean withHeader, boolean withFooter) {
		super(context, attrs, defStyle, withHeader, withFooter);
	}

	/**
	 * While this is null, hasListener is false, so the base starts no pull-to-refresh and no
	 * load-more on scroll.
	 */
	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		this.listener = listener;
	}

	@Override
	boolean hasListener() {
		return listener != null;
	}

	@Override
	void fireRefresh() {
		listener.onRefresh();
	}

	@Override
	void fireLoadMore() {
		listener.onLoadMore();
	}
}
