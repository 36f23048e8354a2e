package com.mp.fanpian.scroll;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a VerticalViewPager. instantiateItem adds the page for a position to the
 * container and returns a key for it (often the page view itself); isViewFromObject tells which
 * view belongs to which key; destroyItem removes a page the pager no longer keeps.
 */
public abstract class PagerAdapter {
	/** getItemPosition: the page stays where it is. */
	public static final int POSITION_UNCHANGED = -1;
	/** getItemPosition: the page is gone and is destroyed on the next change. */
	public static final int POSITION_NONE = -2;

	private final DataSetObservable observable = new DataSetObservable();

	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);

	/** Asked for each kept page when the data changes; by default every page stays. */
	public int getItemPosition(Object object) {
		return POSITION_UNCHANGED;
	}

	/** Tells the pager that the count or the pages changed. */
	public void notifyDataSetChanged() {
		observable.notifyChanged();
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
