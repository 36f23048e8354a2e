/*
 * Adapter for an expandable list whose group labels and child strings come from a SelectCity
 * activity's getGroupArray and getChildArray, read again on every call. Group rows show the label
 * with a down or right arrow depending on expanded state, and child rows show one string. Each row
 * view is inflated fresh without using convertView, and ids are just positions.
 */
package com.mp.fanpian.see;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter{
	private SelectCity expandable;


	public ExpandableAdapter(SelectCity expandable) {
		this.expandable = expandable;

	}

	@Override
	public int getGroupCount() {
		return expandable.getGroupArray().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no matching child list reports zero children instead of throwing; for
		// example, 5 groups and 3 child lists give groups 3 and 4 no children.
		return groupPosition < expandable.getChildArray().size() ?
				((List) expandable.getChildArray().get(groupPosition)).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return expandable.getGroupArray().get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The raw child list is cast, and getChildView reads each element as a String.
		return ((List) expandable.getChildArray().get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = expandable.getLayoutInflater().inflate(R.layout.group, null);
		expandable.getGroupArray().get(groupPosition).toString();
		TextView tv = (TextView)view.findViewById(R.id.groupLabel);
		ImageView iv = (ImageView)view.findViewById(R.id.groupiv);
		String label= expandable.getGroupArray().get(groupPosition);
		tv.setText(label);
		if(isExpanded){
			iv.setImageDrawable(expandable.getResources().getDrawable(R.drawable.icon_down1));
		}else{

			iv.setImageDrawable(expandable.getResources().getDrawable(R.drawable.icon_right1));
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = expandable.getLayoutInflater().inflate(R.layout.group_child, null);
		TextView tv = (TextView)view.findViewById(R.id.childLabel);
		String label= (String) ((List) expandable.getChildArray().get(groupPosition)).get(childPosition);
		tv.setText(label);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Builds a TextView 64 pixels high with 36 pixels of left padding and the label left-aligned
	 * and vertically centred.
	 */
	public TextView getGenericView(String label) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64);
		TextView textView = new TextView(expandable);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setPadding(36, 0, 0, 0);
		textView.setText(label);
		return textView;
	}
}
