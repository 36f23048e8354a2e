package com.mp.fanpian.utils;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A GridView with header and footer views that span the full width. The grid's adapter is
 * wrapped: each header or footer takes a whole row (its first cell holds the view, sized to the
 * grid's width, and the other cells are empty placeholders of the same height), and the last row
 * of items is padded so footers start on a row of their own.
 */
public class GridViewWithHeaderAndFooter extends GridView {
	private final List<View> headers = new ArrayList<View>();
	private final List<View> footers = new ArrayList<View>();
	private WrapperAdapter wrapper;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View v) {
		headers.add(v);
		if (wrapper != null) {
			wrapper.notifyDataSetChanged();
		}
	}

	public void addFooterView(View v) {
		footers.add(v);
		if (wrapper != null) {
			wrapper.notifyDataSetChanged();
		}
	}

	public int getHeaderViewCount() {
		return headers.size();
	}

	public int getFooterViewCount() {
		return footers.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (wrapper != null) {
			wrapper.release();
		}
		wrapper = adapter == null ? null : new WrapperAdapter(adapter);
		super.setAdapter(wrapper);
	}

	/** The adapter given to setAdapter, without the header and footer rows. */
	public ListAdapter getWrappedAdapter() {
		return wrapper == null ? null : wrapper.inner;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int columns = getNumColumns();
		if (wrapper != null && columns > 0 && columns != wrapper.columns) {
			wrapper.columns = columns;
			wrapper.notifyDataSetChanged();
		}
	}

	private int rowWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/** Holds a header or footer; it measures to the grid's full width, not the column width. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = rowWidth();
			if (width <= 0) {
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** An empty cell as tall as another cell of its row. */
	private static class Placeholder extends View {
		View reference;

		Placeholder(Context context) {
			super(context);
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = reference == null ? 0 : reference.getMeasuredHeight();
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	private class WrapperAdapter implements ListAdapter {
		final ListAdapter inner;
		int columns = 1;
		private final DataSetObservable observable = new DataSetObservable();
		private View lastItemView;
		private final Map<View, FullWidthLayout> holders = new HashMap<View, FullWidthLayout>();
		private final DataSetObserver innerObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				observable.notifyInvalidated();
			}
		};

		WrapperAdapter(ListAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(innerObserver);
		}

		void release() {
			inner.unregisterDataSetObserver(innerObserver);
		}

		void notifyDataSetChanged() {
			observable.notifyChanged();
		}

		private int itemCells() {
			int n = inner.getCount();
			return footers.isEmpty() ? n : (n + columns - 1) / columns * columns;
		}

		@Override
		public int getCount() {
			return (headers.size() + footers.size()) * columns + itemCells();
		}

		/** The inner position of a cell, or -1 for a header, footer or padding cell. */
		private int innerPosition(int position) {
			int p = position - headers.size() * columns;
			return p >= 0 && p < inner.getCount() ? p : -1;
		}

		/** The header or footer whose row holds this cell, or null. */
		private View fixedView(int position) {
			int headerCells = headers.size() * columns;
			if (position < headerCells) {
				return headers.get(position / columns);
			}
			int p = position - headerCells - itemCells();
			return p >= 0 ? footers.get(p / columns) : null;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int p = innerPosition(position);
			return p >= 0 && inner.isEnabled(p);
		}

		@Override
		public Object getItem(int position) {
			int p = innerPosition(position);
			return p >= 0 ? inner.getItem(p) : null;
		}

		@Override
		public long getItemId(int position) {
			int p = innerPosition(position);
			return p >= 0 ? inner.getItemId(p) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			int p = innerPosition(position);
			// Header and footer rows are rebuilt each time, so they are not recycled.
			if (p < 0) {
				return fixedView(position) != null && position % columns == 0
						? ITEM_VIEW_TYPE_IGNORE : inner.getViewTypeCount();
			}
			return inner.getItemViewType(p);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int p = innerPosition(position);
			if (p >= 0) {
				lastItemView = inner.getView(p, convertView, parent);
				return lastItemView;
			}
			View fixed = fixedView(position);
			if (fixed != null && position % columns == 0) {
				FullWidthLayout holder = holders.get(fixed);
				if (holder == null || holder.getParent() != null) {
					holder = new FullWidthLayout(parent.getContext());
					holders.put(fixed, holder);
				}
				if (fixed.getParent() != holder) {
					if (fixed.getParent() instanceof ViewGroup) {
						((ViewGroup) fixed.getParent()).removeView(fixed);
					}
					holder.addView(fixed);
				}
				return holder;
			}
			Placeholder placeholder = convertView instanceof Placeholder
					? (Placeholder) convertView : new Placeholder(parent.getContext());
			// A header or footer row copies its first cell's height; the padding of the last
			// item row copies the item made just before it.
			placeholder.reference = fixed != null ? (View) fixed.getParent() : lastItemView;
			return placeholder;
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			observable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
		}
	}
}
