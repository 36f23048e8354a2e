/*
 * Turns the list's first header into a picture that stretches while the user drags down at the top
 * and springs back on release. Touches run through onTouchEvent, which tracks a pull from startY
 * and resizes the header. Scrolling runs through this view's own scroll callbacks, which forward
 * to any caller's listener, request more rows at the end, and hide or show the bottom bar given to
 * SetData. headerHeight is the resting height that both the pull and the spring-back return to.
 */
package com.mp.fanpian.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose first header is a picture. Dragging down while the list is at its top makes
 * the picture taller (it is centre-cropped, so it zooms); letting go springs it back. Reaching
 * the last row calls onLoadMore(). SetData writes the title and count over the picture and hands
 * over a bottom bar that hides while the list moves on and shows again when it moves back.
 */
public class PullToZoomListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnRefreshLoadingMoreListener {
		void onLoadMore();
	}

	private final FrameLayout headerContainer;
	private final ImageView headerImage;
	private final TextView nameText;
	private final TextView countText;
	private int headerHeight;
	/**
	 * The Y of the touch where a pull began, or -1 when no pull is being tracked.
	 */
	private float startY = -1;
	private ValueAnimator springBack;

	private OnRefreshLoadingMoreListener listener;
	private OnScrollListener scrollListener;
	/**
	 * The item count at the last load request from onScroll, so reaching the end fires only once
	 * per list size.
	 */
	private int lastLoadTotal = -1;
	private View bottomLayout;
	/**
	 * First visible position and its top offset at the last noticeable move; onScroll compares
	 * against them to decide the bar's visibility.
	 */
	private int lastFirst, lastTop;

	public PullToZoomListView(Context context) {
		this(context, null);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PullToZoomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The default resting height is 16:9 of the screen width; a 1080 px wide screen gives 1080
		// * 9 / 16 = 607 px.
		headerHeight = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
		headerContainer = new FrameLayout(context);
		headerImage = new ImageView(context);
		headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		headerContainer.addView(headerImage, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		nameText = new TextView(context);
		nameText.setTextColor(Color.WHITE);
		nameText.setTextSize(20);
		nameText.setGravity(Gravity.CENTER);
		countText = new TextView(context);
		countText.setTextColor(Color.WHITE);
		countText.setTextSize(13);
		countText.setGravity(Gravity.CENTER);
		texts.addView(nameText);
		texts.addView(countText);
		headerContainer.addView(texts, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		// Added as the first header and marked not selectable, so tapping the picture produces no
		// item click.
		addHeaderView(headerContainer, null, false);
		// Registered through super so this view always receives the callbacks; the override below
		// only stores a caller's listener.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		this.listener = listener;
	}

	/** The zooming picture at the top. */
	public ImageView getHeaderView() {
		return headerImage;
	}

	public FrameLayout getHeaderContainer() {
		return headerContainer;
	}

	/** Sets the picture's resting size; the width is taken by the list, the height is kept. */
	public void setHeaderViewSize(int width, int height) {
		headerHeight = height;
		setHeaderHeight(height);
	}

	/** Writes the name and participant count over the picture; the bar hides while scrolling on. */
	public void SetData(String name, String threadnum, View bottomLayout) {
		nameText.setText(name);
		countText.setText("已有" + threadnum + "人参与");
		this.bottomLayout = bottomLayout;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
		params.height = height;
		headerContainer.setLayoutParams(params);
	}

	private boolean atTop() {
		// At the top only when the header row is first and its top edge is not scrolled above the
		// list.
		return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (springBack != null) {
				springBack.cancel();
			}
			// A pull can only start from a touch that lands while the list is at its top.
			startY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began lower in the list can start a pull once it scrolls back to the
			// top, measured from where that happened.
			if (startY < 0 && atTop()) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				// Half the finger distance, so a 300 px drag makes the header 150 px taller.
				int extra = (int) ((ev.getY() - startY) / 2);
				if (extra > 0) {
					// The cancel is sent only on the first stretching move, while the header is
					// still at its resting height.
					if (headerContainer.getLayoutParams().height == headerHeight) {
						// The list's own handling of this touch (a row tap or long press) ends here.
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					setHeaderHeight(headerHeight + extra);
					// Returning without calling super keeps the list from scrolling while the
					// header stretches.
					return true;
				}
				// Dragging back above the start point puts the header back at rest and lets the
				// list scroll normally again.
				if (headerContainer.getLayoutParams().height != headerHeight) {
					setHeaderHeight(headerHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			int current = headerContainer.getLayoutParams().height;
			if (current > headerHeight) {
				// Animates from the stretched height back to rest over 200 ms; the next
				// ACTION_DOWN cancels it so a new pull does not fight the animation.
				springBack = ValueAnimator.ofInt(current, headerHeight);
				springBack.setDuration(200);
				springBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						setHeaderHeight((Integer) animation.getAnimatedValue());
					}
				});
				springBack.start();
				// The release is consumed, so the list does not treat the end of a pull as a
				// click.
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The caller's listener is stored, not installed, so the load-more and bar logic keep
		// running; both callbacks forward to it first.
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
		// When scrolling settles with at least one real row and the last item visible, another
		// page is requested.
		if (scrollState == SCROLL_STATE_IDLE && listener != null
				&& getCount() - getHeaderViewsCount() - getFooterViewsCount() > 0
				&& getLastVisiblePosition() >= getCount() - 1) {
			listener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		// Fires once per distinct item count; after rows are appended the count grows and a new
		// request becomes possible. The call is posted so the listener runs after this scroll
		// callback.
		if (listener != null && rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount != lastLoadTotal) {
			lastLoadTotal = totalItemCount;
			post(new Runnable() {
				@Override
				public void run() {
					listener.onLoadMore();
				}
			});
		}
		if (bottomLayout != null && getChildCount() > 0) {
			int top = getChildAt(0).getTop();
			// A later first row, or the same row moved up by more than 10 px, means the list moved
			// on and hides the bar; the opposite shows it.
			if (firstVisibleItem > lastFirst || (firstVisibleItem == lastFirst && top < lastTop - 10)) {
				bottomLayout.setVisibility(View.GONE);
			} else if (firstVisibleItem < lastFirst
					|| (firstVisibleItem == lastFirst && top > lastTop + 10)) {
				bottomLayout.setVisibility(View.VISIBLE);
			}
			// The reference moves only on a row change or a shift over 10 px, so slow scrolling
			// adds up: tops of 0, -6, then -12 hide the bar at -12.
			if (firstVisibleItem != lastFirst || Math.abs(top - lastTop) > 10) {
				lastFirst = firstVisibleItem;
				lastTop = top;
			}
		}
	}
}
