/*
 * Turns a list of notice records, each a map of string keys from the server, into list rows and
 * handles taps and long presses on those rows. getView picks a sentence and a destination tag from
 * each record's "type", and sometimes from "special" and "pcmtfirst". The row's click listener
 * reads that tag back to choose which screen to open, then clears the record's unread mark. A long
 * press stores the row's position, type and id in adapter fields and opens a confirmation dialog.
 * Confirming starts DoDelete, which copies those fields, sends the delete request off the main
 * thread and removes the row when the server answers "1".
 */
package com.mp.fanpian.userinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.detail.DetailComment2;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.find.YingdanComment;
import com.mp.fanpian.salon.SalonComment;
import com.mp.fanpian.see.MovieSpaceDetail;
import com.mp.fanpian.see.SeeDetail;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNoticeAdapter extends BaseAdapter {
	/**
	 * Backing list for every row. When the caller passes a non-empty list, this is that same list
	 * object, so rows removed or marked read here also change the caller's list. Each map needs
	 * non-null "type", "new" and "datelineapp" to draw, "specialname" to be tapped, "id" to be
	 * long-pressed, and the keys its type's branch reads, because every lookup calls toString on
	 * the value.
	 */
	public List<Map<String, Object>> mList;
	private LayoutInflater mInflater;
	private CommonUtil commonUtil;
	private JSONParser jp;
	/**
	 * noticeid and noticetype hold the last long-pressed row's values until a DoDelete copies
	 * them, and formhash is sent with each delete request.
	 */
	private String uid = "", formhash = "", tid = "", noticeid = "",
			noticetype = "";
	private Context context;
	/**
	 * Row index of the last long-pressed notice. DoDelete copies this and the type and id fields
	 * above when it is created, so each request keeps the notice it was confirmed for.
	 */
	private int deletePosition = -1;

	public MyNoticeAdapter(Context context,
			List<Map<String, Object>> pList, String formhash) {
		mInflater = LayoutInflater.from(context);
		commonUtil = new CommonUtil(context);
		jp = new JSONParser(context);
		this.context = context;
		this.formhash = formhash;

		// A null or empty list is replaced by a fresh list, so getCount returns 0 instead of
		// failing on null. In the empty case, items the caller later adds to its own list will not
		// appear here.
		if (pList != null && pList.size() > 0) {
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
		// The row index doubles as the id, so ids shift down by one for every row after a deleted
		// one.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row view brings its holder back from the view tag instead of looking up the
		// three views again. The old row's text, tag and visibility stay on it until the branches
		// below overwrite them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_notice_item, null);
			holder.my_notice_item_text = (TextView) convertView
					.findViewById(R.id.my_notice_item_text);
			holder.my_notice_item_image = (ImageView) convertView
					.findViewById(R.id.my_notice_item_image);
			holder.my_notice_item_time = (TextView) convertView
					.findViewById(R.id.my_notice_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every branch below sets both the text visibility and the tag, because a recycled view
		// still carries the previous row's tag and the click handler dispatches on it. For
		// example, a "movietodayison" record gets the tag "movie" and opens DetailMain when
		// tapped.
		if (mList.get(position).get("type").toString().equals("postlike")) {
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			holder.my_notice_item_text
					.setText(Html
							.fromHtml("<font color='#b92a25'>"
									+ mList.get(position).get("author")
											.toString()
									+ "</font> 赞了您在"
									+ mList.get(position).get("specialname")
											.toString()
									+ " <font color='#b92a25'> "
									+ mList.get(position).get("subject")
											.toString() + "</font> 下的评论"));
			// A liked comment under special "6" leads to the movie detail screen. Any other
			// special value goes through the "threadpostreply" tag, which opens SalonComment.
			if (mList.get(position).get("special").toString().equals("6")) {
				holder.my_notice_item_text.setTag("movie");
			} else {
				holder.my_notice_item_text.setTag("threadpostreply");
			}
		} else if (mList.get(position).get("type").toString()
				.equals("movieaddshowurl")) {
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			holder.my_notice_item_text
					.setText(Html
							.fromHtml("您想看的电影  <font color='#b92a25'>"
									+ mList.get(position).get("subject")
											.toString()
									+ "</font> 可以在线观看了"));
			holder.my_notice_item_text.setTag("movie");
		} else if (mList.get(position).get("type").toString()
				.equals("movietodayison")) {
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			holder.my_notice_item_text
					.setText(Html
							.fromHtml("您想看的电影  <font color='#b92a25'>"
									+ mList.get(position).get("subject")
											.toString()
									+ "</font> 今日上映了"));
			holder.my_notice_item_text.setTag("movie");
		} else if (mList.get(position).get("type").toString()
				.equals("movieactivityfollow")) {
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			holder.my_notice_item_text
					.setText(Html
							.fromHtml("您关注的观影空间"
									+ "  <font color='#b92a25'>"
									+ mList.get(position).get("subject")
											.toString() + "</font> 有了新的观影"));
			// "viewing" rows open SeeDetail, the same screen used by the like, attend, approval
			// and rejection notices below.
			holder.my_notice_item_text.setTag("viewing");
		} else if (mList.get(position).get("type").toString()
				.equals("movieactivitylike")) {
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			holder.my_notice_item_text
					.setText(Html
							.fromHtml("您想看的电影  <font color='#b92a25'>"
									+ mList.get(position).get("subject")
											.toString()
									+ "</font> 下有人发起观影"));
			holder.my_notice_item_text.setTag("viewing");
		} else if (mList.get(position).get("type").toString()
				.equals("movieactivityattend")) {
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			holder.my_notice_item_text.setText(Html
					.fromHtml("<font color='#b92a25'>"
							+ mList.get(position).get("author").toString()
							+ "</font> 参加了你的观影  <font color='#b92a25'>"
							+ mList.get(position).get("subject").toString()
							+ "</font>"));
			holder.my_notice_item_text.setTag("viewing");
		} else if (mList.get(position).get("type").toString()
				.equals("validatemovieactivity")) {
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			holder.my_notice_item_text
					.setText(Html
							.fromHtml("您发起的观影  <font color='#b92a25'>"
									+ mList.get(position).get("subject")
											.toString() + "</font> 已通过审核"));
			holder.my_notice_item_text.setTag("viewing");
		} else if (mList.get(position).get("type").toString()
				.equals("validatemoviespace")) {
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			holder.my_notice_item_text
					.setText(Html
							.fromHtml("您发布的观影空间"
									+ "  <font color='#b92a25'>"
									+ mList.get(position).get("subject")
											.toString() + "</font> 已通过审核"));
			// The "space" tag is set only here and in the "ignoremoviespace" branch, and it opens
			// MovieSpaceDetail.
			holder.my_notice_item_text.setTag("space");
		} else if (mList.get(position).get("type").toString()
				.equals("ignoremovieactivity")) {
			// The two rejection branches also read "reason", which is shown after the subject.
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			holder.my_notice_item_text
					.setText(Html
							.fromHtml("您发布的观影 <font color='#b92a25'>"
									+ mList.get(position).get("subject")
											.toString()
									+ "</font> 审核未通过，原因是<font color='#b92a25'>"
									+ mList.get(position).get("reason")
											.toString() + "</font>"));
			holder.my_notice_item_text.setTag("viewing");
		} else if (mList.get(position).get("type").toString()
				.equals("ignoremoviespace")) {
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			holder.my_notice_item_text
					.setText(Html
							.fromHtml("您发布的观影空间"
									+ "  <font color='#b92a25'>"
									+ mList.get(position).get("subject")
											.toString()
									+ "</font> 审核未通过，原因是<font color='#b92a25'>"
									+ mList.get(position).get("reason")
											.toString() + "</font>"));
			holder.my_notice_item_text.setTag("space");
		} else if (mList.get(position).get("type").toString()
				.equals("collectcomment")) {
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			holder.my_notice_item_text.setText(Html
					.fromHtml("<font color='#b92a25'>"
							+ mList.get(position).get("author").toString()
							+ "</font> 评论了你的影单 <font color='#b92a25'>"
							+ mList.get(position).get("collectionname")
									.toString() + "</font>"));
			// "yingdan" rows open YingdanComment, which also receives "cid", "ctid", "cmtpage" and
			// "cmtpostion". All three collection notice types therefore need those keys.
			holder.my_notice_item_text.setTag("yingdan");
		} else if (mList.get(position).get("type").toString()
				.equals("collectcommentreply")) {
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			holder.my_notice_item_text
					.setText(Html
							.fromHtml("<font color='#b92a25'>"
									+ mList.get(position).get("author")
											.toString()
									+ "</font> 回复了你在影单 <font color='#b92a25'>"
									+ mList.get(position).get("collectionname")
											.toString() + "</font> 下的评论"));
			holder.my_notice_item_text.setTag("yingdan");
		} else if (mList.get(position).get("type").toString()
				.equals("collectcommentlike")) {
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			holder.my_notice_item_text
					.setText(Html
							.fromHtml("<font color='#b92a25'>"
									+ mList.get(position).get("author")
											.toString()
									+ "</font> 赞了你在影单 <font color='#b92a25'>"
									+ mList.get(position).get("collectionname")
											.toString() + "</font> 下的评论"));
			holder.my_notice_item_text.setTag("yingdan");
		} else if (mList.get(position).get("type").toString()
				.equals("threadpostreply")) {
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			holder.my_notice_item_text
					.setText(Html
							.fromHtml("<font color='#b92a25'>"
									+ mList.get(position).get("author")
											.toString()
									+ "</font> 在"
									+ mList.get(position).get("specialname")
											.toString()
									+ " <font color='#b92a25'>"
									+ mList.get(position).get("subject")
											.toString() + "</font> 下回复了你的评论"));
			holder.my_notice_item_text.setTag("threadpostreply");
		} else if (mList.get(position).get("type").toString()
				.equals("threadreply")) {
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			// Only special "10" gets text and a tag here. Other values hide the text and clear the
			// tag, like unknown types.
			if (mList.get(position).get("special").toString().equals("10")) {
				holder.my_notice_item_text
						.setText(Html
								.fromHtml("<font color='#b92a25'>"
										+ mList.get(position).get("author")
												.toString()
										+ "</font> 评论了您在"
										+ mList.get(position).get("specialname")
												.toString()
										+ " <font color='#b92a25'>"
										+ mList.get(position)
												.get("channelname").toString()
										+ "</font> 中的发言"));
				holder.my_notice_item_text.setTag("salon");
			} else {
				holder.my_notice_item_text.setVisibility(View.GONE);
				holder.my_notice_item_text.setTag("");
			}
		} else if (mList.get(position).get("type").toString()
				.equals("threadlike")) {
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			holder.my_notice_item_text
					.setText(Html
							.fromHtml("<font color='#b92a25'>"
									+ mList.get(position).get("author")
											.toString()
									+ "</font> 赞了您在"
									+ mList.get(position).get("specialname")
											.toString()
									+ "  <font color='#b92a25'>"
									+ mList.get(position).get("channelname")
											.toString() + "</font> 发布的发言"));
			// threadlike always gets "salon", but the click handler opens a screen for "salon"
			// only when special is "10". A like under another special value is marked read on tap
			// without opening anything.
			holder.my_notice_item_text.setTag("salon");
		} else if (mList.get(position).get("type").toString()
				.equals("postreply")) {
			holder.my_notice_item_text.setVisibility(View.VISIBLE);
			// The tag is set to "postreply" first, and only the special "6" branches replace it
			// with "moviepostreply". Special "10" and all other values therefore open SalonComment
			// without a ctid.
			holder.my_notice_item_text.setTag("postreply");
			// A "pcmtfirst" of "1" selects the wording for a reply to the user's comment, and any
			// other value selects the wording for a reply to the user's reply. In both cases,
			// special "10" names the channel from "channelname" instead of "subject".
			if (mList.get(position).get("pcmtfirst").toString().equals("1")) {
				if (mList.get(position).get("special").toString().equals("10")) {
					holder.my_notice_item_text
							.setText(Html
									.fromHtml("<font color='#b92a25'>"
											+ mList.get(position).get("author")
													.toString()
											+ "</font> 回复了您在"
											+ mList.get(position)
													.get("specialname")
													.toString()
											+ "  <font color='#b92a25'>"
											+ mList.get(position)
													.get("channelname")
													.toString()
											+ "</font> 中的评论"));
				} else if (mList.get(position).get("special").toString()
						.equals("6")) {
					holder.my_notice_item_text
							.setText(Html
									.fromHtml("<font color='#b92a25'>"
											+ mList.get(position).get("author")
													.toString()
											+ "</font> 回复了您在"
											+ mList.get(position)
													.get("specialname")
													.toString()
											+ "  <font color='#b92a25'>"
											+ mList.get(position).get("subject")
													.toString()
											+ "</font> 下的评论"));
					// "moviepostreply" opens DetailComment2 and also passes the record's "pid", so
					// these rows need that key.
					holder.my_notice_item_text.setTag("moviepostreply");
				} else {
					holder.my_notice_item_text
							.setText(Html
									.fromHtml("<font color='#b92a25'>"
											+ mList.get(position).get("author")
													.toString()
											+ "</font> 回复了您在"
											+ mList.get(position)
													.get("specialname")
													.toString()
											+ "  <font color='#b92a25'>"
											+ mList.get(position).get("subject")
													.toString()
											+ "</font> 下的评论"));
				}
			} else {
				if (mList.get(position).get("special").toString().equals("10")) {
					holder.my_notice_item_text.setText(Html
							.fromHtml("<font color='#b92a25'>"
									+ mList.get(position).get("author")
											.toString()
									+ "</font> 回复了您在"
									+ mList.get(position).get("specialname")
											.toString()
									+ "  <font color='#b92a25'>"
									+ mList.get(position).get("channelname")
											.toString() + "</font> 中的回复"));
				} else if (mList.get(position).get("special").toString()
						.equals("6")) {
					holder.my_notice_item_text
							.setText(Html
									.fromHtml("<font color='#b92a25'>"
											+ mList.get(position).get("author")
													.toString()
											+ "</font> 回复了您在"
											+ mList.get(position)
													.get("specialname")
													.toString()
											+ "  <font color='#b92a25'>"
											+ mList.get(position).get("subject")
													.toString()
											+ "</font> 下的回复"));
					holder.my_notice_item_text.setTag("moviepostreply");
				} else {
					holder.my_notice_item_text
							.setText(Html
									.fromHtml("<font color='#b92a25'>"
											+ mList.get(position).get("author")
													.toString()
											+ "</font> 回复了您在"
											+ mList.get(position)
													.get("specialname")
													.toString()
											+ "  <font color='#b92a25'>"
											+ mList.get(position).get("subject")
													.toString()
											+ "</font> 下的回复"));
				}
			}
		} else {
			// Unknown types hide the text and clear the tag. The row then shows only its time,
			// never gets the unread mark, and opens nothing when tapped.
			holder.my_notice_item_text.setVisibility(View.GONE);
			holder.my_notice_item_text.setTag("");
		}

		// The unread mark shows only when "new" is exactly "1" and the row's text is visible. Rows
		// hidden above therefore never show it.
		if (mList.get(position).get("new").toString().equals("1")
				&& holder.my_notice_item_text.getVisibility() == View.VISIBLE) {
			holder.my_notice_item_image.setVisibility(View.VISIBLE);
		} else {
			holder.my_notice_item_image.setVisibility(View.GONE);
		}

		// The time string goes through Html.fromHtml, so any markup in "datelineapp" is rendered
		// rather than shown as text.
		holder.my_notice_item_time.setText(Html.fromHtml(mList.get(position)
				.get("datelineapp").toString()));

		// Listeners are replaced on every getView call. On a recycled view they capture this row's
		// position and holder, not the previous row's.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The analytics event carries the row's "specialname", or the fixed value "电影"
				// when that string is empty. A JSONException here only drops the property, and the
				// event is still sent.
				JSONObject eventObject = new JSONObject();
				try {
					if (mList.get(position).get("specialname")
							.toString().equals(""))
						eventObject.put("类型", "电影");
					else
						eventObject
								.put("类型", mList.get(position)
										.get("specialname").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(context,
						"V3.1_我的提醒页点击提醒消息cell", eventObject);

				// The tag set in getView picks the target screen. Each branch passes "noticetype"
				// and "noticeid", so the opened screen receives the notice that led to it. An
				// empty tag matches no branch and opens nothing.
				if (holder.my_notice_item_text.getTag().toString()
						.equals("movie")) {
					Intent intent = new Intent(context, DetailMain.class);
					intent.putExtra("tid",
							mList.get(position).get("tid").toString());
					intent.putExtra("noticetype", mList.get(position)
							.get("type").toString());
					intent.putExtra("noticeid",
							mList.get(position).get("id").toString());
					context.startActivity(intent);
				} else if (holder.my_notice_item_text.getTag().toString()
						.equals("viewing")) {
					Intent intent = new Intent(context, SeeDetail.class);
					intent.putExtra("tid",
							mList.get(position).get("tid").toString());
					intent.putExtra("noticetype", mList.get(position)
							.get("type").toString());
					intent.putExtra("noticeid",
							mList.get(position).get("id").toString());
					context.startActivity(intent);
				} else if (holder.my_notice_item_text.getTag().toString()
						.equals("space")) {
					Intent intent = new Intent(context, MovieSpaceDetail.class);
					intent.putExtra("tid",
							mList.get(position).get("tid").toString());
					intent.putExtra("noticetype", mList.get(position)
							.get("type").toString());
					intent.putExtra("noticeid",
							mList.get(position).get("id").toString());
					context.startActivity(intent);
				} else if (holder.my_notice_item_text.getTag().toString()
						.equals("yingdan")) {
					Intent intent = new Intent(context, YingdanComment.class);
					intent.putExtra("cid",
							mList.get(position).get("cid").toString());
					intent.putExtra("ctid",
							mList.get(position).get("ctid").toString());
					intent.putExtra("noticetype", mList.get(position)
							.get("type").toString());
					intent.putExtra("noticeid",
							mList.get(position).get("id").toString());
					intent.putExtra("page",
							mList.get(position).get("cmtpage").toString());
					intent.putExtra("pageselection",
							mList.get(position).get("cmtpostion").toString());
					context.startActivity(intent);
				} else if (holder.my_notice_item_text.getTag().toString()
						.equals("threadpostreply")) {
					Intent intent = new Intent(context, SalonComment.class);
					intent.putExtra("tid",
							mList.get(position).get("tid").toString());
					intent.putExtra("noticetype", mList.get(position)
							.get("type").toString());
					intent.putExtra("noticeid",
							mList.get(position).get("id").toString());
					context.startActivity(intent);
				} else if (holder.my_notice_item_text.getTag().toString()
						.equals("moviepostreply")) {
					Intent intent = new Intent(context, DetailComment2.class);
					intent.putExtra("tid",
							mList.get(position).get("tid").toString());
					intent.putExtra("noticetype", mList.get(position)
							.get("type").toString());
					intent.putExtra("noticeid",
							mList.get(position).get("id").toString());
					intent.putExtra("pid",
							mList.get(position).get("pid").toString());
					context.startActivity(intent);
				} else if (holder.my_notice_item_text.getTag().toString()
						.equals("postreply")) {
					Intent intent = new Intent(context, SalonComment.class);
					intent.putExtra("tid",
							mList.get(position).get("tid").toString());
					intent.putExtra("noticetype", mList.get(position)
							.get("type").toString());
					intent.putExtra("noticeid",
							mList.get(position).get("id").toString());
					context.startActivity(intent);
				} else if (holder.my_notice_item_text.getTag().toString()
						.equals("salon")) {
					// Only special "10" launches here, with the record's "channelid" sent as
					// "ctid" and "from" set to "salon".
					if (mList.get(position).get("special").toString()
							.equals("10")) {
						Intent intent = new Intent(context, SalonComment.class);
						intent.putExtra("tid",
								mList.get(position).get("tid").toString());
						intent.putExtra("ctid",
								mList.get(position).get("channelid").toString());
						intent.putExtra("noticetype", mList.get(position)
								.get("type").toString());
						intent.putExtra("noticeid",
								mList.get(position).get("id").toString());
						intent.putExtra("from", "salon");
						context.startActivity(intent);
					}
				}

				// This runs after any branch, including when nothing was opened, so every tap
				// clears the unread mark. Changing the shared map and calling notifyDataSetChanged
				// redraws the row without the mark.
				if (mList.get(position).get("new").toString().equals("1")) {
					mList.get(position).put("new", "0");
					notifyDataSetChanged();
				}
			}
		});

		// Returning true consumes the long press, so the click listener does not also fire and
		// mark the row read.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ZhugeSDK.getInstance().onEvent(context,
						"V3.1_我的提醒页点击删除提醒消息cell");
				// These three fields must be set before showDeleteDialog, because the dialog's
				// delete button creates a DoDelete whose field initializers read them. A later
				// long press overwrites the fields but not a task that was already created.
				deletePosition = position;
				noticetype = mList.get(position).get("type").toString();
				noticeid = mList.get(position).get("id").toString();
				showDeleteDialog();
				return true;
			}
		});

		return convertView;
	}

	private void io_click(String type) {
		if (type.equals("movie") || type.equals("viewing")
				|| type.equals("space") || type.equals("salon")
				|| type.equals("commentlist")) {
		}
	}

	/**
	 * Holds the three child views found once per inflated row. getView stores it in the row's tag
	 * so recycled rows can skip the lookups.
	 */
	public final class ViewHolder {
		TextView my_notice_item_text;
		TextView my_notice_item_time;
		ImageView my_notice_item_image;
	}

	/**
	 * The layout is inflated and attached through setView before the dialog is shown. The title,
	 * message and button lookups therefore search inputDialog directly, and the texts are set
	 * after show.
	 */
	public void showDeleteDialog() {
		View inputDialog = LayoutInflater.from(context).inflate(
				R.layout.exit, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		// The zero spacing lets the custom layout fill the dialog without the default padding.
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

		exit_title.setText("删除提醒");
		exit_message.setText("是否要本条提醒？");
		my_list_detail_detele_cancel.setText("取消");
		my_list_detail_detele_ok.setText("删除");

		my_list_detail_detele_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		my_list_detail_detele_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network the delete is skipped with no message. The dialog closes
				// either way, and the row stays in the list.
				if (commonUtil.isNetworkAvailable()) {
					new DoDelete().execute();
				}
				dialog.dismiss();
			}
		});

	}

	/**
	 * Must be created on the main thread right after a long press, while deletePosition still
	 * points at the confirmed row. With deletePosition at its initial -1, the mList.get
	 * initializer would throw.
	 */
	class DoDelete extends AsyncTask<String, String, String> {
		/**
		 * Net stays true unless the request returns no JSON at all. onPostExecute uses it to tell
		 * a failed connection from a refusal by the server.
		 */
		boolean Net = true;
		private final String delNoticeid = noticeid, delNoticetype = noticetype;
		private final Map<String, Object> deleteItem = mList.get(deletePosition);

		@Override
		protected String doInBackground(String... params) {
			// Building Parameters
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			// The id, type and formhash are joined straight into the query string. params1 stays
			// empty, so the URL carries every parameter of the GET.
			String serverUrl = CommonUtil.SERVER_IP
					+ "home.php?mod=spacecp&ac=notice&op=delete&noticeid="
					+ delNoticeid + "&noticetype=" + delNoticetype + "&formhash="
					+ formhash + "&androidflag=1";

			JSONObject json = jp.makeHttpRequest(serverUrl, "GET", params1);
			String json_measage = null;
			// There are three outcomes. A null response returns null and sets Net to false. JSON
			// without data.result returns "" after the caught JSONException. Otherwise the
			// server's result string is returned.
			if (json == null) {
				this.Net = false;
			} else {
				json_measage = "";
				try {
					json_measage = json.getJSONObject("data").getString(
							"result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return json_measage;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (this.Net) {
				// result is non-null here, because a null return always sets Net to false. An
				// empty string or any value other than "1" shows the failure toast and leaves the
				// list unchanged.
				if (result.equals("1")) {
					Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
					// Removes the item taken when the task was created, not by notice id, so the
					// long-pressed row goes even if the list changed meanwhile.
					mList.remove(deleteItem);
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				// A missing response is passed to CommonUtil.setNetworkMethod with the context
				// instead of showing a toast.
				CommonUtil.setNetworkMethod(context);
			}
		}

	}
}
