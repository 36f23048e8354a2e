package com.mp.fanpian.scroll;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages its adapter's views vertically, one full-size page at a time. Page n lies n page-heights
 * down; a vertical drag moves between the current page and its neighbours, and letting go (or a
 * fling) settles on one of them. The current page and the pages just above and below it are kept
 * instantiated, in the support library ViewPager's order: the current one is made first, then the
 * one above, then the pages above that range are destroyed, then the one below is made and the
 * pages below the range are destroyed.
 *
 * Like the support library's ViewPager, selecting a page (also by setCurrentItem, also the first
 * time) calls onPageSelected, scrolling calls onPageScrolled, and the scroll state goes
 * idle (0), dragging (1), settling (2). Also like it, an adapter set on a pager that has been laid
 * out makes the pages around page 0 at once, and until the next layout setCurrentItem only takes
 * the page and calls onPageSelected: that layout makes the pages around it.
 *
 * ScrollState: set true once the first page has been reached. From then on no page is made above
 * the highest page made so far, and the pager does not move above it.
 */
public class VerticalViewPager extends ViewGroup {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public boolean ScrollState = false;

	private static class Item {
		final Object object;
		final int position;

		Item(Object object, int position) {
			this.object = object;
			this.position = position;
		}
	}

	private final List<Item> items = new ArrayList<Item>();
	private PagerAdapter adapter;
	private OnPageChangeListener listener;
	private int curItem;
	private int lowestMade = Integer.MAX_VALUE;
	private int scrollState = SCROLL_STATE_IDLE;
	private boolean firstLayout = true;

	private final Scroller scroller;
	private final int touchSlop;
	private final int minFling;
	private VelocityTracker velocityTracker;
	private boolean dragging;
	private float downX, downY, lastY;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged();
		}
	};

	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(0, scroller.getCurrY());
				postDelayed(this, 16);
			} else {
				scrollTo(0, curItem * getHeight());
				setScrollState(SCROLL_STATE_IDLE);
			}
		}
	};

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity() * 4;
	}

	public void setAdapter(PagerAdapter adapter) {
		if (this.adapter != null) {
			// The old pages are dropped with the old adapter.
			this.adapter.unregisterDataSetObserver(observer);
			removeCallbacks(settle);
			scroller.abortAnimation();
			removeAllViews();
			items.clear();
			curItem = 0;
			lowestMade = Integer.MAX_VALUE;
			scrollTo(0, 0);
		}
		this.adapter = adapter;
		boolean wasFirstLayout = firstLayout;
		firstLayout = true;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			if (!wasFirstLayout) {
				populate();
			}
		}
		requestLayout();
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentItem() {
		return curItem;
	}

	/** Moves to the page, sliding there when the pager is already showing pages. */
	public void setCurrentItem(int item) {
		setCurrentItem(item, !items.isEmpty() && getHeight() > 0);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		setCurrentItemInternal(item, smoothScroll, false);
	}

	private int lowestAllowed() {
		return ScrollState && lowestMade != Integer.MAX_VALUE ? lowestMade : 0;
	}

	private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}
		if (!always && item == curItem && !items.isEmpty()) {
			return;
		}
		item = Math.max(lowestAllowed(), Math.min(item, adapter.getCount() - 1));
		boolean selected = item != curItem;
		curItem = item;
		if (firstLayout) {
			if (selected && listener != null) {
				listener.onPageSelected(item);
			}
			requestLayout();
			return;
		}
		populate();
		int destY = item * getHeight();
		if (smoothScroll && getHeight() > 0 && destY != getScrollY()) {
			removeCallbacks(settle);
			scroller.startScroll(0, getScrollY(), 0, destY - getScrollY(),
					Math.min(400, 150 + 250 * Math.abs(destY - getScrollY()) / getHeight()));
			setScrollState(SCROLL_STATE_SETTLING);
			if (selected && listener != null) {
				listener.onPageSelected(item);
			}
			post(settle);
		} else {
			if (selected && listener != null) {
				listener.onPageSelected(item);
			}
			removeCallbacks(settle);
			scroller.abortAnimation();
			scrollTo(0, destY);
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	private Item itemAt(int position) {
		for (Item ii : items) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	private void make(int position) {
		if (itemAt(position) == null) {
			items.add(new Item(adapter.instantiateItem(this, position), position));
			lowestMade = Math.min(lowestMade, position);
		}
	}

	private void destroyOutside(int low, int high) {
		for (Item ii : new ArrayList<Item>(items)) {
			if (ii.position < low || ii.position > high) {
				items.remove(ii);
				adapter.destroyItem(this, ii.position, ii.object);
			}
		}
	}

	/** Makes the current page and its neighbours, and destroys the rest. */
	private void populate() {
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 0) {
			return;
		}
		if (curItem >= count) {
			curItem = count - 1;
		}
		int low = Math.max(curItem - 1, lowestAllowed());
		int high = Math.min(curItem + 1, count - 1);
		make(curItem);
		if (curItem - 1 >= low) {
			make(curItem - 1);
		}
		destroyOutside(low, Integer.MAX_VALUE);
		if (curItem + 1 <= high) {
			make(curItem + 1);
		}
		destroyOutside(Integer.MIN_VALUE, high);
	}

	private void dataChanged() {
		for (Item ii : new ArrayList<Item>(items)) {
			if (adapter.getItemPosition(ii.object) == PagerAdapter.POSITION_NONE) {
				items.remove(ii);
				adapter.destroyItem(this, ii.position, ii.object);
			}
		}
		populate();
		requestLayout();
	}

	private Item infoForChild(View child) {
		for (Item ii : items) {
			if (adapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		populate();
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Item ii = infoForChild(child);
			int top = ii == null ? 0 : ii.position * height;
			child.layout(0, top, width, top + height);
		}
		if (!dragging && scrollState != SCROLL_STATE_SETTLING && getScrollY() != curItem * height) {
			scrollTo(0, curItem * height);
		}
		firstLayout = false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int height = getHeight();
		if (listener != null && height > 0) {
			int position = t / height;
			int offsetPixels = t - position * height;
			listener.onPageScrolled(position, offsetPixels / (float) height, offsetPixels);
		}
	}

	private void setScrollState(int state) {
		if (scrollState != state) {
			scrollState = state;
			if (listener != null) {
				listener.onPageScrollStateChanged(state);
			}
		}
	}

	private void startDragIfMoved(MotionEvent ev) {
		float dy = ev.getY() - downY;
		if (!dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
			dragging = true;
			lastY = ev.getY();
			setScrollState(SCROLL_STATE_DRAGGING);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void onDown(MotionEvent ev) {
		// The adapter's count may have grown without a notification: make the new neighbour now.
		populate();
		downX = ev.getX();
		downY = lastY = ev.getY();
		dragging = false;
		if (scrollState == SCROLL_STATE_SETTLING || scrollState == SCROLL_STATE_DRAGGING) {
			// A touch during settling catches the page where it is.
			removeCallbacks(settle);
			scroller.abortAnimation();
			dragging = true;
			setScrollState(SCROLL_STATE_DRAGGING);
		}
	}

	private void track(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				setCurrentItemInternal(curItem, true, true);
			}
			endTouch();
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		track(ev);
		int height = getHeight();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev);
			if (dragging && height > 0) {
				int minY = Math.max(curItem - 1, lowestAllowed()) * height;
				int maxY = Math.min(curItem + 1, adapter.getCount() - 1) * height;
				int y = (int) (getScrollY() + lastY - ev.getY());
				lastY = ev.getY();
				scrollTo(0, Math.max(minY, Math.min(maxY, y)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging && height > 0) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getYVelocity();
				int page = getScrollY() / height;
				float offset = (getScrollY() - page * height) / (float) height;
				int target;
				if (Math.abs(velocity) > minFling && Math.abs(ev.getY() - downY) > touchSlop) {
					target = velocity > 0 ? page : page + 1;
				} else {
					target = offset > 0.5f ? page + 1 : page;
				}
				setCurrentItemInternal(target, true, true);
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				setCurrentItemInternal(curItem, true, true);
			}
			endTouch();
			break;
		default:
			break;
		}
		return true;
	}
}
