/*
 * Shows a user's rated-film comments as a two-column grid of poster tiles on Android, packing list
 * items in pairs into one row. getView renders items position and position + 1 into one row at
 * each even position and hides the row at odd positions, so each pair appears once. Tapping a tile
 * either deletes that item or opens the detail screen, depending on controllState. A delete sends
 * a background request through DoDeleteScore and edits mList in place, then notifies the list so
 * the pairs are rebuilt from the shifted data.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.detail.DoDeleteScore;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row shown comes from two adjacent maps in mList, so row counts and item counts differ:
 * getCount reports the item count, and half of the rows it yields are hidden.
 */
public class MyCommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private CommonUtil commonUtil;
	private JSONParser jp;
	/**
	 * Read from the "userinfo" preferences once in the constructor, with an empty string when no
	 * uid is stored.
	 */
	private String uid = "";
	private String formhash = "";
	private String tid = "";

	private int deletePosition = -1;

	/**
	 * Each map must hold the keys read by getView and the click handlers, such as image,
	 * replycontent, movierating, title and tid. Map.get returns null for a missing key, and the
	 * chained toString call then throws a NullPointerException.
	 */
	public List<Map<String, Object>> mList;
	/**
	 * When true, a tap that opens the detail screen records the tapped index in
	 * MyApplication.clickPosition. When false it stores -1 there instead.
	 */
	private boolean commentState = false;

	/**
	 * The click listeners read this field when the tap happens, so a change takes effect on the
	 * next tap. The delete icons only show or hide again when getView next runs, for example after
	 * notifyDataSetChanged.
	 */
	public boolean controllState = false;

	private ImageLoader imageLoader;

	private int[] bgImages;

	/**
	 * The context must be an Activity because getView casts it to one to read the screen width.
	 * Any other Context throws a ClassCastException the first time a row is inflated.
	 */
	public MyCommentAdapter(Context context,
			List<Map<String, Object>> pList, String pFormhash,
			boolean pCommentState, boolean pControllState) {
		mInflater = LayoutInflater.from(context);
		commonUtil = new CommonUtil(context);
		jp = new JSONParser(context);
		commentState = pCommentState;
		controllState = pControllState;
		this.context = context;
		this.formhash = pFormhash;
		SharedPreferences userinfo = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		this.uid = userinfo.getString("uid", "");

		this.imageLoader = ImageLoader.getInstance();

		this.bgImages = new int[] { R.drawable.b1, R.drawable.b2,
				R.drawable.b3, R.drawable.b4, R.drawable.b5, R.drawable.b6,
				R.drawable.b7, R.drawable.b8, R.drawable.b9 };

		// A non-empty list is kept by reference, so deletions made here also change the caller's
		// list. A null or empty list is swapped for a new ArrayList, which the caller cannot see.
		if (pList != null && pList.size() > 0) {
			mList = pList;
		} else {
			mList = new ArrayList<Map<String, Object>>();
		}
	}

	/**
	 * Counts items, not rows. Five items give five rows: rows 0, 2 and 4 show pairs 0–1, 2–3 and 4
	 * with an empty right tile, and rows 1 and 3 are hidden.
	 */
	public int getCount() {
		return mList.size();
	}

	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	/**
	 * The position doubles as the id, so ids shift whenever an item is removed from mList.
	 */
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Only even positions produce visible content, covering items position and position + 1. The
	 * right tile is blanked when position + 1 runs past the end of the list.
	 */
	public View getView(int position, View convertView, ViewGroup arg2) {

		ViewHolder holder;
		// A recycled row reuses the holder stored in its tag, and the tile heights it was given
		// when it was first inflated.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.my_comment_list_item, null);

			holder.my_comment_list_item_layout = (LinearLayout) convertView
					.findViewById(R.id.my_comment_list_item_layout);
			holder.my_comment_list_item_image1 = (ImageView) convertView
					.findViewById(R.id.my_comment_list_item_image1);
			holder.my_comment_list_item_image2 = (ImageView) convertView
					.findViewById(R.id.my_comment_list_item_image2);
			holder.my_comment_list_item_layout1 = (RelativeLayout) convertView
					.findViewById(R.id.my_comment_list_item_layout1);
			holder.my_comment_list_item_layout2 = (RelativeLayout) convertView
					.findViewById(R.id.my_comment_list_item_layout2);
			holder.my_comment_list_item_text1 = (TextView) convertView
					.findViewById(R.id.my_comment_list_item_text1);
			holder.my_comment_list_item_text2 = (TextView) convertView
					.findViewById(R.id.my_comment_list_item_text2);
			holder.my_comment_list_item_view1 = convertView
					.findViewById(R.id.my_comment_list_item_view1);
			holder.my_comment_list_item_view2 = convertView
					.findViewById(R.id.my_comment_list_item_view2);

			holder.my_comment_list_item_score_layout1 = (LinearLayout) convertView
					.findViewById(R.id.my_comment_list_item_score_layout1);
			holder.my_comment_list_item_score_layout2 = (LinearLayout) convertView
					.findViewById(R.id.my_comment_list_item_score_layout2);
			holder.my_comment_list_item_star1 = (RatingBar) convertView
					.findViewById(R.id.my_comment_list_item_star1);
			holder.my_comment_list_item_star2 = (RatingBar) convertView
					.findViewById(R.id.my_comment_list_item_star2);
			holder.my_comment_list_item_score1 = (TextView) convertView
					.findViewById(R.id.my_comment_list_item_score1);
			holder.my_comment_list_item_score2 = (TextView) convertView
					.findViewById(R.id.my_comment_list_item_score2);
			holder.my_comment_list_item_delete1 = (ImageView) convertView
					.findViewById(R.id.my_comment_list_item_delete1);
			holder.my_comment_list_item_delete2 = (ImageView) convertView
					.findViewById(R.id.my_comment_list_item_delete2);

			// The screen width is measured only when a new row is inflated, not on reuse.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int Width = dm.widthPixels;
			LayoutParams lp1 = holder.my_comment_list_item_image1
					.getLayoutParams();
			// The screen is split into two columns with a margin taken off, and a 3:4 poster
			// aspect is applied with integer division. For a width of 1080: 1080 / 2 - 20 = 520,
			// 520 / 3 = 173, and 173 * 4 = 692 pixels. The same height is applied to each image,
			// overlay, text and container view of both tiles.
			lp1.height = (Width / 2 - 20) / 3 * 4;
			LayoutParams lp2 = holder.my_comment_list_item_image2
					.getLayoutParams();
			lp2.height = (Width / 2 - 20) / 3 * 4;
			LayoutParams lp3 = holder.my_comment_list_item_view1
					.getLayoutParams();
			lp3.height = (Width / 2 - 20) / 3 * 4;
			LayoutParams lp4 = holder.my_comment_list_item_view2
					.getLayoutParams();
			lp4.height = (Width / 2 - 20) / 3 * 4;
			LayoutParams lp5 = holder.my_comment_list_item_text1
					.getLayoutParams();
			lp5.height = (Width / 2 - 20) / 3 * 4;
			LayoutParams lp6 = holder.my_comment_list_item_text2
					.getLayoutParams();
			lp6.height = (Width / 2 - 20) / 3 * 4;
			LayoutParams lp7 = holder.my_comment_list_item_layout1
					.getLayoutParams();
			lp7.height = (Width / 2 - 20) / 3 * 4;
			LayoutParams lp8 = holder.my_comment_list_item_layout2
					.getLayoutParams();
			lp8.height = (Width / 2 - 20) / 3 * 4;

			// Storing the holder in the view's tag lets later calls skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Odd rows are collapsed because the previous even row already drew their item as its
		// right-hand tile.
		if (position % 2 == 0) {
			holder.my_comment_list_item_layout.setVisibility(View.VISIBLE);
			// Both delete icons follow controllState. The right icon is hidden again further down
			// when there is no second item.
			if (controllState) {
				holder.my_comment_list_item_delete1.setVisibility(View.VISIBLE);
				holder.my_comment_list_item_delete2.setVisibility(View.VISIBLE);
			} else {
				holder.my_comment_list_item_delete1.setVisibility(View.GONE);
				holder.my_comment_list_item_delete2.setVisibility(View.GONE);
			}

			// When the image view's tag is null or differs from this item's image URL, a
			// placeholder is picked by position % 9 before loading starts. For example, position
			// 11 gives 11 % 9 = 2, which is b3.
			if (holder.my_comment_list_item_image1.getTag() == null
					|| !holder.my_comment_list_item_image1.getTag().toString()
							.equals(mList.get(position).get("image").toString())) {
				switch (position % 9) {
				case 0:
					holder.my_comment_list_item_image1
							.setImageResource(R.drawable.b1);
					break;
				case 1:
					holder.my_comment_list_item_image1
							.setImageResource(R.drawable.b2);
					break;
				case 2:
					holder.my_comment_list_item_image1
							.setImageResource(R.drawable.b3);
					break;
				case 3:
					holder.my_comment_list_item_image1
							.setImageResource(R.drawable.b4);
					break;
				case 4:
					holder.my_comment_list_item_image1
							.setImageResource(R.drawable.b5);
					break;
				case 5:
					holder.my_comment_list_item_image1
							.setImageResource(R.drawable.b6);
					break;
				case 6:
					holder.my_comment_list_item_image1
							.setImageResource(R.drawable.b7);
					break;
				case 7:
					holder.my_comment_list_item_image1
							.setImageResource(R.drawable.b8);
					break;
				case 8:
					holder.my_comment_list_item_image1
							.setImageResource(R.drawable.b9);
					break;
				default:
					holder.my_comment_list_item_image1
							.setImageResource(R.drawable.empty_photo);
					break;
				}
			}

			// The comment text fills the tile, and then the poster URL is handed to the shared
			// ImageLoader for this image view.
			holder.my_comment_list_item_text1.setText(mList.get(position)
					.get("replycontent").toString());
			imageLoader.loadImage(mList.get(position).get("image").toString(),
					holder.my_comment_list_item_image1, true);

			// An empty or "0" rating hides the score block. Any other value must parse as a float,
			// or Float.parseFloat throws a NumberFormatException.
			if (mList.get(position).get("movierating").toString().equals("")
					|| mList.get(position).get("movierating").toString()
							.equals("0")) {
				holder.my_comment_list_item_score_layout1
						.setVisibility(View.GONE);
			} else {
				holder.my_comment_list_item_score_layout1
						.setVisibility(View.VISIBLE);
				// The rating is halved for a five-star bar. A movierating of "7" gives 3.5 stars,
				// and the label shows the raw value plus a suffix.
				float f = Float.parseFloat(mList.get(position)
						.get("movierating").toString());
				holder.my_comment_list_item_star1.setRating(f / 2);
				holder.my_comment_list_item_score1.setText(mList.get(position)
						.get("movierating").toString() + " 分");
			}

			// A final copy of the holder is captured so the anonymous listener can read the tapped
			// image view's screen position and size.
			final ViewHolder holder1 = holder;
			holder.my_comment_list_item_image1
					.setOnClickListener(new View.OnClickListener() {
						// In delete mode a tap logs a delete event with the film title, then
						// removes the item. Otherwise it logs a click event and starts DetailMain
						// with the film's fields.
						public void onClick(View arg0) {
							// 删除看过影片
							if (controllState) {

								JSONObject eventObject = new JSONObject();
								try {
									eventObject.put("片名", mList.get(position)
											.get("title").toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(context,
										"V3.1_看过页点击删除影片cell", eventObject);

								// The tid is stored in a field shared by both tiles, and the last
								// delete overwrites it.
								tid = mList.get(position).get("tid").toString();
								// The server request is sent only when a network is available. The
								// local removal below runs either way.
								if (commonUtil.isNetworkAvailable()) {
									new DoDeleteScore(jp, tid, formhash)
											.execute();
								}
								// Removing the item shifts every later item down by one.
								// notifyDataSetChanged then rebuilds the pairs, so the right tile
								// of this row now shows what used to be the next pair's left item.
								mList.remove(position);
								notifyDataSetChanged();
							} else {

								JSONObject eventObject = new JSONObject();
								try {
									eventObject.put("片名", mList.get(position)
											.get("title").toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(context,
										"V3.1_看过页点击影片cell", eventObject);

								// The index recorded here is the item index in mList, not the
								// visible row.
								if (commentState) {
									MyApplication.clickPosition = position;
								} else {
									MyApplication.clickPosition = -1;
								}
								Intent i = new Intent(context, DetailMain.class);
								i.putExtra("tid", mList.get(position).get("tid")
										.toString());
								// The tile's screen position, size and the current orientation go
								// into the intent next to the film data, which lets DetailMain
								// start from the tile's on-screen bounds.
								int[] location = new int[2];
								holder1.my_comment_list_item_image1
										.getLocationOnScreen(location);
								i.putExtra("orientation",
										context.getResources()
												.getConfiguration().orientation);
								i.putExtra("left", location[0]);
								i.putExtra("top", location[1]);
								i.putExtra("width",
										holder1.my_comment_list_item_image1
												.getWidth());
								i.putExtra("height",
										holder1.my_comment_list_item_image1
												.getHeight());
								i.putExtra(
										"imageUrl",
										mList.get(position).get("image")
												.toString());
								i.putExtra(
										"original_title",
										mList.get(position).get("original_title")
												.toString());
								i.putExtra("title",
										mList.get(position).get("title")
												.toString());
								i.putExtra(
										"itemratingaverage",
										mList.get(position)
												.get("itemratingaverage")
												.toString());
								i.putExtra(
										"itemratingcount",
										mList.get(position)
												.get("itemratingcount")
												.toString());
								i.putExtra(
										"pubdate",
										mList.get(position).get("pubdate")
												.toString());
								i.putExtra(
										"itemruntime",
										mList.get(position).get("itemruntime")
												.toString());
								i.putExtra(
										"directors",
										mList.get(position).get("directors")
												.toString());
								i.putExtra("casts",
										mList.get(position).get("casts")
												.toString());
								i.putExtra(
										"itemsummary",
										mList.get(position).get("itemsummary")
												.toString());
								i.putExtra("message",
										mList.get(position).get("message")
												.toString());
								i.putExtra("isliked",
										mList.get(position).get("isliked")
												.toString());
								context.startActivity(i);
							}
						}
					});

			// The right tile shows item position + 1 only when it exists. With three items, row 2
			// has no item 3 and goes to the blanking branch.
			if (position + 1 < mList.size()) {
				if (holder.my_comment_list_item_image2.getTag() == null
						|| !holder.my_comment_list_item_image2.getTag()
								.toString()
								.equals(mList.get(position + 1).get("image")
										.toString())) {
					// The placeholder here uses (position + 1) % 9, so it follows the item index,
					// not the row.
					switch ((position + 1) % 9) {
					case 0:
						holder.my_comment_list_item_image2
								.setImageResource(R.drawable.b1);
						break;
					case 1:
						holder.my_comment_list_item_image2
								.setImageResource(R.drawable.b2);
						break;
					case 2:
						holder.my_comment_list_item_image2
								.setImageResource(R.drawable.b3);
						break;
					case 3:
						holder.my_comment_list_item_image2
								.setImageResource(R.drawable.b4);
						break;
					case 4:
						holder.my_comment_list_item_image2
								.setImageResource(R.drawable.b5);
						break;
					case 5:
						holder.my_comment_list_item_image2
								.setImageResource(R.drawable.b6);
						break;
					case 6:
						holder.my_comment_list_item_image2
								.setImageResource(R.drawable.b7);
						break;
					case 7:
						holder.my_comment_list_item_image2
								.setImageResource(R.drawable.b8);
						break;
					case 8:
						holder.my_comment_list_item_image2
								.setImageResource(R.drawable.b9);
						break;
					default:
						holder.my_comment_list_item_image2
								.setImageResource(R.drawable.empty_photo);
						break;
					}
				}

				holder.my_comment_list_item_text2.setText(mList
						.get(position + 1).get("replycontent").toString());
				imageLoader.loadImage(mList.get(position + 1).get("image")
						.toString(), holder.my_comment_list_item_image2, true);

				// Same rule as the left tile: an empty or "0" rating hides the block, and other
				// values are parsed and halved for the stars.
				if (mList.get(position + 1).get("movierating").toString()
						.equals("")
						|| mList.get(position + 1).get("movierating")
								.toString().equals("0")) {
					holder.my_comment_list_item_score_layout2
							.setVisibility(View.GONE);
				} else {
					holder.my_comment_list_item_score_layout2
							.setVisibility(View.VISIBLE);
					float f = Float.parseFloat(mList.get(position + 1)
							.get("movierating").toString());
					holder.my_comment_list_item_star2.setRating(f / 2);
					holder.my_comment_list_item_score2.setText(mList
							.get(position + 1).get("movierating").toString()
							+ " 分");
				}

				// Mirrors the left tile's handler, but every lookup and the recorded clickPosition
				// use position + 1.
				holder.my_comment_list_item_image2
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								// 删除看过影片
								if (controllState) {

									JSONObject eventObject = new JSONObject();
									try {
										eventObject
												.put("片名", mList
														.get(position + 1)
														.get("title")
														.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									ZhugeSDK.getInstance().onEvent(context,
											"V3.1_看过页点击删除影片cell", eventObject);

									tid = mList.get(position + 1).get("tid")
											.toString();
									if (commonUtil.isNetworkAvailable()) {
										new DoDeleteScore(jp, tid, formhash)
												.execute();
									}
									// Removes the right-hand item, so only the items after it in
									// the list shift down.
									mList.remove(position + 1);
									notifyDataSetChanged();
								} else {

									JSONObject eventObject = new JSONObject();
									try {
										eventObject
												.put("片名", mList
														.get(position + 1)
														.get("title")
														.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									ZhugeSDK.getInstance().onEvent(context,
											"V3.1_看过页点击影片cell", eventObject);

									// Records position + 1 because this tile shows the odd-indexed
									// item of the pair.
									if (commentState) {
										MyApplication.clickPosition = position + 1;
									} else {
										MyApplication.clickPosition = -1;
									}
									Intent i = new Intent(context,
											DetailMain.class);
									i.putExtra("tid", mList.get(position + 1)
											.get("tid").toString());
									int[] location = new int[2];
									holder1.my_comment_list_item_image2
											.getLocationOnScreen(location);
									i.putExtra(
											"orientation",
											context.getResources()
													.getConfiguration().orientation);
									i.putExtra("left", location[0]);
									i.putExtra("top", location[1]);
									i.putExtra(
											"width",
											holder1.my_comment_list_item_image2
													.getWidth());
									i.putExtra(
											"height",
											holder1.my_comment_list_item_image2
													.getHeight());
									i.putExtra("imageUrl", mList
											.get(position + 1).get("image")
											.toString());
									i.putExtra("original_title", mList
											.get(position + 1)
											.get("original_title").toString());
									i.putExtra("title", mList.get(position + 1)
											.get("title").toString());
									i.putExtra("itemratingaverage", mList
											.get(position + 1)
											.get("itemratingaverage").toString());
									i.putExtra("itemratingcount", mList
											.get(position + 1)
											.get("itemratingcount").toString());
									i.putExtra("pubdate", mList
											.get(position + 1).get("pubdate")
											.toString());
									i.putExtra("itemruntime", mList
											.get(position + 1).get("itemruntime")
											.toString());
									i.putExtra("directors", mList
											.get(position + 1).get("directors")
											.toString());
									i.putExtra("casts", mList.get(position + 1)
											.get("casts").toString());
									i.putExtra("itemsummary", mList
											.get(position + 1).get("itemsummary")
											.toString());
									i.putExtra("message", mList
											.get(position + 1).get("message")
											.toString());
									i.putExtra("isliked", mList
											.get(position + 1).get("isliked")
											.toString());
									context.startActivity(i);
								}
							}
						});
			} else {
				// A recycled row may still carry the text, score, picture and listeners of an
				// earlier pair, so each one is reset here.
				holder.my_comment_list_item_delete2.setVisibility(View.GONE);
				holder.my_comment_list_item_score_layout2
						.setVisibility(View.GONE);
				holder.my_comment_list_item_text2.setText("");
				holder.my_comment_list_item_view2.setBackgroundColor(Color
						.parseColor("#00000000"));
				holder.my_comment_list_item_image2
						.setImageResource(R.drawable.alpha0);
				// A no-op click listener replaces any earlier handler, so tapping the empty tile
				// does nothing. The long-click listener returns false, leaving the long press
				// unhandled.
				holder.my_comment_list_item_image2
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				holder.my_comment_list_item_image2
						.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								return false;
							}
						});
			}

			if (position == mList.size()) {
				holder.my_comment_list_item_score_layout2
						.setVisibility(View.GONE);
				holder.my_comment_list_item_text2.setText("");
				holder.my_comment_list_item_view2.setBackgroundColor(Color
						.parseColor("#00000000"));
				holder.my_comment_list_item_image2
						.setImageResource(R.drawable.alpha0);
				holder.my_comment_list_item_image2
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				holder.my_comment_list_item_image2
						.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								return false;
							}
						});
			}

		} else {
			// Odd rows stay in the list but collapse to nothing, because their item was drawn as
			// the right tile of the row above.
			holder.my_comment_list_item_layout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches each child view of one row, left tile (suffix 1) and right tile (suffix 2), for reuse
	 * through the row's tag.
	 */
	public final class ViewHolder {
		public LinearLayout my_comment_list_item_layout;

		public ImageView my_comment_list_item_image1;
		public ImageView my_comment_list_item_image2;

		public RelativeLayout my_comment_list_item_layout1;
		public RelativeLayout my_comment_list_item_layout2;

		public TextView my_comment_list_item_text1;
		public TextView my_comment_list_item_text2;

		public View my_comment_list_item_view1;
		public View my_comment_list_item_view2;

		public LinearLayout my_comment_list_item_score_layout1;
		public LinearLayout my_comment_list_item_score_layout2;
		private RatingBar my_comment_list_item_star1;
		private RatingBar my_comment_list_item_star2;
		public TextView my_comment_list_item_score1;
		public TextView my_comment_list_item_score2;

		public ImageView my_comment_list_item_delete1;
		public ImageView my_comment_list_item_delete2;
	}
}
