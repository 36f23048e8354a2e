/*
 * Binds the collection entries from SalonPast into a two-column grid built from list rows. Each
 * even position renders its own entry and the next one in a single row layout, while odd positions
 * produce a hidden row. Row views are recycled through a ViewHolder tag, and the two cover images
 * are sized once per inflated row from the screen width. Tapping a cover opens SalonDetail with
 * that entry's ctid. mList is public so the activity can swap it or append to it before calling
 * notifyDataSetChanged.
 */
package com.mp.fanpian.salon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SalonPastAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Public and replaced or extended directly by SalonPast; every entry needs name, threadnum,
	 * icon and ctid values, since getView calls toString on each.
	 */
	public List<Map<String, Object>> mList;
	private ImageLoader imageLoader;

	public SalonPastAdapter(Context context, List<Map<String, Object>> pList) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		// An empty or null list is not kept; a fresh list is used instead, so the caller's empty
		// list and mList are then different objects.
		if (pList != null && pList.size() > 0) {
			mList = pList;
		} else
			mList = new ArrayList<Map<String, Object>>();
	}

	@Override
	public int getCount() {
		// Counts entries, not visual rows: a list of 5 gives 5 positions, of which only positions
		// 0, 2 and 4 are visible.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.salon_past_item, null);
			holder.salon_past_item_layout = (LinearLayout) convertView
					.findViewById(R.id.salon_past_item_layout);
			holder.salon_past_item_image1 = (ImageView) convertView
					.findViewById(R.id.salon_past_item_image1);
			holder.salon_past_item_image2 = (ImageView) convertView
					.findViewById(R.id.salon_past_item_image2);
			holder.salon_past_item_r1 = (RelativeLayout) convertView
					.findViewById(R.id.salon_past_item_r1);
			holder.salon_past_item_r2 = (RelativeLayout) convertView
					.findViewById(R.id.salon_past_item_r2);
			holder.salon_past_item_message1 = (TextView) convertView
					.findViewById(R.id.salon_past_item_message1);
			holder.salon_past_item_message2 = (TextView) convertView
					.findViewById(R.id.salon_past_item_message2);
			holder.salon_past_item_text1 = (TextView) convertView
					.findViewById(R.id.salon_past_item_text1);
			holder.salon_past_item_text2 = (TextView) convertView
					.findViewById(R.id.salon_past_item_text2);
			holder.salon_past_item_personimage1 = (ImageView) convertView
					.findViewById(R.id.salon_past_item_personimage1);
			holder.salon_past_item_personimage2 = (ImageView) convertView
					.findViewById(R.id.salon_past_item_personimage2);

			// Reading the display metrics needs the context to be an Activity; the cast throws
			// otherwise.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int screenWidth = dm.widthPixels;
			ViewGroup.LayoutParams params = holder.salon_past_item_image1
					.getLayoutParams();
			// Each cover is (screenWidth - 40) / 2 pixels tall, e.g. 520 on a 1080-pixel-wide
			// screen; it is set only when a row is inflated, and recycled rows keep it.
			params.height = (screenWidth - 40) / 2;
			params = holder.salon_past_item_image2.getLayoutParams();
			params.height = (screenWidth - 40) / 2;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// each even row shows two entries side by side; odd rows are hidden
		if (position % 2 == 0) {
			holder.salon_past_item_layout.setVisibility(View.VISIBLE);
			// The placeholder is set first so a recycled row does not keep the previous entry's
			// cover until loadImage sets the new one.
			holder.salon_past_item_image1.setImageResource(R.drawable.empty_photo);
			holder.salon_past_item_text1.setText(Html.fromHtml(mList.get(
					position).get("name").toString()));
			holder.salon_past_item_message1.setText(Html.fromHtml(mList.get(
					position).get("threadnum").toString()));
			imageLoader
					.loadImage(mList.get(position).get("icon").toString(),
							holder.salon_past_item_image1, true);
			holder.salon_past_item_image1
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// position is captured as final, so the click opens the entry this row
							// was bound to.
							Intent intent = new Intent(context,
									SalonDetail.class);
							intent.putExtra("ctid", mList.get(position)
									.get("ctid").toString());
							context.startActivity(intent);
						}
					});
			// The right cell is filled only if a next entry exists: with 5 entries, the row at
			// position 4 has none, so its texts are cleared, its person image is hidden and its
			// cover is set to alpha0.
			if ((position + 1) < mList.size()) {
				holder.salon_past_item_personimage2.setVisibility(View.VISIBLE);
				holder.salon_past_item_image2.setImageResource(R.drawable.empty_photo);
				holder.salon_past_item_text2.setText(Html.fromHtml(mList.get(
						position + 1).get("name").toString()));
				holder.salon_past_item_message2.setText(Html.fromHtml(mList
						.get(position + 1).get("threadnum").toString()));
				imageLoader.loadImage(
						mList.get(position + 1).get("icon").toString(),
						holder.salon_past_item_image2, true);
				holder.salon_past_item_image2
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(context,
										SalonDetail.class);
								intent.putExtra("ctid", mList.get(position + 1)
										.get("ctid").toString());
								context.startActivity(intent);
							}
						});
			} else {
				holder.salon_past_item_message2.setText("");
				holder.salon_past_item_text2.setText("");
				holder.salon_past_item_personimage2.setVisibility(View.GONE);
				holder.salon_past_item_image2.setImageResource(R.drawable.alpha0);
				// A no-op listener replaces any listener a recycled row may still carry from an
				// earlier right-hand entry.
				holder.salon_past_item_image2
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

							}
						});
			}
			if (position == mList.size()) {
				holder.salon_past_item_personimage2.setVisibility(View.GONE);
				holder.salon_past_item_message2.setText("");
				holder.salon_past_item_text2.setText("");
				holder.salon_past_item_image2.setImageResource(R.drawable.alpha0);
				holder.salon_past_item_image2
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

							}
						});
			}
		} else {
			// Odd positions were already drawn as the right cell of the previous row, so their own
			// row is hidden.
			holder.salon_past_item_layout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds a row's child views, found once on inflate and reused through the view tag.
	 */
	public final class ViewHolder {
		public LinearLayout salon_past_item_layout;
		public ImageView salon_past_item_image1, salon_past_item_image2,
				salon_past_item_personimage1, salon_past_item_personimage2;
		public TextView salon_past_item_text1, salon_past_item_text2,
				salon_past_item_message1, salon_past_item_message2;
		public RelativeLayout salon_past_item_r1, salon_past_item_r2;
	}
}
