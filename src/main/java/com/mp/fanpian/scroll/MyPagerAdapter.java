/*
 * Builds the pages of a horizontally paged feed from a shared list of string-keyed maps, choosing
 * one of four layouts for each entry by its "idtype": a collection, a movie activity, a channel,
 * or a movie card for any other value. instantiateItem turns pager positions into list indexes by
 * moving the static ScrollPage.list_position by the step between successive positions. It also
 * stores each page's values as view tags that its click listeners read back later. Clicks open
 * detail screens, toggle follow and want-to-see state through background tasks, and write the new
 * state back into the maps so pages built later show it. changeScore repaints the movie card last
 * clicked, and destroyItem reveals pages hidden behind the "b" flag while updating ScrollPage's
 * shared views.
 */
package com.mp.fanpian.scroll;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.createactivity.CreateActivity;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.detail.DoDeleteScore;
import com.mp.fanpian.detail.DoScore;
import com.mp.fanpian.find.JoinTheYingdan;
import com.mp.fanpian.find.MyFollowYingdan;
import com.mp.fanpian.salon.SalonDetail;
import com.mp.fanpian.salon.SalonFollow;
import com.mp.fanpian.see.NearSee;
import com.mp.fanpian.see.SeeDetail;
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

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page count comes from totalSize rather than list.size(), so positions run far past the list.
 * Filled pages read their entry through ScrollPage.list_position, never directly by position.
 */
public class MyPagerAdapter extends PagerAdapter {
	/**
	 * Shared with the caller. Click handlers write "isliked", "isseen", "scoreold", "isfollowed"
	 * and "b" back into these maps, so pages inflated later reflect the change.
	 */
	public List<Map<String, Object>> list;
	public int totalSize;
	private Context context;
	/**
	 * The last position handed to instantiateItem once filling has started. A value of 0 means
	 * none yet, so the first filled page adopts its own position and leaves list_position where it
	 * was.
	 */
	public int cur = 0;
	private JSONParser jsonParser;
	/**
	 * Becomes true at position 10004 and is never reset here. Until then instantiateItem adds
	 * bare, unfilled pages.
	 */
	private boolean start = false;
	/**
	 * While this is true, destroyItem returns early for a hidden page tagged
	 * ScrollPage.proPosition - 1. That early return clears the flag, so it happens at most once
	 * unless the flag is set again from outside.
	 */
	public boolean oneState = true;
	/**
	 * Sent with the follow, like, score and delete requests made from this adapter.
	 */
	public String formhash;
	/**
	 * Views of the movie card last tapped for scoring or details. changeScore writes into them,
	 * and they stay null until such a tap, which changeScore checks through comment_imageview.
	 */
	private ImageView like_imageview;
	private ImageView comment_imageview;
	private TextView like_textview;
	private TextView comment_textview;
	private CommonUtil commonUtil;
	private int width = 0;
	private int height = 0;
	/**
	 * Copied from the share button's tags on each "more" tap and read by pagePop's listeners, so
	 * the popup acts on the card that opened it.
	 */
	private String sharetid = "";
	private String shareSubject = "";
	private String shareMessage = "";
	private String shareImage = "";
	/**
	 * Loaded anew on each successful like to animate ScrollPage's shared like icon.
	 */
	private Animation anim;
	private ImageLoader imageLoader;

	/**
	 * The context must be an Activity. It is cast to one here to read the display size, and later
	 * to start the score screen for a result and to anchor the popup; any other Context throws
	 * ClassCastException.
	 */
	public MyPagerAdapter(int totalSize, List<Map<String, Object>> list,
			Context context, String formhash) {
		this.list = list;
		this.totalSize = totalSize;
		this.context = context;
		this.jsonParser = new JSONParser(this.context);
		this.commonUtil = new CommonUtil(this.context);
		this.formhash = formhash;
		this.imageLoader = ImageLoader.getInstance();
		// The screen height read once here sets the image heights in instantiateItem.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	@Override
	public int getCount() {
		return totalSize;
	}

	/**
	 * instantiateItem returns the inflated page itself as its key, so identity comparison is
	 * enough.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Inflates a page and, once filling has started, points ScrollPage.list_position at this
	 * page's entry and binds a layout by "idtype". Because the index moves by the difference
	 * between this position and the previous filled one, pages must be created in list order. For
	 * example, with cur at 10004 and list_position 0, creating 10005 moves the index to 1 and
	 * creating 10006 moves it to 2.
	 */
	@Override
	public Object instantiateItem(ViewGroup view, int position) {

		View v = LayoutInflater.from(view.getContext()).inflate(
				R.layout.scroll_page_item, null);
		// Position 10004 is the page that switches filling on; earlier positions get an empty
		// inflated page.
		if (position == 10004) {
			start = true;
		}
		// Every read from list below depends on list_position pointing at this page's entry, so
		// the shared index is updated before any of them.
		if (start) {
			final LinearLayout scroll_page_item_layout = (LinearLayout) v
					.findViewById(R.id.scroll_page_item_layout);
			// The pager position goes in the outer layout's plain tag. The list index goes under a
			// keyed tag so that taps made later still find this page's entry after list_position
			// has moved on.
			scroll_page_item_layout.setTag(position);
			if (cur == 0) {
				cur = position;
			}
			// Moves the shared index by the pager step. The step can be negative: going from 10006
			// to 10005 lowers the index by one.
			ScrollPage.list_position += position - cur;
			scroll_page_item_layout.setTag(R.id.index_list_position,
					ScrollPage.list_position);
			cur = position;
			final RelativeLayout scroll_page_item_relayout = (RelativeLayout) v
					.findViewById(R.id.scroll_page_item_relayout);
			final RelativeLayout scroll_page_item_collection_layout = (RelativeLayout) v
					.findViewById(R.id.scroll_page_item_collection_layout);
			final RelativeLayout scroll_page_item_activity_layout = (RelativeLayout) v
					.findViewById(R.id.scroll_page_item_activity_layout);
			final RelativeLayout scroll_page_item_salon_layout = (RelativeLayout) v
					.findViewById(R.id.scroll_page_item_salon_layout);

			// Each page inflates all four layouts, so each branch shows one and hides the other
			// three. Every key read from the entry must be present, because a missing key yields
			// null and toString then throws NullPointerException.
			if (list.get(ScrollPage.list_position).get("idtype").toString()
					.equals("collection")) {
				scroll_page_item_collection_layout.setVisibility(View.VISIBLE);
				scroll_page_item_relayout.setVisibility(View.GONE);
				scroll_page_item_activity_layout.setVisibility(View.GONE);
				scroll_page_item_salon_layout.setVisibility(View.GONE);

				ImageView spic_image = (ImageView) v
						.findViewById(R.id.spic_image);
				TextView spic_title = (TextView) v
						.findViewById(R.id.spic_title);
				TextView spic_message = (TextView) v
						.findViewById(R.id.spic_message);

				ViewGroup.LayoutParams linearParams = spic_image
						.getLayoutParams();
				// The image height is eleven 22nds of the screen height, with the integer division
				// first. On a 1920-pixel screen, 1920 / 22 = 87 and 87 * 11 = 957 pixels.
				linearParams.height = (height / 22) * 11;
				spic_image.setImageResource(R.drawable.empty_photo);
				imageLoader.loadImage(
						list.get(ScrollPage.list_position).get("image")
								.toString(), spic_image, true);

				spic_title.setText(list.get(ScrollPage.list_position)
						.get("name").toString());
				spic_message.setText(list.get(ScrollPage.list_position)
						.get("desc").toString());

				// Values the tap handler needs are copied from the entry into keyed tags now,
				// because list_position will have moved by the time the page is tapped.
				scroll_page_item_collection_layout.setTag(
						R.id.index_collection_tid,
						list.get(ScrollPage.list_position).get("tid")
								.toString());
				scroll_page_item_collection_layout.setTag(
						R.id.index_collection_name,
						list.get(ScrollPage.list_position).get("name")
								.toString());
				scroll_page_item_collection_layout.setTag(
						R.id.index_collection_desc,
						list.get(ScrollPage.list_position).get("desc")
								.toString());
				scroll_page_item_collection_layout.setTag(
						R.id.index_collection_image,
						list.get(ScrollPage.list_position).get("image")
								.toString());

				// A tap anywhere on the page opens MyFollowYingdan with the stored id, name,
				// description and image, plus a "from" label naming the calling screen.
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View clicked) {
						Intent intent = new Intent(context,
								MyFollowYingdan.class);
						intent.putExtra(
								"ctid",
								scroll_page_item_collection_layout.getTag(
										R.id.index_collection_tid).toString());
						intent.putExtra(
								"title",
								scroll_page_item_collection_layout.getTag(
										R.id.index_collection_name).toString());
						intent.putExtra(
								"desc",
								scroll_page_item_collection_layout.getTag(
										R.id.index_collection_desc).toString());
						intent.putExtra(
								"image",
								scroll_page_item_collection_layout.getTag(
										R.id.index_collection_image).toString());
						intent.putExtra("from", "影单详情页");
						context.startActivity(intent);
					}
				});

			} else if (list.get(ScrollPage.list_position).get("idtype")
					.toString().equals("movieactivity")) {
				scroll_page_item_collection_layout.setVisibility(View.GONE);
				scroll_page_item_relayout.setVisibility(View.GONE);
				scroll_page_item_activity_layout.setVisibility(View.VISIBLE);
				scroll_page_item_salon_layout.setVisibility(View.GONE);
				TextView spia_buy = (TextView) v.findViewById(R.id.spia_buy);
				TextView spia_addr = (TextView) v.findViewById(R.id.spia_addr);
				ImageView spia_image = (ImageView) v
						.findViewById(R.id.spia_image);
				TextView spia_title = (TextView) v.findViewById(R.id.spia_title);
				TextView spia_message = (TextView) v
						.findViewById(R.id.spia_message);

				ViewGroup.LayoutParams linearParams = spia_image
						.getLayoutParams();
				linearParams.height = (height / 22) * 11;
				spia_image.setImageResource(R.drawable.empty_photo);
				imageLoader.loadImage(
						list.get(ScrollPage.list_position).get("image")
								.toString(), spia_image, true);

				spia_title.setText(list.get(ScrollPage.list_position)
						.get("itemtitle").toString());
				spia_message.setText(list.get(ScrollPage.list_position)
						.get("movieactivityintro").toString());

				// The address line joins city, venue title and start time, separated by middle
				// dots.
				spia_addr.setText(list.get(ScrollPage.list_position).get("city")
						.toString()
						+ "·"
						+ list.get(ScrollPage.list_position)
								.get("moviespacetitle").toString()
						+ "·"
						+ list.get(ScrollPage.list_position)
								.get("movieactivitystarttime").toString());

				// The activity id goes in the layout's plain tag, and the page tap reads it back
				// as the "tid" extra for SeeDetail.
				scroll_page_item_activity_layout.setTag(list
						.get(ScrollPage.list_position).get("tid").toString());
				scroll_page_item_activity_layout.setTag(R.id.index_spia_name,
						list.get(ScrollPage.list_position).get("itemtitle")
								.toString());

				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View clicked) {
						Intent intent = new Intent(context,
								SeeDetail.class);
						intent.putExtra("tid",
								scroll_page_item_activity_layout.getTag()
										.toString());
						context.startActivity(intent);
					}
				});
			} else if (list.get(ScrollPage.list_position).get("idtype")
					.toString().equals("channel")) {
				scroll_page_item_collection_layout.setVisibility(View.GONE);
				scroll_page_item_relayout.setVisibility(View.GONE);
				scroll_page_item_activity_layout.setVisibility(View.GONE);
				scroll_page_item_salon_layout.setVisibility(View.VISIBLE);

				final LinearLayout spis_follow_layout = (LinearLayout) v
						.findViewById(R.id.spis_follow_layout);
				final ImageView spis_follow_image = (ImageView) v
						.findViewById(R.id.spis_follow_image);
				LinearLayout spis_part_layout = (LinearLayout) v
						.findViewById(R.id.spis_part_layout);
				final ImageView spis_more = (ImageView) v
						.findViewById(R.id.spis_more);
				ImageView spis_image = (ImageView) v
						.findViewById(R.id.spis_image);
				TextView spis_title = (TextView) v
						.findViewById(R.id.spis_title);
				TextView spis_message = (TextView) v
						.findViewById(R.id.spis_message);

				ViewGroup.LayoutParams linearParams = spis_image
						.getLayoutParams();
				linearParams.height = (height / 22) * 11;
				spis_image.setImageResource(R.drawable.empty_photo);
				imageLoader.loadImage(
						list.get(ScrollPage.list_position).get("image")
								.toString(), spis_image, true);
				// The icon's tag mirrors "isfollowed" ("1" or "0"), so the tap handler can toggle
				// without reading the list again.
				if (list.get(ScrollPage.list_position).get("isfollowed")
						.toString().equals("1")) {
					spis_follow_image.setImageResource(R.drawable.salon_followed);
					spis_follow_image.setTag("1");
				} else {
					spis_follow_image.setImageResource(R.drawable.salon_follow);
					spis_follow_image.setTag("0");
				}
				scroll_page_item_salon_layout.setTag(list
						.get(ScrollPage.list_position).get("tid").toString());
				// The list index stored as a string, so the tap handler can write the new follow
				// state into the right map after list_position has moved.
				spis_follow_layout.setTag(ScrollPage.list_position + "");
				spis_follow_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View clicked) {
						// Without a stored uid the user is sent to Login and the follow state is
						// left unchanged.
						if (context
								.getSharedPreferences("userinfo",
										Context.MODE_PRIVATE)
								.getString("uid", "").equals("")) {
							context.startActivity(new Intent(context,
									Login.class));
						} else {
							// Icon, tag and map switch immediately, before SalonFollow runs.
							// SalonFollow is passed "1" when the channel was followed and "0" when
							// it was not.
							if (spis_follow_image.getTag().toString()
									.equals("1")) {
								spis_follow_image
										.setImageResource(R.drawable.salon_follow);
								spis_follow_image.setTag("0");
								list.get(
										Integer.parseInt(clicked.getTag()
												.toString()))
										.put("isfollowed", "0");
								new SalonFollow(context, "1",
										scroll_page_item_salon_layout.getTag()
												.toString(), formhash)
										.execute();
							} else {
								spis_follow_image
										.setImageResource(R.drawable.salon_followed);
								spis_follow_image.setTag("1");
								list.get(
										Integer.parseInt(clicked.getTag()
												.toString()))
										.put("isfollowed", "1");
								new SalonFollow(context, "0",
										scroll_page_item_salon_layout.getTag()
												.toString(), formhash)
										.execute();
							}
						}
					}
				});

				// The channel name and description are rendered as HTML rather than shown as raw
				// text.
				spis_title.setText(Html.fromHtml(list
						.get(ScrollPage.list_position).get("name").toString()));
				spis_message
						.setText(Html.fromHtml(list
								.get(ScrollPage.list_position).get("desc")
								.toString()));

				spis_more.setTag(R.id.index_spis_tid,
						list.get(ScrollPage.list_position).get("tid")
								.toString());
				spis_more.setTag(R.id.index_spis_name,
						list.get(ScrollPage.list_position).get("name")
								.toString());
				spis_more.setTag(R.id.index_spis_desc,
						list.get(ScrollPage.list_position).get("desc")
								.toString());
				spis_more.setTag(R.id.index_spis_image,
						list.get(ScrollPage.list_position).get("image")
								.toString());
				spis_more.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View clicked) {

						// Shares the channel through SharePopup with a collection-view link built
						// from CommonUtil.SERVER_IP and the stored tid.
						new SharePopup(context, spis_more.getTag(
								R.id.index_spis_name).toString(), spis_more
								.getTag(R.id.index_spis_desc).toString(),
								spis_more.getTag(R.id.index_spis_image)
										.toString(), CommonUtil.SERVER_IP
										+ "forum.php?mod=collection&action=view&ctid="
										+ spis_more.getTag(
												R.id.index_spis_tid).toString());
					}
				});

				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View clicked) {

						Intent intent = new Intent(context,
								SalonDetail.class);
						intent.putExtra("ctid", scroll_page_item_salon_layout
								.getTag().toString());
						context.startActivity(intent);
					}
				});

			} else {
				// Any other idtype gets the movie card, with trailer, want-to-see, seen and score,
				// share and cinema controls.
				scroll_page_item_collection_layout.setVisibility(View.GONE);
				scroll_page_item_relayout.setVisibility(View.VISIBLE);
				scroll_page_item_activity_layout.setVisibility(View.GONE);
				scroll_page_item_salon_layout.setVisibility(View.GONE);

				TextView spi_content = (TextView) v
						.findViewById(R.id.spi_content);
				RelativeLayout spi_image_layout = (RelativeLayout) v
						.findViewById(R.id.spi_image_layout);
				ImageView spi_image = (ImageView) v.findViewById(R.id.spi_image);
				ImageView spi_start = (ImageView) v.findViewById(R.id.spi_start);
				final LinearLayout spi_like_layout = (LinearLayout) v
						.findViewById(R.id.spi_like_layout);
				ImageView spi_like_image = (ImageView) v
						.findViewById(R.id.spi_like_image);
				TextView spi_like_text = (TextView) v
						.findViewById(R.id.spi_like_text);
				ImageView spi_comment_image = (ImageView) v
						.findViewById(R.id.spi_comment_image);
				TextView spi_comment_text = (TextView) v
						.findViewById(R.id.spi_comment_text);
				final LinearLayout spi_comment_layout = (LinearLayout) v
						.findViewById(R.id.spi_comment_layout);
				final LinearLayout spi_share = (LinearLayout) v
						.findViewById(R.id.spi_share);
				TextView spi_seemovie = (TextView) v
						.findViewById(R.id.spi_seemovie);
				// The message is stripped of HTML tags and cut to 33 characters plus "...". A
				// 40-character message shows its first 33 characters; one of exactly 33 is shown
				// whole.
				String commentStr = list.get(ScrollPage.list_position)
						.get("message").toString();
				commentStr = CommonUtil.delHTMLTag(commentStr);
				if (commentStr.length() > 33) {
					spi_content.setText(commentStr.subSequence(0, 33) + "...");
				} else {
					spi_content.setText(commentStr);
				}

				// Both the image frame and the image are set to twelve 22nds of the screen height,
				// for example 87 * 12 = 1044 pixels on a 1920-pixel screen.
				ViewGroup.LayoutParams linearParams2 = spi_image_layout
						.getLayoutParams();
				linearParams2.height = (height / 22) * 12;
				ViewGroup.LayoutParams linearParams = spi_image
						.getLayoutParams();
				linearParams.height = (height / 22) * 12;
				spi_image.setImageResource(R.drawable.empty_photo);

				imageLoader.loadImage(
						list.get(ScrollPage.list_position).get("image")
								.toString(), spi_image, true);
				// A trailerurl of "0" hides the play button. Otherwise the URL rides on the
				// button's tag, and a tap plays it in VideoViewActivity2 with the title and share
				// values from sibling tags. Those sibling tags are set further down, which works
				// because they are read only when tapped.
				if (!list.get(ScrollPage.list_position).get("trailerurl")
						.toString().equals("0")) {
					spi_start.setVisibility(View.VISIBLE);
					spi_start.setTag(list.get(ScrollPage.list_position)
							.get("trailerurl").toString());
					spi_start.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View item_image) {

							// Each handler on this card logs a Zhuge analytics event whose
							// property is the title from spi_comment_layout's tag.
							JSONObject prop = new JSONObject();
							try {
								prop.put("片名", spi_comment_layout.getTag()
										.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ZhugeSDK.getInstance().onEvent(context,
									"V3.1_影库页点击播放预告片按钮", prop);
							Intent intent = new Intent(
									context,
									VideoViewActivity2.class);
							intent.putExtra("url", item_image.getTag()
									.toString());
							intent.putExtra("name", spi_comment_layout.getTag()
									.toString());
							intent.putExtra("zhuge", "预告片");
							intent.putExtra("tid", spi_share
									.getTag(R.id.index_share_tag_tid)
									.toString());
							intent.putExtra("intro", spi_share
									.getTag(R.id.index_share_tag_message)
									.toString());
							intent.putExtra("image", spi_share
									.getTag(R.id.index_share_tag_image)
									.toString());
							context.startActivity(intent);
						}
					});
				} else {
					spi_start.setVisibility(View.GONE);
				}

				// The like icon's tag encodes three states that every handler on this card relies
				// on: "0" not wanted, "1" wanted, "2" already seen. Seen entries show "看过" (seen)
				// on the like button and the score in the comment slot.
				if (list.get(ScrollPage.list_position).get("isseen").toString()
						.equals("1")) {
					spi_like_image.setTag("2");
					spi_like_text.setText("看过");
					spi_like_image.setImageResource(R.drawable.followed);
					spi_comment_image.setImageResource(R.drawable.star22);

					// 显示评分
					int grade = Integer.parseInt(list
							.get(ScrollPage.list_position).get("scoreold")
							.toString());
					// Scores 10, 9, 8, 7 and 6 each get their own label, 3 to 5 share one and 1
					// and 2 share another. Any other value, such as the 0 written when a score is
					// deleted, shows the grey icon and "未评分" (not rated). A non-numeric scoreold
					// throws NumberFormatException.
					if (grade == 10) {
						spi_comment_text.setText(grade + "分 完美");
					} else if (grade == 7) {
						spi_comment_text.setText(grade + "分 还不错");
					} else if (grade == 8) {
						spi_comment_text.setText(grade + "分 相当好");
					} else if (grade == 9) {
						spi_comment_text.setText(grade + "分  棒极了");
					} else if (grade == 6) {
						spi_comment_text.setText(grade + "分  一般般");
					} else if (grade == 5 || grade == 4 || grade == 3) {
						spi_comment_text.setText(grade + "分  比较差");
					} else if (grade == 2 || grade == 1) {
						spi_comment_text.setText(grade + "分  超级烂");
					} else {
						spi_comment_image.setImageResource(R.drawable.seed_gary);
						spi_comment_text.setText("未评分");
					}
				} else {
					// For a card not yet seen, the like button reflects "isliked" and reads "想看"
					// (want to see), while the comment slot reads "看过" and opens scoring when
					// tapped.
					if ((list.get(ScrollPage.list_position).get("isliked")
							.toString()).equals("0")) {
						spi_like_image.setImageResource(R.drawable.index_follow);
						spi_like_image.setTag("0");
						spi_like_text.setTag("0");

					} else {
						spi_like_image.setImageResource(R.drawable.followed);
						spi_like_image.setTag("1");
						spi_like_text.setTag("1");
					}
					spi_like_text.setText("想看");

					spi_comment_image.setImageResource(R.drawable.seed_gary);
					spi_comment_text.setText("看过");
				}

				// The plain tags hold the tid on the card layout and the title on the comment
				// layout. Most handlers below read the title from the comment layout for their
				// analytics property.
				scroll_page_item_relayout.setTag(list
						.get(ScrollPage.list_position).get("tid").toString());
				spi_comment_layout.setTag(list.get(ScrollPage.list_position)
						.get("title").toString());

				spi_comment_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View clicked) {
						// Remembers this card's views so changeScore can update them after the
						// score screen returns. Request code 88 is how the Activity's result
						// callback recognises that result.
						like_imageview = spi_like_image;
						comment_imageview = spi_comment_image;
						like_textview = spi_like_text;
						comment_textview = spi_comment_text;

						JSONObject prop = new JSONObject();
						try {
							prop.put("片名", spi_comment_layout.getTag()
									.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(context,
								"V3.1_影库页点击看过按钮", prop);
						// MyApplication.clickPosition receives the list index captured when the
						// page was built, not the current list_position.
						MyApplication.clickPosition = Integer
								.parseInt(scroll_page_item_layout.getTag(
										R.id.index_list_position).toString());
						Intent intent = new Intent(
								context,
								DoScore.class);
						intent.putExtra("tid", scroll_page_item_relayout
								.getTag().toString());
						intent.putExtra("formhash", formhash);
						intent.putExtra("title", spi_comment_layout.getTag()
								.toString());
						((Activity) context).startActivityForResult(intent, 88);
					}
				});

				// Share values are captured per card in keyed tags. The trailer, like and details
				// handlers also read the message, tid and image from here.
				spi_share.setTag(R.id.index_share_tag_subject, list
						.get(ScrollPage.list_position).get("subject")
						.toString());
				spi_share.setTag(R.id.index_share_tag_message, list
						.get(ScrollPage.list_position).get("message")
						.toString());
				spi_share.setTag(R.id.index_share_tag_image, list
						.get(ScrollPage.list_position).get("image").toString());
				spi_share.setTag(R.id.index_share_tag_tid, list
						.get(ScrollPage.list_position).get("tid").toString());

				spi_share.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View clicked) {
						JSONObject prop = new JSONObject();
						try {
							prop.put("片名", spi_comment_layout.getTag()
									.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(context,
								"V3.1_影库页点击更多按钮", prop);
						// pagePop's listeners read these fields, so they must be set before it is
						// called.
						sharetid = spi_share.getTag(R.id.index_share_tag_tid)
								.toString();
						shareSubject = spi_share
								.getTag(R.id.index_share_tag_subject)
								.toString();
						shareMessage = spi_share
								.getTag(R.id.index_share_tag_message).toString();
						shareImage = spi_share.getTag(R.id.index_share_tag_image)
								.toString();
						pagePop();
					}
				});

				// With a uid, an isonline of "1" opens NearSee and any other value opens
				// CreateActivity for this tid. Without a uid, both cases go to Login instead.
				spi_seemovie.setTag(list.get(ScrollPage.list_position)
						.get("isonline").toString());
				spi_seemovie.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View clicked) {

						if (context
								.getSharedPreferences("userinfo",
										Context.MODE_PRIVATE)
								.getString("uid", "").equals("")) {
							context.startActivity(new Intent(context,
									Login.class));
						} else {
							if (clicked.getTag().toString().equals("1")) {
								Intent intent = new Intent(context,
										NearSee.class);
								context.startActivity(intent);
							} else {
								Intent intent = new Intent(
										context,
										CreateActivity.class);
								intent.putExtra("tid",
										scroll_page_item_relayout.getTag()
												.toString());
								context.startActivity(intent);
							}
						}

					}
				});

				// Holds the list index captured at build time; the like handler and the details
				// tap both parse it back.
				spi_like_layout.setTag(ScrollPage.list_position + "");
				spi_like_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View clicked) {

						// Checks that the entry at the stored index is really this card by
						// comparing messages; if they differ, the entry ten places further on is
						// used. Either way, tag "0" records "isliked" as "1", other tags except
						// "2" record "0", and "2" leaves the map alone. The map changes before the
						// server answers, while the icon flips only in DoFollow.onPostExecute.
						if (spi_share.getTag(R.id.index_share_tag_message)
								.toString().equals(
										list.get(
												Integer.parseInt(clicked.getTag()
														.toString()))
												.get("message").toString())) {

							if (spi_like_image.getTag().toString().equals("0")) {
								list.get(
										Integer.parseInt(clicked.getTag()
												.toString()))
										.put("isliked", "1");
							} else if (!spi_like_image.getTag().toString()
									.equals("2")) {
								list.get(
										Integer.parseInt(clicked.getTag()
												.toString()))
										.put("isliked", "0");
							}
						} else {
							// the stored position lags ten entries behind this item
							if (spi_like_image.getTag().toString().equals("0")) {
								list.get(
										Integer.parseInt(clicked.getTag()
												.toString()) + 10)
										.put("isliked", "1");
							} else if (!spi_like_image.getTag().toString()
									.equals("2")) {
								list.get(
										Integer.parseInt(clicked.getTag()
												.toString()) + 10)
										.put("isliked", "0");
							}
						}

						// Tag "0" logs a want-to-see event, tag "2" opens the undo-seen dialog
						// instead, and any other tag logs a cancel event.
						if (spi_like_image.getTag().toString().equals("0")) {
							JSONObject prop = new JSONObject();
							try {
								prop.put("片名", spi_comment_layout.getTag()
										.toString());
								prop.put("操作结果", "想看");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ZhugeSDK.getInstance().onEvent(context,
									"V3.1_影库页点击想看按钮", prop);
						} else if (spi_like_image.getTag().toString()
								.equals("2")) {
							// A seen card asks before undoing. The dialog reuses the exit layout
							// with its own title ("是否取消看过", undo seen?) and a warning that the
							// score will be deleted too.
							View inputDialog = LayoutInflater.from(context)
									.inflate(R.layout.exit, null);
							final AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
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
							my_list_detail_detele_cancel
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(
												View v) {
											dialog.dismiss();
										}
									});
							my_list_detail_detele_ok
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(
												View v) {
											// Confirming clears "isseen" and "scoreold" in the
											// entry at the index stored on the outer layout and
											// asks the adapter to refresh. It then redraws this
											// card in its not-seen state, taking the like icon
											// from that entry's "isliked".
											int thisPosi = Integer
													.parseInt(scroll_page_item_layout
															.getTag(
																	R.id.index_list_position)
															.toString());
											list.get(thisPosi).put("isseen",
													"0");
											list.get(thisPosi).put("scoreold",
													"0");
											MyPagerAdapter.this.notifyDataSetChanged();
											if (list.get(
													thisPosi)
													.get("isliked").toString()
													.equals("0")) {
												spi_like_image
														.setImageResource(R.drawable.index_follow);
												spi_like_image.setTag("0");
												spi_like_text.setTag("0");
											} else {
												spi_like_image
														.setImageResource(R.drawable.followed);
												spi_like_image.setTag("1");
												spi_like_text.setTag("1");
											}
											spi_like_text.setText("想看");

											spi_comment_image
													.setImageResource(R.drawable.seed_gary);
											spi_comment_text.setText("看过");

											// The score deletion is sent only when the network is
											// reported available; the local state above has
											// already changed either way.
											if (commonUtil.isNetworkAvailable()) {
												new DoDeleteScore(
														jsonParser,
														scroll_page_item_relayout
																.getTag()
																.toString(),
														formhash).execute();
											}
											dialog.dismiss();
										}
									});
							// Returns so that a seen card never reaches DoFollow; the dialog
							// buttons handle the rest.
							return;
						} else {
							JSONObject prop = new JSONObject();
							try {
								prop.put("片名", spi_comment_layout.getTag()
										.toString());
								prop.put("操作结果", "取消想看");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ZhugeSDK.getInstance().onEvent(context,
									"V3.1_影库页点击想看按钮", prop);
						}

						// Sends a like or an unlike depending on the icon tag as it stands now.
						// Without a network no request is made.
						if (commonUtil.isNetworkAvailable()) {
							new DoFollow(
									spi_like_image,
									scroll_page_item_relayout.getTag()
											.toString()).execute();
						}
					}
				});

				// Details extras are captured as keyed tags at build time, so DetailMain gets this
				// card's data after list_position has moved on.
				scroll_page_item_relayout.setTag(R.id.index_list_image, list
						.get(ScrollPage.list_position).get("image").toString());
				scroll_page_item_relayout.setTag(R.id.original_title, list
						.get(ScrollPage.list_position).get("original_title")
						.toString());
				scroll_page_item_relayout.setTag(R.id.title,
						list.get(ScrollPage.list_position).get("title")
								.toString());
				scroll_page_item_relayout.setTag(
						R.id.itemratingaverage,
						list.get(ScrollPage.list_position)
								.get("itemratingaverage").toString());
				scroll_page_item_relayout.setTag(
						R.id.itemratingcount,
						list.get(ScrollPage.list_position).get("itemratingcount")
								.toString());
				scroll_page_item_relayout.setTag(R.id.pubdate,
						list.get(ScrollPage.list_position).get("pubdate")
								.toString());
				scroll_page_item_relayout.setTag(
						R.id.itemruntime,
						list.get(ScrollPage.list_position).get("itemruntime")
								.toString());
				scroll_page_item_relayout.setTag(R.id.directors, list
						.get(ScrollPage.list_position).get("directors")
						.toString());
				scroll_page_item_relayout.setTag(R.id.casts,
						list.get(ScrollPage.list_position).get("casts")
								.toString());
				scroll_page_item_relayout.setTag(
						R.id.itemsummary,
						list.get(ScrollPage.list_position).get("itemsummary")
								.toString());
				scroll_page_item_relayout.setTag(R.id.message,
						list.get(ScrollPage.list_position).get("message")
								.toString());
				scroll_page_item_relayout.setTag(
						R.id.isliked,
						list.get(ScrollPage.list_position).get("isliked")
								.toString());

				scroll_page_item_relayout
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View clicked) {
								// Opening details records the click index, remembers the card's
								// views for changeScore and publishes the like icon through
								// MyApplication.IndexLikeImage.
								MyApplication.clickPosition = Integer
										.parseInt(scroll_page_item_layout
												.getTag(
														R.id.index_list_position)
												.toString());
								like_imageview = spi_like_image;
								comment_imageview = spi_comment_image;
								like_textview = spi_like_text;
								comment_textview = spi_comment_text;
								JSONObject prop = new JSONObject();
								try {
									prop.put("片名", spi_comment_layout.getTag()
											.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(context,
										"V3.1_影库页点击电影Cell", prop);
								Intent intent = new Intent(context,
										DetailMain.class);
								intent.putExtra("tid",
										scroll_page_item_relayout.getTag()
												.toString());
								MyApplication.IndexLikeImage = spi_like_image;
								// The image's on-screen position, its height, a width 100 pixels
								// smaller than the view, and the current orientation go along as
								// extras.
								int[] viewLocation = new int[2];
								spi_image.getLocationOnScreen(viewLocation);
								intent.putExtra("orientation", context
										.getResources().getConfiguration().orientation);
								intent.putExtra("left", viewLocation[0]);
								intent.putExtra("top", viewLocation[1]);
								intent.putExtra("width", spi_image.getWidth() - 100);
								intent.putExtra("height", spi_image.getHeight());
								intent.putExtra("imageUrl",
										scroll_page_item_relayout.getTag(
												R.id.index_list_image)
												.toString());
								intent.putExtra("original_title",
										scroll_page_item_relayout.getTag(
												R.id.original_title).toString());
								intent.putExtra("title",
										scroll_page_item_relayout.getTag(
												R.id.title).toString());
								intent.putExtra("itemratingaverage",
										scroll_page_item_relayout.getTag(
												R.id.itemratingaverage)
												.toString());
								intent.putExtra("itemratingcount",
										scroll_page_item_relayout.getTag(
												R.id.itemratingcount).toString());
								intent.putExtra("pubdate",
										scroll_page_item_relayout.getTag(
												R.id.pubdate).toString());
								intent.putExtra("itemruntime",
										scroll_page_item_relayout.getTag(
												R.id.itemruntime).toString());
								intent.putExtra("directors",
										scroll_page_item_relayout.getTag(
												R.id.directors).toString());
								intent.putExtra("casts",
										scroll_page_item_relayout.getTag(
												R.id.casts).toString());
								intent.putExtra("itemsummary",
										scroll_page_item_relayout.getTag(
												R.id.itemsummary).toString());
								intent.putExtra("message",
										scroll_page_item_relayout.getTag(
												R.id.message).toString());
								intent.putExtra("isliked",
										scroll_page_item_relayout.getTag(
												R.id.isliked).toString());
								intent.putExtra("scrollpage", "scrollpage");
								// The same message check as the like handler decides the position
								// extra. It is the stored index, or that index plus ten when the
								// entry there is not this card; for example, a stored "5" with a
								// mismatch sends "15".
								if (spi_share.getTag(R.id.index_share_tag_message)
										.toString()
										.equals(list.get(
												Integer.parseInt(spi_like_layout
														.getTag().toString()))
												.get("message").toString())) {
									intent.putExtra("position", spi_like_layout
											.getTag().toString());
								} else {
									intent.putExtra("position", (Integer
											.parseInt(spi_like_layout.getTag()
													.toString()) + 10) + "");
								}
								context.startActivity(intent);
							}
						});

			}
			// Entries whose "b" flag is "0" stay hidden except on the page at position 10004, and
			// every entry must carry "b" or this line throws NullPointerException. destroyItem
			// sets the flag to "1" and shows a hidden page.
			if (list.get(ScrollPage.list_position).get("b").equals("0")) {
				if (position == 10004) {
					scroll_page_item_layout.setVisibility(View.VISIBLE);
				} else {
					scroll_page_item_layout.setVisibility(View.GONE);

				}
			} else {
				scroll_page_item_layout.setVisibility(View.VISIBLE);
			}
		}
		// Added to the container whether or not it was filled, and returned as its own key for
		// isViewFromObject.
		view.addView(v);
		return v;
	}

	/**
	 * Repaints the card whose views a score or details tap last stored, using the same tag states
	 * and score labels as instantiateItem, and does nothing before such a tap. An isseen of "1"
	 * marks the card seen and shows the score. Anything else resets it to want-to-see with tag
	 * "0", whatever the entry's "isliked" says. The backing maps are not touched here.
	 */
	public void changeScore(String isseen, String score) {
		if (comment_imageview != null) {
			if (isseen.equals("1")) {
				like_imageview.setTag("2");
				like_textview.setText("看过");
				like_imageview.setImageResource(R.drawable.followed);
				comment_imageview.setImageResource(R.drawable.star22);

				// 显示评分
				int grade = Integer.parseInt(score);
				if (grade == 10) {
					comment_textview.setText(grade + "分 完美");
				} else if (grade == 7) {
					comment_textview.setText(grade + "分 还不错");
				} else if (grade == 8) {
					comment_textview.setText(grade + "分 相当好");
				} else if (grade == 9) {
					comment_textview.setText(grade + "分  棒极了");
				} else if (grade == 6) {
					comment_textview.setText(grade + "分  一般般");
				} else if (grade == 5 || grade == 4 || grade == 3) {
					comment_textview.setText(grade + "分  比较差");
				} else if (grade == 2 || grade == 1) {
					comment_textview.setText(grade + "分  超级烂");
				} else {
					comment_imageview.setImageResource(R.drawable.seed_gary);
					comment_textview.setText("未评分");
				}
			} else {
				like_imageview.setTag("0");
				like_imageview.setImageResource(R.drawable.index_follow);
				like_textview.setText("想看");

				comment_imageview.setImageResource(R.drawable.seed_gary);
				comment_textview.setText("看过");
			}
		}
	}

	/**
	 * Removes the page, then inspects the container's second remaining child, which must exist or
	 * getChildAt(1) returns null and the call throws. If that child is hidden, it is normally
	 * shown, the entry after list_position gets "b" = "1" and ScrollPage.scroll_page_view is
	 * hidden. While oneState is set, a child tagged ScrollPage.proPosition - 1 instead clears
	 * oneState and returns before scroll_page_textView is hidden.
	 */
	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {

		view.removeView((View) object);
		if (view.getChildAt(1).getVisibility() == View.GONE) {
			if (view.getChildAt(1).getTag().toString()
					.equals((ScrollPage.proPosition - 1) + "")
					&& oneState) {
				oneState = false;
				return;
			} else {
				// The bound check stops the last entry from indexing past the list. Setting the
				// next entry's flag means a page built for it later is shown rather than hidden.
				if (list.size() > ScrollPage.list_position + 1) {
					list.get(ScrollPage.list_position + 1).put("b", "1");
				}
				if (ScrollPage.scroll_page_view.getVisibility() == View.VISIBLE) {
					ScrollPage.scroll_page_view.setVisibility(View.GONE);
				}

				view.getChildAt(1).setVisibility(View.VISIBLE);
			}
		}
		ScrollPage.scroll_page_textView.setVisibility(View.GONE);
	}

	/**
	 * Shows a full-screen "more" popup over the activity's decor view with two actions, add to a
	 * collection and share, both using the fields set by the card's share tap. Tapping the outer
	 * layout or either action dismisses it.
	 */
	private void pagePop() {
		// 获取自定义布局文件的视图
		View popupwindow_view = LayoutInflater.from(context).inflate(
				R.layout.showing_pop, null);
		// 创建PopupWindow实例
		final PopupWindow pop = new PopupWindow(popupwindow_view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		// 设置动画效果
		pop.setAnimationStyle(R.style.dialogWindowAnim);
		// Focus lets the back key close the popup. Outside touches dismiss it only because a
		// background drawable is set, which older platform versions require.
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(((Activity) context).getWindow().getDecorView(),
				Gravity.NO_GRAVITY, 0, 0);
		RelativeLayout showing_pop_layout = (RelativeLayout) popupwindow_view
				.findViewById(R.id.showing_pop_layout);
		RelativeLayout showing_pop_layout_bg = (RelativeLayout) popupwindow_view
				.findViewById(R.id.showing_pop_layout_bg);
		TextView showing_pop_follow = (TextView) popupwindow_view
				.findViewById(R.id.showing_pop_follow);
		showing_pop_follow.setText("加入影单");
		TextView showing_pop_share = (TextView) popupwindow_view
				.findViewById(R.id.showing_pop_share);

		// Only the dimmed background fades in with this animation; the window itself uses the
		// animation style set above.
		showing_pop_layout_bg.startAnimation(AnimationUtils.loadAnimation(
				context, R.anim.alpha_find_pop_bg));
		showing_pop_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		showing_pop_follow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clicked) {
				// Logged-out users are sent to Login and logged-in users open JoinTheYingdan with
				// the stored tid. The popup closes in both cases.
				if (context.getSharedPreferences("userinfo",
						Context.MODE_PRIVATE).getString("uid", "").equals("")) {
					context.startActivity(new Intent(context, Login.class));
				} else {
					ZhugeSDK.getInstance().onEvent(context,
							"V3.1_更多页点击加入影单按钮");
					Intent intent = new Intent(context,
							JoinTheYingdan.class);
					intent.putExtra("tid", sharetid);
					context.startActivity(intent);
				}
				pop.dismiss();
			}
		});
		showing_pop_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clicked) {
				JSONObject prop = new JSONObject();
				try {
					prop.put("内容标题", shareSubject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(context,
						"V3.1_更多页点击分享按钮", prop);
				// The shared link is the thread-view URL built from CommonUtil.SERVER_IP and
				// sharetid, unlike the channel share, which links to a collection view.
				new SharePopup(context, shareSubject, shareMessage, shareImage, CommonUtil.SERVER_IP
								+ "forum.php?mod=viewthread&isfrommobile=1&tid="
								+ sharetid);
				pop.dismiss();
			}
		});

	}

	
	/**
	 * Sends a like or unlike for one movie thread and flips the given icon only when the server
	 * answers with result "1". The action is chosen from the icon tag when the task runs: "0"
	 * likes and anything else unlikes. When no uid is stored, it uses the device-id endpoint,
	 * which carries MyApplication.deviceid.
	 */
	private class DoFollow extends AsyncTask<String, String, String> {

		private String uid = "";
		private String tid = "";
		private boolean Net = true;
		private ImageView imageView;

		/**
		 * The uid is read once, at construction, so a login between construction and execution
		 * does not change the endpoint.
		 */
		public DoFollow(ImageView imageView, String tid) {
			this.uid = context.getSharedPreferences("userinfo",
					Context.MODE_PRIVATE).getString("uid", "");
			this.imageView = imageView;
			this.tid = tid;
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url;
			if (imageView.getTag().toString().equals("0")) {
				if (this.uid.equals("")) {
					url = CommonUtil.SERVER_IP
							+ "forum.php?mod=threadlikecp_deviceid&op=like&tid="
							+ tid + "&formhash=" + formhash
							+ "&androidflag=1&deviceid=" + MyApplication.deviceid;
				} else {
					url = CommonUtil.SERVER_IP
							+ "forum.php?mod=threadlikecp&op=like&tid=" + tid
							+ "&formhash=" + formhash + "&androidflag=1";
				}
			} else {
				if (this.uid.equals("")) {
					url = CommonUtil.SERVER_IP
							+ "forum.php?mod=threadlikecp_deviceid&op=unlike&tid="
							+ tid + "&formhash=" + formhash
							+ "&androidflag=1&deviceid=" + MyApplication.deviceid;
				} else {
					url = CommonUtil.SERVER_IP
							+ "forum.php?mod=threadlikecp&op=unlike&tid=" + tid
							+ "&formhash=" + formhash + "&androidflag=1";
				}
			}
			JSONParser jParser = new JSONParser(context);
			JSONObject json = jParser.makeHttpRequest(url, "GET", params);
			String str = "";
			// A null response clears Net and returns null, and onPostExecute then calls
			// CommonUtil.setNetworkMethod instead of touching the icon.
			if (json == null) {
				Net = false;
				str = null;
			} else {
				// If data.result is missing, the JSONException is logged and the empty string is
				// returned. That matches no branch in onPostExecute, so the icon stays as it was.
				try {
					str = json.getJSONObject("data").get("result").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread, so it may change the icon and ScrollPage's views directly.
			if (Net) {
				// Only a result of "1" flips the icon and its tag between "0" and "1"; any other
				// result leaves both unchanged.
				if (result.equals("1")) {
					if (imageView.getTag().toString().equals("0")) {
						imageView.setTag("1");
						imageView.setImageResource(R.drawable.followed);
						// A successful like also updates and animates the shared icon on
						// ScrollPage, unless that screen has been closed meanwhile.
						if (ScrollPage.scroll_page_followed != null) {
							ScrollPage.scroll_page_followed
									.setImageResource(R.drawable.followed);
							anim = AnimationUtils.loadAnimation(
									context, R.anim.anim_like);
							ScrollPage.scroll_page_followed.startAnimation(anim);
						}
					} else {
						imageView.setTag("0");
						imageView.setImageResource(R.drawable.index_follow);
					}
				}
			} else {
				CommonUtil.setNetworkMethod(context);
			}
		}
	}
}
