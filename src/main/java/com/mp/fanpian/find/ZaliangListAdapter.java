/*
 * Shows thread entries as rows of the yingping_list_item layout, with one row per map in mList,
 * and reuses inflated rows through a ViewHolder kept as each view's tag. Each row scales its image
 * to the screen width using the item's own width-to-height ratio. It shows the subject and intro
 * as HTML, along with the like and reply counts. Tapping the like icon updates the icon, the count
 * and the map's isliked and liketimes entries at once, then starts a DoLike task that sends a GET
 * request carrying the formhash passed to the constructor. Other taps open SalonComment or
 * FindWenzhang for the row's tid.
 */
package com.mp.fanpian.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.right.FindWenzhang;
import com.mp.fanpian.salon.SalonComment;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ZaliangListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private JSONParser jp;

	/**
	 * Screen size in pixels, read once in the constructor; only width is used, as the width of
	 * every row image.
	 */
	private int width = 0, height = 0;
	private CommonUtil commonUtil;
	/**
	 * Each map is read with toString on the keys width, height, image, subject, intro, liketimes,
	 * replies, isliked and tid, so every key must be present; like taps write isliked and
	 * liketimes back as strings.
	 */
	public List<Map<String, Object>> mList;
	private ImageLoader imageLoader;
	private Context context;
	/**
	 * Sent unchanged in every like or unlike request URL.
	 */
	private String formhash;

	/**
	 * The context is cast to Activity, so it must be one. A non-empty list is kept by reference,
	 * so the caller's later changes appear after notifyDataSetChanged. A null or empty list is
	 * swapped for a fresh ArrayList that the caller does not hold.
	 */
	public ZaliangListAdapter(Context context, List<Map<String, Object>> p_list,String formhash) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.formhash=formhash;
		commonUtil = new CommonUtil(context);
		jp = new JSONParser(context);
		imageLoader = ImageLoader.getInstance();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		if (p_list != null && p_list.size() > 0) {
			mList = p_list;
		} else {
			mList = new ArrayList<Map<String, Object>>();
		}
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.yingping_list_item, null);
			holder.yingping_list_item_like_layout = (LinearLayout) convertView
					.findViewById(R.id.yingping_list_item_like_layout);
			holder.yingping_list_item_comment_layout = (LinearLayout) convertView
					.findViewById(R.id.yingping_list_item_comment_layout);

			holder.yingping_list_item_image = (ImageView) convertView
					.findViewById(R.id.yingping_list_item_image);
			holder.yingping_list_item_like_image = (ImageView) convertView
					.findViewById(R.id.yingping_list_item_like_image);
			holder.yingping_list_item_comment_image = (ImageView) convertView
					.findViewById(R.id.yingping_list_item_comment_image);

			holder.yingping_list_item_title = (TextView) convertView
					.findViewById(R.id.yingping_list_item_title);
			holder.yingping_list_item_desc = (TextView) convertView
					.findViewById(R.id.yingping_list_item_desc);
			holder.yingping_list_item_like_count = (TextView) convertView
					.findViewById(R.id.yingping_list_item_like_count);
			holder.yingping_list_item_comment_count = (TextView) convertView
					.findViewById(R.id.yingping_list_item_comment_count);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An empty width string skips resizing. Otherwise, for a 1080-pixel screen and an item of
		// 600 by 400, the height is 1080 * 400 / 600 = 720.
		if (!mList.get(position).get("width").toString().equals("")) {
			int itemWidth = Integer.parseInt(mList.get(position).get("width")
					.toString());
			int itemHeight = Integer.parseInt(mList.get(position).get("height")
					.toString());

			ViewGroup.LayoutParams params = holder.yingping_list_item_image
					.getLayoutParams();
			params.width = width;
			params.height = width * itemHeight / itemWidth;
		}

		// The placeholder goes in before the asynchronous load, so a recycled row does not keep
		// showing the previous item's picture.
		holder.yingping_list_item_image.setImageResource(R.drawable.empty_photo);
		imageLoader.loadImage(mList.get(position).get("image").toString(),
				holder.yingping_list_item_image, true);
		holder.yingping_list_item_title.setText(Html.fromHtml(mList.get(
				position).get("subject").toString()));
		holder.yingping_list_item_desc.setText(Html.fromHtml(mList.get(position)
				.get("intro").toString()));
		holder.yingping_list_item_like_count.setText(mList.get(position).get(
				"liketimes").toString());
		holder.yingping_list_item_comment_count.setText(mList.get(position)
				.get("replies").toString());
		// The icon's tag, "1" or "0", mirrors the liked state, and the click listener reads this
		// tag to choose the toggle direction.
		if (mList.get(position).get("isliked").toString().equals("1")) {
			holder.yingping_list_item_like_image
					.setImageResource(R.drawable.salon_liked);
			holder.yingping_list_item_like_image.setTag("1");
		} else {
			holder.yingping_list_item_like_image
					.setImageResource(R.drawable.salon_like);
			holder.yingping_list_item_like_image.setTag("0");
		}

		// The anonymous listener needs a final reference to reach this row's holder.
		final ViewHolder finalHolder = holder;
		holder.yingping_list_item_like_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SharedPreferences sp = context.getSharedPreferences(
								"userinfo", Activity.MODE_PRIVATE);
						// An empty or absent uid means no one is logged in, so the Login screen
						// opens and nothing is toggled.
						if (sp.getString("uid", "").equals("")) {
							context.startActivity(new Intent(context,
									Login.class));
						} else {
							// Offline, the network prompt opens and nothing changes. Otherwise the
							// icon, the count and the map entry change at once, before the request.
							if (!commonUtil.isNetworkAvailable()) {
								CommonUtil.setNetworkMethod(context);
								return;
							}
							if (finalHolder.yingping_list_item_like_image
									.getTag().toString().equals("1")) {
								finalHolder.yingping_list_item_like_image
										.setImageResource(R.drawable.salon_like);
								finalHolder.yingping_list_item_like_image
										.setTag("0");
								// For example, a liketimes of "5" becomes 4. The new count is
								// shown and also stored back as the string "4", so the next tap
								// counts from it.
								int likeCount = Integer.parseInt(mList.get(
										position).get("liketimes").toString()) - 1;
								finalHolder.yingping_list_item_like_count
										.setText(likeCount + "");
								mList.get(position).put("isliked", "0");
								mList.get(position).put("liketimes",
										likeCount + "");

								if (commonUtil.isNetworkAvailable()) {
									// State "1" makes DoLike build the op=unlike URL.
									new DoLike("1", mList.get(position)
											.get("tid").toString()).execute();
								}
							} else {
								finalHolder.yingping_list_item_like_image
										.setImageResource(R.drawable.salon_liked);
								finalHolder.yingping_list_item_like_image
										.setTag("1");
								// For example, "5" becomes 6 when liking.
								int likeCount = Integer.parseInt(mList.get(
										position).get("liketimes").toString()) + 1;
								finalHolder.yingping_list_item_like_count
										.setText(likeCount + "");
								mList.get(position).put("isliked", "1");
								mList.get(position).put("liketimes",
										likeCount + "");

								if (commonUtil.isNetworkAvailable()) {
									// State "0" makes DoLike build the op=like URL.
									new DoLike("0", mList.get(position)
											.get("tid").toString()).execute();
								}
							}
						}
					}
				});

		// Tapping the like area, the comment area or the comment icon each opens SalonComment with
		// the row's tid.
		holder.yingping_list_item_like_layout
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent_yingping_comment = new Intent(context,
								SalonComment.class);
						intent_yingping_comment.putExtra("tid", mList
								.get(position).get("tid").toString());
						context.startActivity(intent_yingping_comment);
					}
				});
		holder.yingping_list_item_comment_layout
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent_yingping_comment = new Intent(context,
								SalonComment.class);
						intent_yingping_comment.putExtra("tid", mList
								.get(position).get("tid").toString());
						context.startActivity(intent_yingping_comment);
					}
				});
		holder.yingping_list_item_comment_image
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent_yingping_comment = new Intent(context,
								SalonComment.class);
						intent_yingping_comment.putExtra("tid", mList
								.get(position).get("tid").toString());
						context.startActivity(intent_yingping_comment);
					}
				});

		// Tapping anywhere else on the row opens FindWenzhang for the same tid.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent_yingping_wenzhang = new Intent(context,
						FindWenzhang.class);
				intent_yingping_wenzhang.putExtra("tid", mList.get(position)
						.get("tid").toString());
				context.startActivity(intent_yingping_wenzhang);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		private LinearLayout yingping_list_item_like_layout;
		private LinearLayout yingping_list_item_comment_layout;
		private ImageView yingping_list_item_image;
		private ImageView yingping_list_item_like_image;
		private ImageView yingping_list_item_comment_image;
		private TextView yingping_list_item_title;
		private TextView yingping_list_item_desc;
		private TextView yingping_list_item_like_count;
		private TextView yingping_list_item_comment_count;
	}
	
	/**
	 * Sends one like or unlike request off the UI thread. The response is discarded:
	 * doInBackground returns null and nothing runs afterwards, so the row keeps the change already
	 * made on screen.
	 */
	class DoLike extends AsyncTask<String, String, String> {

		String state = "", tid = "";

		public DoLike(String p_state, String p_tid) {
			state = p_state;
			tid = p_tid;
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			String URL = "";
			// "0" selects op=like and any other state selects op=unlike. Every parameter travels
			// in the query string, so nvps is sent empty.
			if (state.equals("0")) {
				URL = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=like&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			} else {
				URL = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=unlike&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			}
			jp.makeHttpRequest(URL, "GET", nvps);
			return null;
		}
	}
}
