package com.mp.fanpian.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The second list of the user page. Its listener methods carry a 2 so one screen can listen to
 * both lists.
 */
public class DragListViewByMyPage2 extends DragListBase {
	public interface OnRefreshLoadingMoreListener {
		void onRefresh2();

		void onLoadMore2();
	}

	private OnRefreshLoadingMoreListener listener;

	public DragListViewByMyPage2(Context context) {
		this(context, null);
	}

	public DragListViewByMyPage2(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DragListViewByMyPage2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, true, true);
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
		listener.onRefresh2();
	}

	@Override
	void fireLoadMore() {
		listener.onLoadMore2();
	}
}
