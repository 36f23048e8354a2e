/*
 * Shows a user's watched-film comments as grid cells, each with a cover, the comment text and an
 * optional score. A tap on a cover either opens the film's detail screen or, in delete mode,
 * animates the cell away and removes its row. getView binds one row map from mList into a recycled
 * ViewHolder and attaches a click listener that reads controllState at tap time, so the owner can
 * switch modes by changing that public flag and refreshing. Delete mode needs the public gridview
 * field set by the owner. The fade's end callback then removes the row locally and, when the
 * network is available, sends a server delete.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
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

public class MyComment2Adapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Backing rows, one map per cell. The constructor never leaves this null, and delete-mode taps
	 * remove entries from it directly.
	 */
	public List<Map<String, Object>> mList;
	/**
	 * formhash is sent with each server delete, and tid is overwritten with the deleted row's tid
	 * just before that request.
	 */
	private String uid = "", formhash = "", tid = "";
	private int deletePosition = -1;
	/**
	 * Decides whether a detail-opening tap stores its position in MyApplication.clickPosition or
	 * resets that value to -1.
	 */
	private boolean commentState = false;
	/**
	 * Read on every bind and on every tap rather than captured in the listener, so changing it
	 * takes effect without rebuilding the adapter.
	 */
	public boolean controllState = false;
	private Context context;
	private CommonUtil commonUtil;
	private JSONParser jp;
	/**
	 * Screen width in pixels, read once in the constructor. Every cell height is derived from it.
	 */
	private int width = 0;
	/**
	 * Must be assigned by the owner before delete mode can work; while it is null, delete-mode
	 * taps do nothing.
	 */
	public GridView gridview = null;
	/**
	 * Index among the grid's currently attached children, not an adapter position. It persists
	 * across taps, so if the tapped layout is not found among the children, the previous tap's
	 * index is used again.
	 */
	private int removePosition = 0;

	private ImageLoader imageLoader;
	private int[] bgImages;

	/**
	 * The context must be an Activity, because it is cast to one to read the display metrics. A
	 * null or empty pList is replaced with a new list, and the adapter then keeps no reference to
	 * the caller's list.
	 */
	public MyComment2Adapter(Context context, List<Map<String, Object>> pList, String formhash, boolean commentState, boolean controllState) {
		mInflater = LayoutInflater.from(context);
		commonUtil = new CommonUtil(context);
		jp = new JSONParser(context);
		this.commentState = commentState;
		this.controllState = controllState;
		this.context = context;
		this.formhash = formhash;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// The stored uid falls back to an empty string when the "userinfo" preferences have none.
		SharedPreferences settings = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		uid = settings.getString("uid", "");
		imageLoader = ImageLoader.getInstance();
		bgImages = new int[] { R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4, R.drawable.b5, R.drawable.b6, R.drawable.b7, R.drawable.b8, R.drawable.b9 };
		if (pList != null && pList.size() > 0)
			this.mList = pList;
		else
			this.mList = new ArrayList<Map<String, Object>>();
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_comments2_item, null);
			holder.my_comments2_item_image = (ImageView) convertView.findViewById(R.id.my_comments2_item_image);
			holder.my_comments2_item_layout = (RelativeLayout) convertView.findViewById(R.id.my_comments2_item_layout);
			holder.my_comments2_item_text = (TextView) convertView.findViewById(R.id.my_comments2_item_text);
			holder.my_comments2_item_view = convertView.findViewById(R.id.my_comments2_item_view);
			holder.my_comments2_item_score_layout = (LinearLayout) convertView.findViewById(R.id.my_comments2_item_score_layout);
			holder.my_comments2_item_star = (RatingBar) convertView.findViewById(R.id.my_comments2_item_star);
			holder.my_comments2_item_score = (TextView) convertView.findViewById(R.id.my_comments2_item_score);
			holder.my_comments2_item_delete = (ImageView) convertView.findViewById(R.id.my_comments2_item_delete);

			// The cover, the blank view and the text all get the same height: half the screen
			// width minus 20, scaled by 4/3 with integer division. On a 1080-pixel screen that is
			// (540 - 20) / 3 * 4 = 173 * 4 = 692. The heights are set only at inflation, so
			// recycled cells keep them.
			ViewGroup.LayoutParams params = holder.my_comments2_item_image.getLayoutParams();
			params.height = (width / 2 - 20) / 3 * 4;
			ViewGroup.LayoutParams view_params_1 = holder.my_comments2_item_view.getLayoutParams();
			view_params_1.height = (width / 2 - 20) / 3 * 4;
			ViewGroup.LayoutParams params1 = holder.my_comments2_item_text.getLayoutParams();
			params1.height = (width / 2 - 20) / 3 * 4;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position % 9 chooses one of nine placeholder backgrounds, so position 10 gets b2. In
		// delete mode a placeholder is set only when the cover has no tag. Otherwise it is also
		// set when the tag's text differs from the row's image URL, which clears a recycled cell
		// still showing another row's cover before the new load.
		if (controllState) {
			holder.my_comments2_item_delete.setVisibility(View.VISIBLE);
			if (holder.my_comments2_item_image.getTag() == null) {
				switch (position % 9) {
				case 0:
					holder.my_comments2_item_image.setImageResource(R.drawable.b1);
					break;
				case 1:
					holder.my_comments2_item_image.setImageResource(R.drawable.b2);
					break;
				case 2:
					holder.my_comments2_item_image.setImageResource(R.drawable.b3);
					break;
				case 3:
					holder.my_comments2_item_image.setImageResource(R.drawable.b4);
					break;
				case 4:
					holder.my_comments2_item_image.setImageResource(R.drawable.b5);
					break;
				case 5:
					holder.my_comments2_item_image.setImageResource(R.drawable.b6);
					break;
				case 6:
					holder.my_comments2_item_image.setImageResource(R.drawable.b7);
					break;
				case 7:
					holder.my_comments2_item_image.setImageResource(R.drawable.b8);
					break;
				case 8:
					holder.my_comments2_item_image.setImageResource(R.drawable.b9);
					break;
				default:
					holder.my_comments2_item_image.setImageResource(R.drawable.empty_photo);
					break;
				}
			}
		} else {
			holder.my_comments2_item_delete.setVisibility(View.GONE);
			if (holder.my_comments2_item_image.getTag() == null || !holder.my_comments2_item_image.getTag().toString().equals(mList.get(position).get("image").toString())) {
				switch (position % 9) {
				case 0:
					holder.my_comments2_item_image.setImageResource(R.drawable.b1);
					break;
				case 1:
					holder.my_comments2_item_image.setImageResource(R.drawable.b2);
					break;
				case 2:
					holder.my_comments2_item_image.setImageResource(R.drawable.b3);
					break;
				case 3:
					holder.my_comments2_item_image.setImageResource(R.drawable.b4);
					break;
				case 4:
					holder.my_comments2_item_image.setImageResource(R.drawable.b5);
					break;
				case 5:
					holder.my_comments2_item_image.setImageResource(R.drawable.b6);
					break;
				case 6:
					holder.my_comments2_item_image.setImageResource(R.drawable.b7);
					break;
				case 7:
					holder.my_comments2_item_image.setImageResource(R.drawable.b8);
					break;
				case 8:
					holder.my_comments2_item_image.setImageResource(R.drawable.b9);
					break;
				default:
					holder.my_comments2_item_image.setImageResource(R.drawable.empty_photo);
					break;
				}
			}
		}

		// The load is requested on every bind, whether or not a placeholder was just set. Each row
		// needs non-null "image" and "replycontent" values.
		imageLoader.loadImage(mList.get(position).get("image").toString(), holder.my_comments2_item_image, true);
		holder.my_comments2_item_text.setText(mList.get(position).get("replycontent").toString());
		// The score layout is hidden when movierating is empty or "0". Any other value must parse
		// as a float and is halved for the star bar, so "7" shows 3.5 stars and the text "7 分".
		if (!mList.get(position).get("movierating").toString().equals("") && !mList.get(position).get("movierating").toString().equals("0")) {
			holder.my_comments2_item_score_layout.setVisibility(View.VISIBLE);
			float rating = Float.parseFloat(mList.get(position).get("movierating").toString());
			holder.my_comments2_item_star.setRating(rating / 2);
			holder.my_comments2_item_score.setText(mList.get(position).get("movierating").toString() + " 分");
		} else {
			holder.my_comments2_item_score_layout.setVisibility(View.GONE);
		}
		// A new listener is attached on each bind and captures this bind's position and holder.
		holder.my_comments2_item_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (controllState) {
					if (gridview != null) {
						// The row map is captured before the animation starts, so the later
						// removal targets this map even if list positions shift before the fade
						// ends.
						final Map<String, Object> row = mList.get(position);
						// Matches by identity: the grid child must be the holder's item layout
						// object itself.
						int count = gridview.getChildCount();
						for (int i = 0; i < count; i++) {
							if (holder.my_comments2_item_layout == gridview.getChildAt(i)) {
								removePosition = i;
								break;
							}
						}
						// In a two-column grid, an even child index is treated as the left column
						// and an odd one as the right. The tapped child fades, and up to ten
						// following attached children get the two shift animations in alternation,
						// starting with right-left when the index is even. For example, with
						// removePosition 2 and 6 children, child 2 fades, 3 gets right-left, 4
						// gets bottom-top and 5 gets right-left.
						if (removePosition % 2 == 0) {
							Animation alpha_0 = AnimationUtils.loadAnimation(context, R.anim.delete_alpha_1_0);
							Animation translate_right_left = AnimationUtils.loadAnimation(context, R.anim.delete_tran_right_left);
							Animation translate_bottom_top = AnimationUtils.loadAnimation(context, R.anim.delete_tran_bottom_top);
							gridview.getChildAt(removePosition).startAnimation(alpha_0);
							if (count > removePosition + 1) {
								gridview.getChildAt(removePosition + 1).startAnimation(translate_right_left);
								if (count > removePosition + 2) {
									gridview.getChildAt(removePosition + 2).startAnimation(translate_bottom_top);
									if (count > removePosition + 3) {
										gridview.getChildAt(removePosition + 3).startAnimation(translate_right_left);
										if (count > removePosition + 4) {
											gridview.getChildAt(removePosition + 4).startAnimation(translate_bottom_top);
											if (count > removePosition + 5) {
												gridview.getChildAt(removePosition + 5).startAnimation(translate_right_left);
												if (count > removePosition + 6) {
													gridview.getChildAt(removePosition + 6).startAnimation(translate_bottom_top);
													if (count > removePosition + 7) {
														gridview.getChildAt(removePosition + 7).startAnimation(translate_right_left);
														if (count > removePosition + 8) {
															gridview.getChildAt(removePosition + 8).startAnimation(translate_bottom_top);
															if (count > removePosition + 9) {
																gridview.getChildAt(removePosition + 9).startAnimation(translate_right_left);
																if (count > removePosition + 10) {
																	gridview.getChildAt(removePosition + 10).startAnimation(translate_bottom_top);
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
							// The listener is set after startAnimation, and removal waits for the
							// fade to finish rather than happening at tap time.
							alpha_0.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								// The row leaves mList only after the fade ends, using the
								// row captured when the cover was tapped. The server delete
								// runs only when the network is available, but the local removal
								// happens either way.
								@Override
								public void onAnimationEnd(Animation animation) {
									// If building the event properties throws, the error is only
									// printed and the event is still sent, possibly with no title.
									JSONObject evt_prop = new JSONObject();
									try {
										evt_prop.put("片名", row.get("title").toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									ZhugeSDK.getInstance().onEvent(context, "V3.1_看过页点击删除影片cell", evt_prop);
									tid = row.get("tid").toString();
									if (commonUtil.isNetworkAvailable())
										new DoDeleteScore(jp, tid, formhash).execute();
									mList.remove(row);
									notifyDataSetChanged();
								}
							});
						} else {
							// This odd-index branch mirrors the even one, with the two shift
							// animations alternating in the opposite order: bottom-top first.
							Animation alpha_0 = AnimationUtils.loadAnimation(context, R.anim.delete_alpha_1_0);
							Animation translate_right_left = AnimationUtils.loadAnimation(context, R.anim.delete_tran_right_left);
							Animation translate_bottom_top = AnimationUtils.loadAnimation(context, R.anim.delete_tran_bottom_top);
							gridview.getChildAt(removePosition).startAnimation(alpha_0);
							if (count > removePosition + 1) {
								gridview.getChildAt(removePosition + 1).startAnimation(translate_bottom_top);
								if (count > removePosition + 2) {
									gridview.getChildAt(removePosition + 2).startAnimation(translate_right_left);
									if (count > removePosition + 3) {
										gridview.getChildAt(removePosition + 3).startAnimation(translate_bottom_top);
										if (count > removePosition + 4) {
											gridview.getChildAt(removePosition + 4).startAnimation(translate_right_left);
											if (count > removePosition + 5) {
												gridview.getChildAt(removePosition + 5).startAnimation(translate_bottom_top);
												if (count > removePosition + 6) {
													gridview.getChildAt(removePosition + 6).startAnimation(translate_right_left);
													if (count > removePosition + 7) {
														gridview.getChildAt(removePosition + 7).startAnimation(translate_bottom_top);
														if (count > removePosition + 8) {
															gridview.getChildAt(removePosition + 8).startAnimation(translate_right_left);
															if (count > removePosition + 9) {
																gridview.getChildAt(removePosition + 9).startAnimation(translate_bottom_top);
																if (count > removePosition + 10) {
																	gridview.getChildAt(removePosition + 10).startAnimation(translate_right_left);
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
							alpha_0.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								// Same removal as the left-column branch: analytics event,
								// optional server delete, then local removal of the tapped
								// row.
								@Override
								public void onAnimationEnd(Animation animation) {
									JSONObject evt_prop = new JSONObject();
									try {
										evt_prop.put("片名", row.get("title").toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									ZhugeSDK.getInstance().onEvent(context, "V3.1_看过页点击删除影片cell", evt_prop);
									tid = row.get("tid").toString();
									if (commonUtil.isNetworkAvailable())
										new DoDeleteScore(jp, tid, formhash).execute();
									mList.remove(row);
									notifyDataSetChanged();
								}
							});
						}

					}

				} else {
					// Outside delete mode, a tap logs an analytics event carrying the film title
					// and then opens the detail screen for this row.
					JSONObject evt_prop = new JSONObject();
					try {
						evt_prop.put("片名", mList.get(position).get("title").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ZhugeSDK.getInstance().onEvent(context, "V3.1_看过页点击影片cell", evt_prop);
					// In comment mode the tapped adapter position is left in the shared
					// clickPosition for other screens to read; otherwise it is cleared to -1.
					if (commentState) {
						MyApplication.clickPosition = position;
					} else {
						MyApplication.clickPosition = -1;
					}
					// The intent carries the cover's on-screen position, its size and the current
					// orientation for the detail screen, along with film fields copied from the
					// row. Every key read here must be present and non-null, because each value is
					// converted with toString.
					Intent intent = new Intent(context, DetailMain.class);
					intent.putExtra("tid", mList.get(position).get("tid").toString());
					// getLocationOnScreen fills location with x at index 0 and y at index 1,
					// measured in screen coordinates.
					int[] location = new int[2];
					holder.my_comments2_item_image.getLocationOnScreen(location);
					intent.putExtra("orientation", context.getResources().getConfiguration().orientation);
					intent.putExtra("left", location[0]);
					intent.putExtra("top", location[1]);
					intent.putExtra("width", holder.my_comments2_item_image.getWidth());
					intent.putExtra("height", holder.my_comments2_item_image.getHeight());
					intent.putExtra("imageUrl", mList.get(position).get("image").toString());
					intent.putExtra("original_title", mList.get(position).get("original_title").toString());
					intent.putExtra("title", mList.get(position).get("title").toString());
					intent.putExtra("itemratingaverage", mList.get(position).get("itemratingaverage").toString());
					intent.putExtra("itemratingcount", mList.get(position).get("itemratingcount").toString());
					intent.putExtra("pubdate", mList.get(position).get("pubdate").toString());
					intent.putExtra("itemruntime", mList.get(position).get("itemruntime").toString());
					intent.putExtra("directors", mList.get(position).get("directors").toString());
					intent.putExtra("casts", mList.get(position).get("casts").toString());
					intent.putExtra("itemsummary", mList.get(position).get("itemsummary").toString());
					intent.putExtra("message", mList.get(position).get("message").toString());
					intent.putExtra("isliked", mList.get(position).get("isliked").toString());
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches one inflated cell's child views. It is stored as that cell's tag so recycled cells
	 * skip the findViewById lookups.
	 */
	public final class ViewHolder {
		public ImageView my_comments2_item_image; // 封面
		public TextView my_comments2_item_text; // 评论内容
		public TextView my_comments2_item_score; // 评论后评的分数
		public View my_comments2_item_view; // 空白view
		public LinearLayout my_comments2_item_score_layout; // 评论后的分数布局
		private RatingBar my_comments2_item_star; // 评论后的星级
		/**
		 * Compared by identity with the grid's children to find the tapped cell's child index in
		 * delete mode.
		 */
		public RelativeLayout my_comments2_item_layout;
		/**
		 * Shown only in delete mode. No listener is attached to it here; deletion is triggered by
		 * tapping the cover.
		 */
		public ImageView my_comments2_item_delete;
	}

}
