/*
 * Adapts a list of movie maps to a ListView in which each visible row shows up to three movies
 * side by side. Only positions that are multiples of three draw content: such a row binds items
 * position, position+1 and position+2 into three slots, and every other position hides its outer
 * layout, so getCount still equals the list size. Each slot shows a poster loaded through
 * ImageLoader, the subject, the raw average score and a star bar set to half that score. Tapping a
 * slot opens DetailMain with that item's tid.
 */
package com.mp.fanpian.see;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MovieKuAdapter extends BaseAdapter {
	private LayoutInflater mInflater; // 获得LayoutInflater对象
	/**
	 * Every entry is read by the keys image, subject, itemratingaverage and tid, and each value
	 * has toString called on it, so all four must be present and non-null in each map that gets
	 * bound.
	 */
	public List<Map<String, Object>> mList; // 声明列表实体
	private Context context;

	public MovieKuAdapter(Context context, List<Map<String, Object>> data) {
		// 获得LayoutInflater对象
		mInflater = LayoutInflater.from(context);
		this.context = context;
		// A given list is kept by reference, even when empty, so later changes to it show after
		// notifyDataSetChanged. Null input gets a fresh list, so getCount never sees
		// null.
		if (data != null) {
			mList = data;
		} else {
			mList = new ArrayList<Map<String, Object>>();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	// 返回当前对象
	public Object getItem(int position) {
		return mList.get(position);
	}

	// 返回当前对象的ID
	public long getItemId(int position) {
		return position;
	}

	// 渲染列表项
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Row views are recycled: a view is inflated only when none is passed in, and its child
		// views are cached in a ViewHolder through setTag, so later binds skip the findViewById
		// lookups.
		ViewHolder holder;
		if (convertView == null) { // 判断列表项是否为空
			holder = new ViewHolder();
			// 获得列表项布局文件
			convertView = mInflater.inflate(R.layout.movie_ku_item, null);

			holder.mki_out_layout = (LinearLayout) convertView
					.findViewById(R.id.mki_out_layout);
			holder.mki_layout1 = (LinearLayout) convertView
					.findViewById(R.id.mki_layout1);
			holder.mki_layout2 = (LinearLayout) convertView
					.findViewById(R.id.mki_layout2);
			holder.mki_layout3 = (LinearLayout) convertView
					.findViewById(R.id.mki_layout3);

			holder.mki_image1 = (ImageView) convertView.findViewById(R.id.mki_image1);
			holder.mki_image2 = (ImageView) convertView.findViewById(R.id.mki_image2);
			holder.mki_image3 = (ImageView) convertView.findViewById(R.id.mki_image3);
			
			holder.mki_text1 = (TextView) convertView
					.findViewById(R.id.mki_text1);
			holder.mki_score1 = (TextView) convertView
					.findViewById(R.id.mki_score1);
			holder.mki_text2 = (TextView) convertView
					.findViewById(R.id.mki_text2);
			holder.mki_score2 = (TextView) convertView
					.findViewById(R.id.mki_score2);
			holder.mki_text3 = (TextView) convertView
					.findViewById(R.id.mki_text3);
			holder.mki_score3 = (TextView) convertView
					.findViewById(R.id.mki_score3);

			holder.mki_star1 = (RatingBar) convertView
					.findViewById(R.id.mki_star1);
			holder.mki_star2 = (RatingBar) convertView
					.findViewById(R.id.mki_star2);
			holder.mki_star3 = (RatingBar) convertView
					.findViewById(R.id.mki_star3);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//3的倍数时 显示一行三个条目
		if (position % 3 == 0) {

			// Visibility is set again on each bind because a recycled view may come from a hidden
			// position or from a short last row where these layouts were set to GONE.
			holder.mki_out_layout.setVisibility(View.VISIBLE);
			holder.mki_layout1.setVisibility(View.VISIBLE);
			
			// The placeholder goes in before the load starts, so a recycled view does not keep
			// showing the previous row's poster until the new one arrives.
			holder.mki_image1.setImageResource(R.drawable.empty_photo);
			ImageLoader.getInstance().loadImage(mList.get(position).get("image").toString(), holder.mki_image1, true);
			
			holder.mki_text1.setText(mList.get(position).get("subject")
					.toString());
			holder.mki_score1.setText(mList.get(position)
					.get("itemratingaverage").toString());
			
			// The star bar gets half the score, e.g. "8.4" gives 4.2 stars; an empty score sets 0
			// instead, so Float.parseFloat is never given an empty string.
			if(!mList.get(position)
					.get("itemratingaverage").toString().equals("")){
				float src1 = Float.parseFloat(mList.get(position)
						.get("itemratingaverage").toString());
				holder.mki_star1.setRating(src1 / 2);
			}else{
				holder.mki_star1.setRating((float) 0);
			}
			
			// position is final and captured by the listener, and the tid is read from mList when
			// the slot is tapped, not when it is bound.
			holder.mki_layout1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DetailMain.class);
					intent.putExtra("tid",
							mList.get(position).get("tid").toString());
					context.startActivity(intent);
				}
			});
			
			// The second slot is shown only if a next item exists; e.g. with 4 items at position
			// 3, 4 < 4 is false, so slot two is hidden.
			if ((position + 1) < mList.size()) {
				holder.mki_layout2.setVisibility(View.VISIBLE);
				
				holder.mki_image2.setImageResource(R.drawable.empty_photo);
				ImageLoader.getInstance().loadImage(mList.get(position+1).get("image").toString(), holder.mki_image2, true);
				
				holder.mki_text2
						.setText(mList.get(position + 1).get("subject")
								.toString());
				holder.mki_score2.setText(mList.get(position + 1).get(
						"itemratingaverage").toString());
				
				
				if(!mList.get(position + 1)
						.get("itemratingaverage").toString().equals("")){
					float src2 = Float.parseFloat(mList.get(position + 1).get(
							"itemratingaverage").toString());
					holder.mki_star2.setRating(src2 / 2);
				}else{
					holder.mki_star2.setRating((float) 0);
				}
			
				holder.mki_layout2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, DetailMain.class);
						intent.putExtra("tid", mList.get(position + 1)
								.get("tid").toString());
						context.startActivity(intent);
					}
				});
				
			} else {
				holder.mki_layout2.setVisibility(View.GONE);
			}
			// The same check two items ahead: with 5 items at position 3, 5 < 5 is false, so slot
			// three is hidden while slot two shows item 4.
			if ((position + 2) < mList.size()) {
				holder.mki_layout3.setVisibility(View.VISIBLE);
				
				holder.mki_image3.setImageResource(R.drawable.empty_photo);
				ImageLoader.getInstance().loadImage(mList.get(position+2).get("image").toString(), holder.mki_image3, true);
				
				holder.mki_text3
						.setText(mList.get(position + 2).get("subject")
								.toString());
				holder.mki_score3.setText(mList.get(position + 2).get(
						"itemratingaverage").toString());
			
				
				if(!mList.get(position + 2)
						.get("itemratingaverage").toString().equals("")){
					float src3 = Float.parseFloat(mList.get(position + 2).get(
							"itemratingaverage").toString());
					holder.mki_star3.setRating(src3 / 2);
				}else{
					holder.mki_star3.setRating((float) 0);
				}
				
				holder.mki_layout3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, DetailMain.class);
						intent.putExtra("tid", mList.get(position + 2)
								.get("tid").toString());
						context.startActivity(intent);
					}
				});
			} else {
				holder.mki_layout3.setVisibility(View.GONE);
			}

		} else {
			// Positions not divisible by three draw nothing of their own, because the row before
			// them has already shown their items.
			holder.mki_out_layout.setVisibility(View.GONE);
		}

		return convertView;
	}

	// 列表项视图的持有类
	public final class ViewHolder {
		LinearLayout mki_out_layout;
		LinearLayout mki_layout1;
		LinearLayout mki_layout2;
		LinearLayout mki_layout3;
		
		ImageView mki_image1;
		ImageView mki_image2;
		ImageView mki_image3;
		
		TextView mki_text1;
		TextView mki_text2;
		TextView mki_text3;
		TextView mki_score1;
		TextView mki_score2;
		TextView mki_score3;
		RatingBar mki_star1;
		RatingBar mki_star2;
		RatingBar mki_star3;
	}
}
