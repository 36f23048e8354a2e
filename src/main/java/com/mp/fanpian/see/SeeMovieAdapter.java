/*
 * Turns the shared list of maps into single-line rows of the platform's simple list item. A
 * recycled row view is reused, and only its text is set again.
 */
package com.mp.fanpian.see;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The rows of SeeMovie: one line per row, its "subject" (or "title"). SeeMovie swaps and
 * appends to mList directly before calling notifyDataSetChanged.
 */
public class SeeMovieAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The list is shared with the caller rather than copied, and getCount reads its size each
	 * time, so changes show after notifyDataSetChanged.
	 */
	public List<Map<String, Object>> mList;

	public SeeMovieAdapter(Context context, List<Map<String, Object>> pList) {
		mInflater = LayoutInflater.from(context);
		mList = pList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		Map<String, Object> map = mList.get(position);
		// "subject" wins whenever the key exists, even if its value is null; such a row shows an
		// empty line rather than the title.
		Object text = map.containsKey("subject") ? map.get("subject") : map.get("title");
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text == null ? "" : text.toString());
		return convertView;
	}
}
