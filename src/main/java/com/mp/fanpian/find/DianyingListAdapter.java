/*
 * Binds soundtrack thread maps to list rows and handles the taps on each row. getView reuses row
 * views through ViewHolder, loads the cover image, shows subject and intro as HTML, and shows the
 * like and reply counts. A tap on the like icon flips the liked state in the icon's tag and in the
 * row map at once, then sends a like or unlike request through DoLike. A tap on the row opens
 * FindYinyue, and the like layout, comment layout and comment icon open SalonComment. The list,
 * formhash and JSONParser given at construction serve every row and every request.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.right.FindYinyue;
import com.mp.fanpian.salon.SalonComment;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class DianyingListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Public so the owner can replace or extend the rows; like taps also write isliked and
	 * liketimes into these maps.
	 */
	public List<Map<String, Object>> mList;
	private ImageLoader imageLoader;
	private CommonUtil commonUtil;
	private Context context;
	private JSONParser jp;
	private String formhash;
	/**
	 * Screen width and height in pixels, read once in the constructor.
	 */
	private int width = 0;
	private int height = 0;

	public DianyingListAdapter(Context context, List<Map<String, Object>> pList,
			String formhash) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.formhash = formhash;
		commonUtil = new CommonUtil(context);
		jp = new JSONParser(context);

		imageLoader = ImageLoader.getInstance();

		// 获取手机分辨率
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		// A null or empty list is replaced by a new empty list, so getCount always has a list to
		// measure; a non-empty list is kept by reference.
		if (pList != null && pList.size() > 0) {
			this.mList = pList;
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
		// The position is used as the row id, so ids follow list order rather than thread ids.
		return position;
	}

	public final class ViewHolder {

		private TextView dianying_list_item_title;
		private TextView dianying_list_item_desc;
		private TextView dianying_list_item_like_count;
		private TextView dianying_list_item_comment_count;
		private ImageView dianying_list_item_image;
		private ImageView dianying_list_item_start;
		private ImageView dianying_list_item_like_image;
		private ImageView dianying_list_item_comment_image;
		private LinearLayout dianying_list_item_like_layout;
		private LinearLayout dianying_list_item_comment_layout;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout and caches its child views in a ViewHolder stored as the
		// tag; a recycled row takes the holder back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.dianying_list_item, null);
			holder.dianying_list_item_like_layout = (LinearLayout) convertView
					.findViewById(R.id.dianying_list_item_like_layout);
			holder.dianying_list_item_comment_layout = (LinearLayout) convertView
					.findViewById(R.id.dianying_list_item_comment_layout);
			holder.dianying_list_item_image = (ImageView) convertView
					.findViewById(R.id.dianying_list_item_image);
			holder.dianying_list_item_start = (ImageView) convertView
					.findViewById(R.id.dianying_list_item_start);
			holder.dianying_list_item_like_image = (ImageView) convertView
					.findViewById(R.id.dianying_list_item_like_image);
			holder.dianying_list_item_comment_image = (ImageView) convertView
					.findViewById(R.id.dianying_list_item_comment_image);
			holder.dianying_list_item_title = (TextView) convertView
					.findViewById(R.id.dianying_list_item_title);
			holder.dianying_list_item_desc = (TextView) convertView
					.findViewById(R.id.dianying_list_item_desc);
			holder.dianying_list_item_like_count = (TextView) convertView
					.findViewById(R.id.dianying_list_item_like_count);
			holder.dianying_list_item_comment_count = (TextView) convertView
					.findViewById(R.id.dianying_list_item_comment_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder is set first, so a recycled row does not show the previous row's cover
		// while the new image loads.
		holder.dianying_list_item_image
				.setImageResource(R.drawable.empty_photo);
		imageLoader.loadImage(mList.get(position).get("image").toString(),
				holder.dianying_list_item_image, true);

		holder.dianying_list_item_title.setText(Html.fromHtml(mList
				.get(position).get("subject").toString()));
		holder.dianying_list_item_desc.setText(Html.fromHtml(mList
				.get(position).get("intro").toString()));

		holder.dianying_list_item_start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Final copy of the holder for the like listener. The listener also captures position and
		// is replaced on every bind, so it always acts on the row now shown.
		final ViewHolder holder1 = holder;
		holder.dianying_list_item_like_count.setText(mList.get(position)
				.get("liketimes").toString());
		holder.dianying_list_item_comment_count.setText(mList.get(position)
				.get("replies").toString());
		// The tag mirrors the liked state as "1" or "0", so a click reads the current state from
		// the icon rather than from the map.
		if (mList.get(position).get("isliked").toString().equals("1")) {
			holder.dianying_list_item_like_image
					.setImageResource(R.drawable.salon_liked);
			holder.dianying_list_item_like_image.setTag("1");
		} else {
			holder.dianying_list_item_like_image
					.setImageResource(R.drawable.salon_like);
			holder.dianying_list_item_like_image.setTag("0");
		}

		holder.dianying_list_item_like_image
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences sharedPreferences = context
								.getSharedPreferences("userinfo",
										Context.MODE_PRIVATE); // 私有数据
						String uid = sharedPreferences.getString("uid", "");
						// With no stored uid, the user is sent to the login screen and nothing
						// changes.
						if (uid.equals("")) {
							context.startActivity(new Intent(context,
									Login.class));
						} else {
							// Offline, the network prompt opens and nothing changes. Otherwise the
							// icon, count and map entry are updated before the request is sent.
							if (!commonUtil.isNetworkAvailable()) {
								CommonUtil.setNetworkMethod(context);
								return;
							}
							// For example, with tag "1" and liketimes "5" the icon turns unliked,
							// the count shows 4, the map stores "0" and "4", and DoLike is sent
							// with "1" (unlike). liketimes must parse as an int here.
							if (holder1.dianying_list_item_like_image.getTag()
									.toString().equals("1")) {
								// 此时要点击取消赞
								holder1.dianying_list_item_like_image
										.setImageResource(R.drawable.salon_like);
								holder1.dianying_list_item_like_image
										.setTag("0");
								int number = Integer.parseInt(mList
										.get(position).get("liketimes")
										.toString()) - 1;
								holder1.dianying_list_item_like_count
										.setText(number + "");
								mList.get(position).put("isliked", "0");
								mList.get(position).put("liketimes",
										number + "");
								if (commonUtil.isNetworkAvailable()) {
									// State "1" makes DoLike send the unlike request, and "0"
									// below sends like.
									new DoLike("1", mList.get(position)
											.get("tid").toString()).execute();
								}
							} else {
								// 此时要点击点赞
								holder1.dianying_list_item_like_image
										.setImageResource(R.drawable.salon_liked);
								holder1.dianying_list_item_like_image
										.setTag("1");
								int number = Integer.parseInt(mList
										.get(position).get("liketimes")
										.toString()) + 1;
								holder1.dianying_list_item_like_count
										.setText(number + "");
								mList.get(position).put("isliked", "1");
								mList.get(position).put("liketimes",
										number + "");
								if (commonUtil.isNetworkAvailable()) {
									new DoLike("0", mList.get(position)
											.get("tid").toString()).execute();
								}
							}
						}
					}
				});
		holder.dianying_list_item_like_layout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SalonComment.class);
						intent.putExtra("tid", mList.get(position).get("tid")
								.toString());
						context.startActivity(intent);
					}
				});

		holder.dianying_list_item_comment_layout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SalonComment.class);
						intent.putExtra("tid", mList.get(position).get("tid")
								.toString());
						context.startActivity(intent);
					}
				});
		holder.dianying_list_item_comment_image
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SalonComment.class);
						intent.putExtra("tid", mList.get(position).get("tid")
								.toString());
						context.startActivity(intent);
					}
				});
		// A tap anywhere else on the row opens the player screen for this row's thread id.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FindYinyue.class);
				intent.putExtra("tid", mList.get(position).get("tid")
						.toString());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Sends a like request (state "0") or an unlike request (any other state) for one thread,
	 * using the adapter's formhash. The response is not read, so the row keeps the change already
	 * made before the request.
	 */
	class DoLike extends AsyncTask<String, String, String> {
		String state = "";
		String tid = "";

		public DoLike(String state, String tid) {
			this.state = state;
			this.tid = tid;
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl;
			if (state.equals("0")) {
				GetDataUrl = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=like&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			} else {
				GetDataUrl = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=unlike&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			}
			// Runs on the background thread, and its result is discarded.
			jp.makeHttpRequest(GetDataUrl, "GET", params);
			return null;
		}
	}
}
