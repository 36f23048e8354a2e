package com.mp.fanpian.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A load-more list without a refresh header or built-in footer. setOnRefreshListener and
 * onRefreshComplete are kept for its callers; its listener has only onLoadMore().
 */
public class DragListViewNoRefresh extends DragListBase {
	public interface OnRefreshLoadingMoreListener {
		void onLoadMore();
	}

	private OnRefreshLoadingMoreListener listener;

	public DragListViewNoRefresh(Context context) {
		this(context, null);
	}

	public DragListViewNoRefresh(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DragListViewNoRefresh(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, false, false);
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		this.listener = listener;
	}

	@Override
	boolean hasListener() {
		return listener != null;
	}

	@Override
	void fireRefresh() {
		// This list has no refresh header, so there is nothing to call.
	}

	@Override
	void fireLoadMore() {
		listener.onLoadMore();
	}
}
