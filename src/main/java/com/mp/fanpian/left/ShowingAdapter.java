/*
 * Binds a list of movie records, each a map from string keys to values, to list rows and wires up
 * each row's buttons. getView fills a recycled row through ViewHolder and decides which fields
 * show. It also puts the row in one of three like states and attaches click handlers. Those
 * handlers log analytics events, open the login, scoring, trailer, detail or list-joining screens,
 * or start like and score-deletion requests. The more button and the seen state open showMorePop
 * and showDeleteScore, which read the row index stored just before in shareposition or
 * clickPosition. Confirming a score deletion edits the shared map list in place and redraws the
 * list.
 */
package com.mp.fanpian.left;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.detail.DoDeleteScore;
import com.mp.fanpian.detail.DoScore;
import com.mp.fanpian.find.JoinTheYingdan;
import com.mp.fanpian.see.VideoViewActivity2;
import com.mp.fanpian.userinfo.Login;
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

public class ShowingAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Backing rows, public so callers can reach them. Every map is read with toString on fixed
	 * keys, so a missing key throws NullPointerException when the row is drawn or clicked.
	 */
	public List<Map<String, Object>> mList;
	private CommonUtil commonUtil;
	/**
	 * Sent with like, score and score-deletion requests and handed to the scoring screen.
	 */
	private String formhash = "";
	private Animation anim;
	private Context context;
	private JSONParser jp;
	private ImageLoader imageLoader;
	/**
	 * Read once from the userinfo preferences in the constructor; empty means not logged in, and a
	 * login made after this adapter was built is not seen by it.
	 */
	private String uid = "";
	/**
	 * Screen label spliced into every row analytics event name, as in V3.1_ plus from plus the
	 * action.
	 */
	private String from = "";
	/**
	 * Row index that the more popup's actions read; the share button sets it just before calling
	 * showMorePop.
	 */
	private int shareposition;

	/**
	 * 暂存item中的view对象
	 * 
	 */
	public final class ViewHolder {
		public ImageView showing_item_image;
		public ImageView showing_item_movie_start;

		public TextView showing_item_name;
		public TextView showing_item_director;
		public TextView showing_item_staring;
		public TextView showing_item_content;

		public TextView showing_item_director_title;
		public TextView showing_item_staring_title;
		public TextView showing_item_time;
		public TextView showing_item_time_title;

		// 点赞相关控件
		public TextView showing_item_comment_count;
		public TextView showing_item_like_count;
		public ImageView showing_item_like_image;
		private LinearLayout showing_item_like_layout;
		private TextView showing_item_like_text;

		private ImageView showing_item_comment_image;
		private LinearLayout showing_item_comment_layout;
		private TextView showing_item_comment_text;

		private LinearLayout showing_item_share;
	}

	/**
	 * @param context
	 * @param pList
	 *            继承Object使用Arraylist<Object>，或用Map<String,object>接收数据自定义对象
	 */
	public ShowingAdapter(Context context, List<Map<String, Object>> pList,
			String formhash, String from) {
		mInflater = LayoutInflater.from(context);
		this.commonUtil = new CommonUtil(context);
		this.formhash = formhash;
		this.context = context;
		this.jp = new JSONParser(context);
		this.from = from;
		imageLoader = ImageLoader.getInstance();
		// The uid is taken here only, so the login checks in the click handlers use this snapshot.
		SharedPreferences sp = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		// A null or empty list is replaced by a new ArrayList so getCount never sees null. Only a
		// non-empty list is kept by reference, so later edits to it appear after
		// notifyDataSetChanged. Items added to a list that was empty at construction never appear.
		if (pList != null && pList.size() > 0) {
			// 回传
			mList = pList;
		} else {
			mList = new ArrayList<Map<String, Object>>();
		}
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	/**
	 * Ids are the row positions, so an item's id shifts when rows are inserted or removed before
	 * it.
	 */
	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated and its views looked up once, then the holder is stored as the
		// view's tag; a recycled row reuses that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			// 导入每单元格的布局文件
			convertView = mInflater.inflate(R.layout.showing_item, null);
			holder.showing_item_image = (ImageView) convertView
					.findViewById(R.id.showing_item_image);
			holder.showing_item_movie_start = (ImageView) convertView
					.findViewById(R.id.showing_item_movie_start);
			holder.showing_item_like_image = (ImageView) convertView
					.findViewById(R.id.showing_item_like_image);
			holder.showing_item_name = (TextView) convertView
					.findViewById(R.id.showing_item_name);
			holder.showing_item_director = (TextView) convertView
					.findViewById(R.id.showing_item_director);
			holder.showing_item_staring = (TextView) convertView
					.findViewById(R.id.showing_item_staring);
			holder.showing_item_content = (TextView) convertView
					.findViewById(R.id.showing_item_content);

			holder.showing_item_comment_count = (TextView) convertView
					.findViewById(R.id.showing_item_comment_count);
			holder.showing_item_like_count = (TextView) convertView
					.findViewById(R.id.showing_item_like_count);

			holder.showing_item_share = (LinearLayout) convertView
					.findViewById(R.id.showing_item_share);
			holder.showing_item_like_layout = (LinearLayout) convertView
					.findViewById(R.id.showing_item_like_layout);
			holder.showing_item_like_text = (TextView) convertView
					.findViewById(R.id.showing_item_like_text);
			holder.showing_item_comment_layout = (LinearLayout) convertView
					.findViewById(R.id.showing_item_comment_layout);
			holder.showing_item_comment_image = (ImageView) convertView
					.findViewById(R.id.showing_item_comment_image);
			holder.showing_item_comment_text = (TextView) convertView
					.findViewById(R.id.showing_item_comment_text);
			holder.showing_item_time = (TextView) convertView
					.findViewById(R.id.showing_item_time);

			holder.showing_item_time_title = (TextView) convertView
					.findViewById(R.id.showing_item_time_title);
			holder.showing_item_director_title = (TextView) convertView
					.findViewById(R.id.showing_item_director_title);
			holder.showing_item_staring_title = (TextView) convertView
					.findViewById(R.id.showing_item_staring_title);

			// 将控件的引用添加到convertView的Tag中
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The placeholder is set only when the image view's tag is absent or differs from this
		// row's image URL. A recycled view already tagged with the same URL keeps its current
		// picture instead of flashing a placeholder.
		if (holder.showing_item_image.getTag() == null
				|| !holder.showing_item_image.getTag().toString()
						.equals(mList.get(position).get("image").toString())) {
			// Placeholders cycle through nine drawables by position: for example position 10 gives
			// 10 % 9 = 1 and so b2.
			switch (position % 9) {
			case 0:
				holder.showing_item_image.setImageResource(R.drawable.b1);
				break;

			case 1:
				holder.showing_item_image.setImageResource(R.drawable.b2);
				break;

			case 2:
				holder.showing_item_image.setImageResource(R.drawable.b3);
				break;

			case 3:
				holder.showing_item_image.setImageResource(R.drawable.b4);
				break;

			case 4:
				holder.showing_item_image.setImageResource(R.drawable.b5);
				break;

			case 5:
				holder.showing_item_image.setImageResource(R.drawable.b6);
				break;

			case 6:
				holder.showing_item_image.setImageResource(R.drawable.b7);
				break;

			case 7:
				holder.showing_item_image.setImageResource(R.drawable.b8);
				break;

			case 8:
				holder.showing_item_image.setImageResource(R.drawable.b9);
				break;

			default:
				holder.showing_item_image.setImageResource(R.drawable.empty_photo);
				break;
			}
		}

		// The real image is requested on every bind, whatever the placeholder check above decided.
		imageLoader.loadImage(mList.get(position).get("image").toString(),
				holder.showing_item_image, true);

		holder.showing_item_name.setText(mList.get(position).get("subject")
				.toString());
		// The message is rendered as HTML, while subject, replies and liketimes are shown as plain
		// text.
		holder.showing_item_content.setText(Html.fromHtml(mList.get(position)
				.get("message").toString()));

		holder.showing_item_comment_count.setText(mList.get(position)
				.get("replies").toString());
		holder.showing_item_like_count.setText(mList.get(position).get(
				"liketimes").toString());
		// Release date, directors and cast each hide their value and title together when the value
		// is empty or 0. Otherwise both are shown again, because a recycled row may carry the
		// opposite visibility.
		if (mList.get(position).get("pubdate").toString().equals("")
				|| mList.get(position).get("pubdate").toString().equals("0")) {
			holder.showing_item_time.setVisibility(View.GONE);
			holder.showing_item_time_title.setVisibility(View.GONE);
		} else {
			holder.showing_item_time.setVisibility(View.VISIBLE);
			holder.showing_item_time_title.setVisibility(View.VISIBLE);
			holder.showing_item_time.setText(Html.fromHtml(mList.get(position)
					.get("pubdate").toString()));
		}

		if (mList.get(position).get("directors").toString().equals("")
				|| mList.get(position).get("directors").toString().equals("0")) {
			holder.showing_item_director.setVisibility(View.GONE);
			holder.showing_item_director_title.setVisibility(View.GONE);
		} else {
			holder.showing_item_director.setVisibility(View.VISIBLE);
			holder.showing_item_director_title.setVisibility(View.VISIBLE);
			holder.showing_item_director.setText(mList.get(position)
					.get("directors").toString());
		}

		if (mList.get(position).get("casts").toString().equals("")
				|| mList.get(position).get("casts").toString().equals("0")) {
			holder.showing_item_staring.setVisibility(View.GONE);
			holder.showing_item_staring_title.setVisibility(View.GONE);
		} else {
			holder.showing_item_staring.setVisibility(View.VISIBLE);
			holder.showing_item_staring_title.setVisibility(View.VISIBLE);
			holder.showing_item_staring.setText(mList.get(position)
					.get("casts").toString());
		}


		// A seen row takes precedence over isliked. parseInt on scoreold throws
		// NumberFormatException when the value is not a whole number.
		if (mList.get(position).get("isseen").toString().equals("1")) {
			int scores = Integer.parseInt(mList.get(position).get("scoreold")
					.toString());
			holder.showing_item_like_image.setImageResource(R.drawable.followed);
			holder.showing_item_like_text.setText("看过");
			holder.showing_item_like_count.setTag("2"); // 2代表 看过
			holder.showing_item_comment_image.setImageResource(R.drawable.star22);

			// Scores 10, 9, 8, 7 and 6 each get their own label; 3 to 5 share one and 1 to 2 share
			// another. Any other value, such as 0 or 11, shows the grey icon and the unrated text.
			if (scores == 10) {
				holder.showing_item_comment_text.setText(scores + "分 完美");
			} else if (scores == 7) {
				holder.showing_item_comment_text.setText(scores + "分 还不错");
			} else if (scores == 8) {
				holder.showing_item_comment_text.setText(scores + "分 相当好");
			} else if (scores == 9) {
				holder.showing_item_comment_text.setText(scores + "分  棒极了");
			} else if (scores == 6) {
				holder.showing_item_comment_text.setText(scores + "分  一般般");
			} else if (scores == 5 || scores == 4 || scores == 3) {
				holder.showing_item_comment_text.setText(scores + "分  比较差");
			} else if (scores == 1 || scores == 2) {
				holder.showing_item_comment_text.setText(scores + "分  超级烂");
			} else {
				// 其他分数都显示为未评分
				holder.showing_item_comment_image.setImageResource(R.drawable.seed_gary);
				holder.showing_item_comment_text.setText("未评分");
			}
		} else {
			// A row that is not seen takes tag 0 or 1 from isliked, and its comment side offers
			// the mark-as-seen action instead of a score.
			if (mList.get(position).get("isliked").toString().equals("0")) {
				holder.showing_item_like_count.setTag("0");
				holder.showing_item_like_image
						.setImageResource(R.drawable.index_follow);
			} else {
				holder.showing_item_like_count.setTag("1");
				holder.showing_item_like_image
						.setImageResource(R.drawable.followed);
			}
			holder.showing_item_like_text.setText("想看");
			holder.showing_item_comment_image
					.setImageResource(R.drawable.seed_gary);
			holder.showing_item_comment_text.setText("看过");
		}

		// 加减评论、点赞的数量
		holder.showing_item_like_layout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 设置当前点击的项目
						MyApplication.clickPosition = position;

						// Tag 0 plays the like animation on the shared static
						// MyApplication.followImageView first, so the animation runs even when the
						// network check below fails.
						if (holder.showing_item_like_count.getTag().toString()
								.equals("0")) {
							anim = AnimationUtils.loadAnimation(context,
									R.anim.anim_like);
							MyApplication.followImageView
									.setImageResource(R.drawable.followed);
							MyApplication.followImageView.startAnimation(anim);
						}

						// Tag 1 logs a cancel event and tag 2 opens the confirmation dialog,
						// returning before any like request; only tags 0 and 1 reach DoLike.
						if (holder.showing_item_like_count.getTag().toString()
								.equals("1")) {// 如果是已经关注的，取消关注
							JSONObject eventObject = new JSONObject();
							try {
								eventObject.put("操作结果", "取消想看");;
								eventObject.put("片名", mList.get(position).get("subject").toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (from.equals("影单详情页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+from+"点击想看按钮", eventObject);
							}else {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+from+"点击想看按钮", eventObject);
							}
						} else if (holder.showing_item_like_count.getTag()
								.toString().equals("2")) {//如果是已经看过的，取消看过
							//弹出对话确认框	
							clickPosition = position;
							// showDeleteScore reads clickPosition rather than taking a parameter,
							// which is why the index is stored just before the call.
							showDeleteScore();
							return;
						} else {
							JSONObject eventObject = new JSONObject();
							try {
								eventObject.put("操作结果", "想看");;
								eventObject.put("片名", mList.get(position).get("subject").toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (from.equals("影单详情页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+from+"点击想看按钮", eventObject);
							}else {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+from+"点击想看按钮", eventObject);
							}
						}
						// DoLike receives this row's like image and count view together with its
						// tid and formhash. Without a network nothing is started and the row's tag
						// stays as it was.
						if (commonUtil.isNetworkAvailable()) {
							new DoLike(context, holder.showing_item_like_image,
									holder.showing_item_like_count, mList.get(
											position).get("tid").toString(),
									formhash).execute();
						}
					}
				});

		holder.showing_item_comment_layout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The comment handler stores the row in the adapter's own clickPosition,
						// not in MyApplication.clickPosition as the like and cell handlers do.
						clickPosition = position;
						JSONObject eventObject = new JSONObject();
						try {
							eventObject.put("片名", mList.get(position).get("subject").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (from.equals("影单详情页")) {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+from+"点击看过按钮", eventObject);
						}else {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+from+"点击看过按钮", eventObject);
						}
						// Without a uid the user is sent to login. Otherwise DoScore is started
						// for a result with request code 88, which requires the context to be an
						// Activity or the cast throws.
						if (uid.equals("")) {
							Intent intent = new Intent(context, Login.class);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, DoScore.class);
							intent.putExtra("tid", mList.get(position).get("tid").toString());
							intent.putExtra("formhash", formhash);
							intent.putExtra("title",mList.get(position).get("subject").toString());
							((Activity) context).startActivityForResult(intent, 88);
						}
					}
				});

		// A trailerurl of 0 means no trailer. The play badge is hidden and the poster gets a no-op
		// listener, replacing any trailer listener left on a recycled row.
		if (!mList.get(position).get("trailerurl").toString().equals("0")) {
			holder.showing_item_movie_start.setVisibility(View.VISIBLE);
			holder.showing_item_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject eventObject = new JSONObject();
					try {
						eventObject.put("片名", mList.get(position).get("subject").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (from.equals("影单详情页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+from+"点击播放预告片按钮", eventObject);
					}else {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+from+"点击播放预告片按钮", eventObject);
					}
					// The player receives the trailer url and the row's title key, not the subject
					// shown in the row.
					Intent show = new Intent(context, VideoViewActivity2.class);
					show.putExtra("url", mList.get(position).get("trailerurl").toString());
					show.putExtra("name", mList.get(position).get("title").toString());
					show.putExtra("zhuge", "预告片");
					context.startActivity(show);
				}
			});
		} else {
			holder.showing_item_movie_start.setVisibility(View.GONE);
			holder.showing_item_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		holder.showing_item_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("片名", mList.get(position).get("subject").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (from.equals("影单详情页")) {
					ZhugeSDK.getInstance().onEvent(context, "V3.1_"+from+"点击更多按钮", eventObject);
				}else {
					ZhugeSDK.getInstance().onEvent(context, "V3.1_"+from+"点击更多按钮", eventObject);
				}
				// Stores the row for the popup's handlers, which run later and read shareposition
				// because they cannot see this position.
				shareposition = position;
				showMorePop();
			}
		});

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("片名", mList.get(position).get("subject").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (from.equals("影单详情页")) {
					ZhugeSDK.getInstance().onEvent(context, "V3.1_"+from+"点击影片cell", eventObject);
				}else {
					ZhugeSDK.getInstance().onEvent(context, "V3.1_"+from+"点击影片cell", eventObject);
				}
				// The whole-row tap records the row in the shared static clickPosition and then
				// opens the detail screen with the fields that screen receives.
				MyApplication.clickPosition = position;
				Intent intent = new Intent(context, DetailMain.class);
				intent.putExtra("tid", mList.get(position).get("tid").toString());
				// getLocationOnScreen fills the array with x then y, measured at tap time, which
				// are passed as left and top along with the poster's current width and height.
				int[] location = new int[2];
				holder.showing_item_image.getLocationOnScreen(location);
				// The current screen orientation is passed along with the poster geometry.
				intent.putExtra("orientation",context.getResources().getConfiguration().orientation);
				intent.putExtra("left", location[0]);
				intent.putExtra("top", location[1]);
				intent.putExtra("width", holder.showing_item_image.getWidth());
				intent.putExtra("height",holder.showing_item_image.getHeight());
				intent.putExtra("imageUrl", mList.get(position).get("image").toString());
				intent.putExtra("original_title",mList.get(position).get("original_title").toString());
				intent.putExtra("title", mList.get(position).get("title").toString());
				intent.putExtra("itemratingaverage",mList.get(position).get("itemratingaverage").toString());
				intent.putExtra("itemratingcount",mList.get(position).get("itemratingcount").toString());
				intent.putExtra("pubdate",mList.get(position).get("pubdate").toString());
				intent.putExtra("itemruntime",mList.get(position).get("itemruntime").toString());
				intent.putExtra("directors",mList.get(position).get("directors").toString());
				intent.putExtra("casts",mList.get(position).get("casts").toString());
				intent.putExtra("itemsummary",mList.get(position).get("itemsummary").toString());
				intent.putExtra("message",mList.get(position).get("message").toString());
				intent.putExtra("isliked",mList.get(position).get("isliked").toString());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 显示更多pop
	 */

	private void showMorePop() {
		// Shows a full-screen popup over the Activity's decor view at 0,0, so the context must be
		// an Activity. It is focusable and outside-touchable with a background drawable set, and
		// this combination lets outside touches and back close it.
		View menu = LayoutInflater.from(context).inflate(
				R.layout.showing_pop, null);
		final PopupWindow pop ;
		pop = new PopupWindow(menu, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		pop.setAnimationStyle(R.style.dialogWindowAnim);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

		RelativeLayout showing_pop_layout = (RelativeLayout) menu
				.findViewById(R.id.showing_pop_layout);
		
		RelativeLayout showing_pop_layout_bg = (RelativeLayout) menu
				.findViewById(R.id.showing_pop_layout_bg);
		
		TextView showing_pop_follow = (TextView) menu
				.findViewById(R.id.showing_pop_follow);
		showing_pop_follow.setText("加入影单");

		TextView showing_pop_share = (TextView) menu
				.findViewById(R.id.showing_pop_share);

		// The background layer fades in with its own animation, separate from the window's
		// dialogWindowAnim style.
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.alpha_find_pop_bg);
		showing_pop_layout_bg.startAnimation(anim);
		
		// Tapping the outer layout dismisses the popup, so the area around the buttons acts as the
		// close target.
		showing_pop_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		showing_pop_follow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Joining a list needs a uid, and without one login is opened instead. In both
				// cases the popup closes after the tap.
				if (uid.equals("")) {
					Intent intentLB = new Intent(context,
							Login.class);
					context.startActivity(intentLB);
				} else {
					ZhugeSDK.getInstance().onEvent(context, "V3.1_更多页点击加入影单按钮");
					Intent intent = new Intent(context,
							JoinTheYingdan.class);
					intent.putExtra("tid", mList.get(shareposition)
							.get("tid").toString());
					context.startActivity(intent);
				}
				pop.dismiss();
			}
		});

		showing_pop_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONObject eventObject = new JSONObject();
				try {
					// The event and the share sheet both take their content from the row in
					// shareposition.
					eventObject.put("内容标题", mList.get(shareposition).get("subject").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(context, "V3.1_更多页点击分享按钮", eventObject);
				// The share link is CommonUtil.SERVER_IP followed by the thread path and the row's
				// tid; the title, message and image come from the same row.
				new SharePopup(context, mList.get(shareposition)
						.get("subject").toString(), mList.get(shareposition)
						.get("message").toString(), mList.get(shareposition)
						.get("image").toString(), CommonUtil.SERVER_IP
						+ "forum.php?mod=viewthread&isfrommobile=1&tid="
						+ mList.get(shareposition).get("tid").toString());
				pop.dismiss();
			}
		});

	}

	/**
	 * Row index for showDeleteScore; public and written by the like and comment handlers before
	 * the dialog is shown.
	 */
	public int clickPosition = 0;
	
	/**
	 * 取消看过，弹出提示框
	 */
	public void showDeleteScore() {
		// Builds a two-button confirm dialog from the exit layout with zero spacing around it; the
		// cancel button only dismisses it.
		View inputDialog = LayoutInflater.from(context).inflate(
				R.layout.exit, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		dialog.setView(inputDialog, 0, 0, 0, 0);
		dialog.show();
		TextView exit_title = (TextView) inputDialog
				.findViewById(R.id.exit_title);
		TextView exit_message = (TextView) inputDialog
				.findViewById(R.id.exit_message);
		TextView my_list_detail_detele_cancel = (TextView) inputDialog
				.findViewById(R.id.my_list_detail_detele_cancel);
		TextView my_list_detail_detele_ok = (TextView) inputDialog
				.findViewById(R.id.my_list_detail_detele_ok);

		exit_title.setText("是否取消看过");
		exit_message.setText("若取消看过，您的评分也将被删除");

		my_list_detail_detele_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 请求取消看过
				String tid = mList.get(clickPosition).get("tid").toString();//获取点击的时候记录下来的位置
				// 下面3行代码把数据更新
				mList.get(clickPosition).put("isseen", "0"); // 把这个值更新
				mList.get(clickPosition).put("isliked", "0");
				// Redrawing makes getView give the row tag 0 and the empty like icon, so the next
				// like tap goes through the tag 0 path.
				notifyDataSetChanged();
				if (commonUtil.isNetworkAvailable()) {
					new DoDeleteScore(jp,tid, formhash).execute();
				}
				dialog.dismiss();
			}
		});
	}
}
