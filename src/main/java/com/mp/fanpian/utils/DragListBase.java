package com.mp.fanpian.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The shared part of the DragListView family: a ListView with an optional pull-to-refresh header
 * and load-more at the bottom. A downward drag while the list is at its top reveals the header;
 * letting go once it is fully shown starts a refresh, which onRefreshComplete() ends. When the
 * last row becomes visible a load-more starts, unless one is running or the list was told there
 * is no more; onLoadMoreComplete(noMore) ends it. Header and footer are built in code. Each
 * public subclass names its own listener type and forwards to it.
 */
abstract class DragListBase extends ListView implements AbsListView.OnScrollListener {
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/** The finger moves this many pixels for each pixel the header opens. */
	private static final float RATIO = 2f;

	private LinearLayout header;
	private TextView headerText;
	private int headerHeight;
	private int state = DONE;
	private boolean tracking;
	private float startY;

	private LinearLayout footer;
	private TextView footerText;

	private boolean loading;
	private boolean noMore;
	private OnScrollListener scrollListener;

	DragListBase(Context context, AttributeSet attrs, int defStyle, boolean withHeader, boolean withFooter) {
		super(context, attrs, defStyle);
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		super.setOnScrollListener(this);
		if (withHeader) {
			addRefreshHeader(context);
		}
		if (withFooter) {
			footer = new LinearLayout(context);
			footerText = makeText(context);
			footerText.setText("加载更多");
			footerText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!loading && !noMore) {
						startLoadMore();
					}
				}
			});
			footer.addView(footerText,
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
			addFooterView(footer, null, false);
			updateFooter();
		}
	}

	/** True when a listener is set. */
	abstract boolean hasListener();

	abstract void fireRefresh();

	abstract void fireLoadMore();

	/** Adds the pull-to-refresh header after the headers added so far. */
	void addRefreshHeader(Context context) {
		if (header != null) {
			return;
		}
		header = new LinearLayout(context);
		headerText = makeText(context);
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		addHeaderView(header, null, false);
		showHeader(0);
	}

	private TextView makeText(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.GRAY);
		text.setTextSize(14);
		return text;
	}

	/** Opens the header by the given number of pixels (0 hides it) and shows the matching hint. */
	private void showHeader(int open) {
		header.setPadding(0, open - headerHeight, 0, 0);
		if (state == REFRESHING) {
			headerText.setText("正在刷新...");
		} else if (state == RELEASE) {
			headerText.setText("松开刷新");
		} else {
			headerText.setText("下拉刷新");
		}
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header != null && state != REFRESHING && hasListener()) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				tracking = atTop();
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!tracking && atTop()) {
					tracking = true;
					startY = ev.getY();
				}
				if (tracking) {
					int open = (int) ((ev.getY() - startY) / RATIO);
					if (open > 0) {
						if (state == DONE) {
							cancelListTouch(ev);
						}
						state = open >= headerHeight ? RELEASE : PULL;
						showHeader(open);
						return true;
					} else if (state != DONE) {
						state = DONE;
						showHeader(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				if (state == RELEASE) {
					state = REFRESHING;
					showHeader(headerHeight);
					fireRefresh();
					return true;
				} else if (state == PULL) {
					state = DONE;
					showHeader(0);
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** Ends the list's own handling of the touch (a pending row tap or long press) as a pull starts. */
	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/** Hides the refresh header again. */
	public void onRefreshComplete() {
		state = DONE;
		if (header != null) {
			showHeader(0);
		}
	}

	/**
	 * Ends a load-more. noMore true means the last page is loaded: no load-more starts again
	 * until false is passed.
	 */
	public void onLoadMoreComplete(boolean noMore) {
		this.noMore = noMore;
		loading = false;
		updateFooter();
	}

	private int dataCount() {
		ListAdapter adapter = getAdapter();
		return adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	private void startLoadMore() {
		loading = true;
		updateFooter();
		fireLoadMore();
	}

	private void updateFooter() {
		if (footer == null) {
			return;
		}
		footerText.setVisibility(dataCount() > 0 ? View.VISIBLE : View.GONE);
		footerText.setText(loading ? "正在加载..." : noMore ? "没有更多了" : "加载更多");
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (!loading && !noMore && state != REFRESHING && hasListener() && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount && dataCount() > 0) {
			// onScroll also runs during layout; the listener is called just after it.
			loading = true;
			post(new Runnable() {
				@Override
				public void run() {
					startLoadMore();
				}
			});
		}
		if (footer != null && footerText.getVisibility() != (dataCount() > 0 ? View.VISIBLE : View.GONE)) {
			post(new Runnable() {
				@Override
				public void run() {
					updateFooter();
				}
			});
		}
	}
}
