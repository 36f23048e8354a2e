/*
 * Binds short-video rows, maps keyed by width, height, image, subject, intro, videourl, tid,
 * liketimes, replies and isliked, into duanpian_list_item views through a recycled ViewHolder.
 * Each cover image is scaled to the screen width and keeps its aspect ratio. The like icon toggles
 * the row's like state and count on screen and in the map, then sends a DoLike request carrying
 * formhash. The play button opens VideoViewActivity2. The like area, the comment area and the
 * comment icon each open SalonComment for the row's tid. The constructor casts its context to
 * Activity, so an Activity must be passed.
 */
package com.mp.fanpian.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.mp.fanpian.salon.SalonComment;
import com.mp.fanpian.see.VideoViewActivity2;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 短片列表适配器
 */
@SuppressWarnings("deprecation")
public class DuanpianListAdapter extends BaseAdapter {
	/**
	 * The screen size in pixels, read once in the constructor; width sets each cover image's
	 * width.
	 */
	private int width = 0, height = 0;
	private LayoutInflater mInflater;
	/**
	 * Public so the owner can replace or append rows and then call notifyDataSetChanged.
	 */
	public List<Map<String, Object>> mList;
	/**
	 * Added to every like and unlike request URL.
	 */
	private String formhash = "";
	private Context context;
	private CommonUtil commonUtil;
	private JSONParser jp;
	private ImageLoader imageLoader;

	public DuanpianListAdapter(Context context, List<Map<String, Object>> pList,
			String formhash) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.formhash = formhash;
		commonUtil = new CommonUtil(context);
		jp = new JSONParser(context);
		imageLoader = ImageLoader.getInstance();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// A non-empty list is kept by reference, so the caller's later changes to it show after
		// notifyDataSetChanged. A null or empty list is replaced by a new list of the adapter's
		// own.
		if ((pList != null) && (pList.size() > 0)) {
			mList = pList;
		} else {
			mList = new ArrayList<Map<String, Object>>();
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A layout is inflated only when no recycled view is offered; its holder is kept in the
		// view's tag and reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.duanpian_list_item, null);
			holder.duanpian_list_item_like_layout = (LinearLayout) convertView
					.findViewById(R.id.duanpian_list_item_like_layout);
			holder.duanpian_list_item_comment_layout = (LinearLayout) convertView
					.findViewById(R.id.duanpian_list_item_comment_layout);
			holder.duanpian_list_item_image = (ImageView) convertView
					.findViewById(R.id.duanpian_list_item_image);
			holder.duanpian_list_item_start = (ImageView) convertView
					.findViewById(R.id.duanpian_list_item_start);
			holder.duanpian_list_item_like_image = (ImageView) convertView
					.findViewById(R.id.duanpian_list_item_like_image);
			holder.duanpian_list_item_comment_image = (ImageView) convertView
					.findViewById(R.id.duanpian_list_item_comment_image);
			holder.duanpian_list_item_title = (TextView) convertView
					.findViewById(R.id.duanpian_list_item_title);
			holder.duanpian_list_item_desc = (TextView) convertView
					.findViewById(R.id.duanpian_list_item_desc);
			holder.duanpian_list_item_like_count = (TextView) convertView
					.findViewById(R.id.duanpian_list_item_like_count);
			holder.duanpian_list_item_comment_count = (TextView) convertView
					.findViewById(R.id.duanpian_list_item_comment_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Example: on a 1080-pixel-wide screen, a 640 x 360 picture gets height 1080 * 360 / 640 =
		// 607 after integer division. Multiplying first keeps the ratio from truncating to 0. An
		// empty width skips this, and a recycled view keeps its earlier size.
		if (!mList.get(position).get("width").toString().equals("")) {
			int pic_width = Integer.parseInt(mList.get(position).get("width")
					.toString());
			int pic_height = Integer.parseInt(mList.get(position).get("height")
					.toString());
			android.view.ViewGroup.LayoutParams vlpParams = holder.duanpian_list_item_image
					.getLayoutParams();
			vlpParams.width = width;
			vlpParams.height = width * pic_height / pic_width;
		}
		// The placeholder goes in first, so a recycled view does not show the previous row's
		// picture while the new one loads.
		holder.duanpian_list_item_image
				.setImageResource(R.drawable.empty_photo);
		imageLoader.loadImage(mList.get(position).get("image").toString(),
				holder.duanpian_list_item_image, true);
		// Subject and intro are rendered as HTML, not shown as raw text.
		holder.duanpian_list_item_title.setText(Html.fromHtml(mList
				.get(position).get("subject").toString()));
		holder.duanpian_list_item_desc.setText(Html.fromHtml(mList
				.get(position).get("intro").toString()));
		// The play button passes url, name, tid, intro and image to the video screen.
		holder.duanpian_list_item_start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openVideo2 = new Intent(context, VideoViewActivity2.class);
				openVideo2
						.putExtra("url", mList.get(position).get("videourl")
								.toString());
				openVideo2.putExtra("name", mList.get(position).get("subject")
						.toString());
				openVideo2.putExtra("tid", mList.get(position).get("tid")
						.toString());
				openVideo2.putExtra("intro", mList.get(position).get("intro")
						.toString());
				openVideo2.putExtra("image", mList.get(position).get("image")
						.toString());
				context.startActivity(openVideo2);
			}
		});
		holder.duanpian_list_item_like_count.setText(mList.get(position)
				.get("liketimes").toString());
		holder.duanpian_list_item_comment_count.setText(mList.get(position)
				.get("replies").toString());
		// The icon's tag mirrors the liked state as "1" or "0"; the click handler reads this tag,
		// not the map.
		if (mList.get(position).get("isliked").toString().equals("1")) {
			holder.duanpian_list_item_like_image
					.setImageResource(R.drawable.salon_liked);
			holder.duanpian_list_item_like_image.setTag("1");
		} else {
			holder.duanpian_list_item_like_image
					.setImageResource(R.drawable.salon_like);
			holder.duanpian_list_item_like_image.setTag("0");
		}
		holder.duanpian_list_item_like_image
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty stored uid means no login, so the tap opens Login instead of
						// liking.
						if (context.getSharedPreferences("userinfo",
								Context.MODE_PRIVATE).getString("uid", "").equals("")) {
							context.startActivity(new Intent(context,
									Login.class));
						} else {
							// Offline, the network prompt opens and nothing changes. Otherwise the
							// icon, count and row map change at once, before the request, whose
							// reply is ignored.
							if (!commonUtil.isNetworkAvailable()) {
								CommonUtil.setNetworkMethod(context);
								return;
							}
							// Example: a liked row with liketimes "5" becomes 4 with isliked "0"
							// and sends DoLike("1"), which requests op=unlike. An unliked row goes
							// up by one and sends DoLike("0"), which requests op=like.
							if (holder.duanpian_list_item_like_image
									.getTag().toString().equals("1")) {
								holder.duanpian_list_item_like_image
										.setImageResource(R.drawable.salon_like);
								holder.duanpian_list_item_like_image
										.setTag("0");
								int count = Integer
										.parseInt(mList.get(position)
												.get("liketimes")
												.toString());
								count -= 1;
								holder.duanpian_list_item_like_count
										.setText(count + "");
								mList.get(position)
										.put("isliked", "0");
								mList.get(position)
										.put("liketimes", count + "");
								if (commonUtil.isNetworkAvailable()) {
									new DoLike(
											"1", mList.get(position)
													.get("tid")
													.toString())
											.execute();
								}
							} else {
								holder.duanpian_list_item_like_image
										.setImageResource(R.drawable.salon_liked);
								holder.duanpian_list_item_like_image
										.setTag("1");
								int count = Integer
										.parseInt(mList.get(position)
												.get("liketimes")
												.toString());
								count += 1;
								holder.duanpian_list_item_like_count
										.setText(count + "");
								mList.get(position)
										.put("isliked", "1");
								mList.get(position)
										.put("liketimes", count + "");
								if (commonUtil.isNetworkAvailable()) {
									new DoLike(
											"0", mList.get(position)
													.get("tid")
													.toString())
											.execute();
								}
							}
						}
					}
				});
		// The like area opens the comment screen for the tid, as the comment area and comment icon
		// do; only the like icon toggles likes.
		holder.duanpian_list_item_like_layout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SalonComment.class);
						intent.putExtra("tid", mList.get(position).get("tid")
								.toString());
						context.startActivity(intent);
					}
				});
		holder.duanpian_list_item_comment_layout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SalonComment.class);
						intent.putExtra("tid", mList.get(position).get("tid")
								.toString());
						context.startActivity(intent);
					}
				});
		holder.duanpian_list_item_comment_image
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SalonComment.class);
						intent.putExtra("tid", mList.get(position).get("tid")
								.toString());
						context.startActivity(intent);
					}
				});
		// The empty listener makes the whole row clickable, so a tap outside the buttons does
		// nothing.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	/**
	 * 列表项控件类
	 */
	public final class ViewHolder {
		private LinearLayout duanpian_list_item_like_layout,
				duanpian_list_item_comment_layout;
		private ImageView duanpian_list_item_image, duanpian_list_item_start,
				duanpian_list_item_like_image,
				duanpian_list_item_comment_image;
		private TextView duanpian_list_item_title, duanpian_list_item_desc,
				duanpian_list_item_like_count, duanpian_list_item_comment_count;
	}

	/**
	 * 点赞线程
	 */
	class DoLike extends AsyncTask<String, String, String> {
		/**
		 * state chooses the request: "0" likes the thread, any other value unlikes it.
		 */
		String state = "", tid = "";

		public DoLike(String state, String tid) {
			this.state = state;
			this.tid = tid;
		}

		@Override
		protected String doInBackground(String... mapp) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = "";
			// The tid and the adapter's formhash go into the query in both cases.
			if (state.equals("0")) {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=like&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			} else {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=unlike&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			}
			// The response is discarded, so the row keeps its new state even if the request fails.
			jp.makeHttpRequest(url, "GET", params);
			return null;
		}
	}
}
