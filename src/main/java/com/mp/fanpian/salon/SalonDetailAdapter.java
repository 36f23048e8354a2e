/*
 * Shows a salon's posts as list rows and handles the actions on each row. Each row is one
 * string-keyed map in mList; getView binds the avatar, the optional picture, the message, the time
 * and the like state, then attaches click handlers. Liking or unliking changes the map and the
 * icon at once, and DoLike then sends the request in the background. The row's more button stores
 * the post's tid, author id and position in shared fields, and the menu, the delete and report
 * dialogs, and DoDelete and DoReport read those fields later. Liking and the more menu both need a
 * non-empty uid in the "userinfo" preferences; without one they open the login screen.
 */
package com.mp.fanpian.salon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.find.FindOther;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SalonDetailAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ImageLoader imagePic;
	private Context context;
	/**
	 * Form token added to the like and delete requests. DoDelete also sends it in the POST body.
	 */
	private String formhash = "";
	private JSONParser jp;
	/**
	 * Set only by the more button's click, just before showMoreDialog runs. The menu compares
	 * deleteuid with the current uid. The delete dialog removes the row at deletePosition, and
	 * DoDelete and DoReport copy deletetid when they are constructed.
	 */
	private String deletetid = "";
	private String deleteuid = "";
	private int deletePosition = 0;

	/**
	 * Screen width in pixels, read once in the constructor. Post pictures are sized from it.
	 */
	private int width = 0;
	private int height = 0;

	/**
	 * Sent only by the row click. The constructor also copies it into name.
	 */
	private String title = "";
	/**
	 * Public, and set only by the row click, just before the comment screen is started for a
	 * result. The comment button does not change it.
	 */
	public int clickPosition = 0;
	private CommonUtil commonUtil;
	
	/**
	 * Salon details passed to the comment screen and to the share popup. They describe the salon,
	 * not a single post.
	 */
	private String ctid = "";
	private String name = "";
	private String icon = "";
	private String desc = "";


	/**
	 * The context must be an Activity because it is cast below, and any other context throws
	 * ClassCastException. A null or empty list is replaced by a fresh list. A non-empty list is
	 * kept by reference, so likes and deletes change the caller's list too.
	 */
	public SalonDetailAdapter(Context context, List<Map<String, Object>> list,
			String formhash, String title, String ctid, String icon, String desc) {
		mInflater = LayoutInflater.from(context);
		this.title = title;
		imagePic = ImageLoader.getInstance();
		this.context = context;
		this.formhash = formhash;
		jp = new JSONParser(context);
		commonUtil = new CommonUtil(context);
		this.ctid = ctid;
		this.name = title;
		this.icon = icon;
		this.desc = desc;

		DisplayMetrics dm = new DisplayMetrics();
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		// Field initializers run before the constructor body, so this assignment replaces the
		// default empty list given to mList.
		if (list != null && list.size() > 0) {
			mList = list;
		} else {
			mList = new ArrayList<Map<String, Object>>();
		}
	}

	/**
	 * Public, so other code can add or replace rows. It must call notifyDataSetChanged afterwards
	 * for the list to redraw.
	 */
	public List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * The id is just the position, so ids move when a row is deleted.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every row map needs these keys: authorphoto, author, authorid, image, message, dateline,
	 * isliked, liketimes and tid. It needs width too, and height whenever width is non-empty. A
	 * missing key makes Map.get return null, and the toString call then throws
	 * NullPointerException. Handlers are reattached on every bind, so a recycled view always acts
	 * on its current position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// ViewHolder pattern: the child views are looked up once per inflated row, and the holder
		// is stored as the view's tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.salon_detail_item, null);
			holder.salon_detail_photo = (ImageView) convertView
					.findViewById(R.id.salon_detail_photo);
			holder.salon_detail_more = (LinearLayout) convertView
					.findViewById(R.id.salon_detail_more);
			holder.salon_detail_image = (ImageView) convertView
					.findViewById(R.id.salon_detail_image);
			holder.salon_detail_like_image = (ImageView) convertView
					.findViewById(R.id.salon_detail_like_image);

			holder.salon_detail_author = (TextView) convertView
					.findViewById(R.id.salon_detail_author);
			holder.salon_detail_message = (TextView) convertView
					.findViewById(R.id.salon_detail_message);
			holder.salon_detail_time = (TextView) convertView
					.findViewById(R.id.salon_detail_time);
			holder.salon_detail_like_layout = (LinearLayout) convertView
					.findViewById(R.id.salon_detail_like_layout);
			holder.salon_detail_comment_layout = (LinearLayout) convertView
					.findViewById(R.id.salon_detail_comment_layout);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The avatar is reset to the placeholder before the load starts. Without this, a recycled
		// row briefly shows the previous user's avatar.
		holder.salon_detail_photo.setImageResource(R.drawable.noavatar_small);
		imagePic.loadImage(mList.get(position).get("authorphoto").toString(),
				holder.salon_detail_photo, true);

		holder.salon_detail_author.setText(mList.get(position).get("author")
				.toString());

		// Opens the author's user page with the uid and username, after logging an analytics
		// event.
		holder.salon_detail_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONObject properties = new JSONObject();
				try {
					
					properties.put("所点击用户名", mList.get(position).get("author").toString());
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(context, "V3.1_沙龙详情页点击用户头像", properties);
				Intent intent = new Intent(context, FindOther.class);
				intent.putExtra("uid", mList.get(position).get("authorid")
						.toString());
				intent.putExtra("username", mList.get(position).get("author")
						.toString());
				context.startActivity(intent);
			}
		});;

		// An image value equal to the server address followed by "null" means the post has no
		// picture, and the image view is hidden.
		if (mList.get(position).get("image").toString()
				.equals(CommonUtil.SERVER_IP + "null")) {
			holder.salon_detail_image.setVisibility(View.GONE);
		} else {
			holder.salon_detail_image.setVisibility(View.VISIBLE);

			// Only when a width is present is the image resized. It is then scaled to the screen
			// width minus 40 px, keeping its aspect ratio. Example: screen 1080 and picture
			// 800x600 gives 1040 x (1040*600/800) = 780. Width and height must be integer strings
			// and width must be nonzero. Without a width it gets the layout's own size back.
			if (!mList.get(position).get("width").toString().equals("")) {
				int pic_width = Integer.parseInt(mList.get(position)
						.get("width").toString());
				int pic_height = Integer.parseInt(mList.get(position)
						.get("height").toString());

				ViewGroup.LayoutParams para = holder.salon_detail_image
						.getLayoutParams();

				para.width = width - 40;
				para.height = ((width - 40) * pic_height) / pic_width;
			} else {
				ViewGroup.LayoutParams para = holder.salon_detail_image
						.getLayoutParams();
				para.width = ViewGroup.LayoutParams.MATCH_PARENT;
				para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				holder.salon_detail_image.setLayoutParams(para);
			}

			// The empty placeholder is set only when the view's tag differs from this URL. A
			// reused view already tagged with the same picture is therefore not blanked before the
			// load.
			if (holder.salon_detail_image.getTag() == null
					|| !holder.salon_detail_image
							.getTag()
							.toString()
							.equals(mList.get(position).get("image").toString())) {
				holder.salon_detail_image
						.setImageResource(R.drawable.empty_photo);
			}
			imagePic.loadImage(mList.get(position).get("image").toString(),
					holder.salon_detail_image, true);

			holder.salon_detail_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Opens the image viewer on a one-element array, starting at index 0.
					commonUtil.imageBrower(0, new String[] { mList
							.get(position).get("image").toString() });

				}
			});
		}

		// A fixed marker text in the message is shown as empty. The message and the dateline are
		// both rendered as HTML.
		String message = mList.get(position).get("message").toString();
		if (message.equals("上传图片")) {
			message = "";
		}
		holder.salon_detail_message.setText(Html.fromHtml(message));

		holder.salon_detail_time.setText(Html.fromHtml(mList.get(position)
				.get("dateline").toString()));

		// The icon's tag mirrors isliked as "1" or "0". The like handler reads this tag, not the
		// map, to decide between like and unlike.
		if (mList.get(position).get("isliked").toString().equals("1")) {
			holder.salon_detail_like_image
					.setImageResource(R.drawable.salon_liked);
			holder.salon_detail_like_image.setTag("1");

		} else {
			holder.salon_detail_like_image.setImageResource(R.drawable.salon_like);
			holder.salon_detail_like_image.setTag("0");
		}

		// Final copy of the holder so the anonymous listener can use it. It points to the holder
		// bound to this view at this bind.
		final ViewHolder likeHolder = holder;
		holder.salon_detail_like_layout
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						SharedPreferences sp = context.getSharedPreferences(
								"userinfo", context.MODE_PRIVATE);
						String uid = sp.getString("uid", "");

						if (uid.equals("")) {
							context.startActivity(new Intent(context,
									Login.class));

						} else {
							// With no network, the user is sent to the network settings prompt and
							// nothing changes locally.
							if (!commonUtil.isNetworkAvailable()) {
								CommonUtil.setNetworkMethod(context);
								return;
							}
							// Currently liked, so this is an unlike. The icon, the tag and the map
							// change first. For example, liketimes "5" becomes "4" and isliked
							// becomes "0". DoLike with state "1" then takes the unlike branch.
							// liketimes must be an integer string, or parseInt throws.
							if (likeHolder.salon_detail_like_image.getTag()
									.toString().equals("1")) {
								
								JSONObject properties = new JSONObject();
								try {
									properties.put("该cell文字内容", mList.get(position).get("message").toString());
									properties.put("操作结果", "取消赞");
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(context, "V3.1_沙龙详情页点击赞按钮", properties);
								
								likeHolder.salon_detail_like_image
										.setImageResource(R.drawable.salon_like);
								likeHolder.salon_detail_like_image.setTag("0");
								int like = Integer.parseInt(mList.get(position)
										.get("liketimes").toString()) - 1;
								mList.get(position).put("isliked", "0");
								mList.get(position).put("liketimes",
										like + "");

								if (commonUtil.isNetworkAvailable()) {
									new DoLike("1", mList.get(position)
											.get("tid").toString()).execute();
								}

							} else {
								
								JSONObject properties = new JSONObject();
								try {
									properties.put("该cell文字内容", mList.get(position).get("message").toString());
									properties.put("操作结果", "赞");
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ZhugeSDK.getInstance().onEvent(context, "V3.1_沙龙详情页点击赞按钮", properties);
								
								// Currently not liked, so this is a like. For example, liketimes
								// "5" becomes "6" and isliked becomes "1". DoLike with state "0"
								// selects the like URL.
								likeHolder.salon_detail_like_image
										.setImageResource(R.drawable.salon_liked);
								likeHolder.salon_detail_like_image.setTag("1");
								int like = Integer.parseInt(mList.get(position)
										.get("liketimes").toString()) + 1;
								mList.get(position).put("isliked", "1");
								mList.get(position).put("liketimes",
										like + "");

								if (commonUtil.isNetworkAvailable()) {
									new DoLike("0", mList.get(position)
											.get("tid").toString()).execute();
								}
							}
						}
					}

				});

		// The post's tid, author id and position must be stored before showMoreDialog runs,
		// because the menu and its dialogs read only these fields.
		holder.salon_detail_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp = context.getSharedPreferences("userinfo",
						context.MODE_PRIVATE);
				String uid = sp.getString("uid", "");

				if (uid.equals("")) {
					context.startActivity(new Intent(context, Login.class));
				} else {
					deletetid = mList.get(position).get("tid").toString();
					deleteuid = mList.get(position).get("authorid").toString();
					deletePosition = position;
					showMoreDialog();
				}

			}
		});

		// Opens the same comment screen as the row click. It sends no title, starts with plain
		// startActivity and leaves clickPosition unchanged.
		holder.salon_detail_comment_layout
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						JSONObject properties = new JSONObject();
						try {
							properties.put("该cell文字内容", mList.get(position).get("message").toString());
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(context, "V3.1_沙龙详情页点击评论按钮", properties);
						
						Intent intent = new Intent(context,
								SalonComment.class);
						intent.putExtra("tid", mList.get(position).get("tid")
								.toString());
						intent.putExtra("from", "salon");
						intent.putExtra("ctid", ctid);
						intent.putExtra("name", name);
						intent.putExtra("icon", icon);
						intent.putExtra("desc", desc);
						context.startActivity(intent);
					}

				});

		// Tapping the row stores clickPosition and opens the comment screen for a result with
		// request code 333.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickPosition = position;
				Intent intent = new Intent(context, SalonComment.class);
				intent.putExtra("tid", mList.get(position).get("tid")
						.toString());
				intent.putExtra("from", "salon");
				intent.putExtra("title", title);
				intent.putExtra("ctid", ctid);
				intent.putExtra("name", name);
				intent.putExtra("icon", icon);
				intent.putExtra("desc", desc);
				((Activity) context).startActivityForResult(intent, 333);
				
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's child views so getView does not call findViewById for every bind.
	 */
	public final class ViewHolder {
		TextView salon_detail_author;
		TextView salon_detail_message;
		TextView salon_detail_time;
		ImageView salon_detail_photo;
		ImageView salon_detail_image;
		ImageView salon_detail_like_image;
		LinearLayout salon_detail_more;
		LinearLayout salon_detail_like_layout;
		LinearLayout salon_detail_comment_layout;
	}

	/**
	 * Shows a full-screen popup menu over the activity's decor view. The menu shows delete when
	 * the current uid equals the post's author id, and report otherwise. The popup is given a
	 * background drawable and is outside-touchable, so touches outside its content dismiss it.
	 */
	private void showMoreDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.salon_menu,
				null);
		final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);

		pop.setAnimationStyle(R.style.dialogWindowAnim);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());

		pop.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

		RelativeLayout salon_menu_outside = (RelativeLayout) view
				.findViewById(R.id.salon_menu_outside);
		RelativeLayout salon_menu_bg = (RelativeLayout) view
				.findViewById(R.id.salon_menu_bg);
		TextView salon_menu_share = (TextView) view
				.findViewById(R.id.salon_menu_share);
		TextView salon_menu_delete = (TextView) view
				.findViewById(R.id.salon_menu_delete);
		TextView salon_menu_report = (TextView) view
				.findViewById(R.id.salon_menu_report);
		TextView salon_menu_cancel = (TextView) view
				.findViewById(R.id.salon_menu_cancel);
		salon_menu_bg.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.alpha_find_pop_bg));

		SharedPreferences sp = context.getSharedPreferences("userinfo",
				context.MODE_PRIVATE);
		String uid = sp.getString("uid", "");

		if (uid.equals(deleteuid)) {
			salon_menu_delete.setVisibility(View.VISIBLE);
			salon_menu_report.setVisibility(View.GONE);
		} else {
			salon_menu_delete.setVisibility(View.GONE);
			salon_menu_report.setVisibility(View.VISIBLE);
		}

		// The transparent area around the menu dismisses it.
		salon_menu_outside.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		// Shares the salon, not the post: its name, description and icon, with a collection URL
		// built from ctid.
		salon_menu_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop.dismiss();
				
				JSONObject properties = new JSONObject();
				try {
					properties.put("内容标题", name);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(context, "V3.1_更多页点击分享按钮", properties);
				
				new SharePopup(context, name, desc, icon, CommonUtil.SERVER_IP
						+ "forum.php?mod=collection&action=view&ctid=" + ctid);
			}
		});

		// The confirmation dialog opens first, and then the popup is closed.
		salon_menu_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ZhugeSDK.getInstance().onEvent(context, "V3.1_更多页点击删除按钮");
				
				ShowDeleteDialog();
				pop.dismiss();
			}
		});

		salon_menu_report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ZhugeSDK.getInstance().onEvent(context, "V3.1_更多页点击举报按钮");
				
				ShowReportDialog();
				pop.dismiss();
			}
		});

		salon_menu_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				pop.dismiss();
			}
		});

	}

	/**
	 * Asks the user to confirm a delete. On OK, the row at deletePosition is removed from mList
	 * and the list redraws before any request is made. With no network the row disappears locally
	 * and no request is sent.
	 */
	private void ShowDeleteDialog() {
		View inputDialog = LayoutInflater.from(context).inflate(R.layout.exit,
				null);

		Builder builder = new AlertDialog.Builder(context);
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

		exit_title.setText("提示");
		exit_message.setText("确定要删除发言？");

		my_list_detail_detele_cancel
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// DoDelete takes its tid from deletetid, not from the list, so removing the row
				// first does not change which post is deleted.
				mList.remove(deletePosition);
				notifyDataSetChanged();

				if (commonUtil.isNetworkAvailable()) {
					new DoDelete().execute();
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Deletes the post whose tid was in deletetid when the task was built. The tid, the form token
	 * and the submit flag go both in the query string and in the POST body. The response is
	 * ignored and the task returns null.
	 */
	class DoDelete extends AsyncTask<String, String, String> {
		String tid = deletetid;

		@Override
		protected String doInBackground(String... param) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));

			params.add(new BasicNameValuePair("tid", tid));
			params.add(new BasicNameValuePair("submitdelete", "1"));

			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=threaddeletecp&op=delete&tid=" + tid
					+ "&formhash=" + formhash + "&androidflag=1"
					+ "&submitdelete=1";

			jp.makeHttpRequest(url, "POST", params);

			return null;
		}

	}

	/**
	 * Asks the user to confirm a report. On OK the success toast shows right away, whether or not
	 * a request is sent or succeeds, and DoReport starts only when the network is available.
	 */
	private void ShowReportDialog() {
		View inputDialog = LayoutInflater.from(context).inflate(R.layout.exit,
				null);

		Builder builder = new AlertDialog.Builder(context);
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

		exit_title.setText("提示");
		exit_message.setText("确定要举报此条目？");

		my_list_detail_detele_cancel
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(context, "举报成功！", Toast.LENGTH_SHORT).show();
				if (commonUtil.isNetworkAvailable()) {
					new DoReport().execute();
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Reports the post whose tid was in deletetid when the task was built, using fixed type, forum
	 * and message values.
	 */
	class DoReport extends AsyncTask<String, String, String> {
		/**
		 * Snapshot taken at construction, so a later tap on another row's more button does not
		 * change this report.
		 */
		String tid = deletetid;

		@Override
		protected String doInBackground(String... param) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// The type, forum and message values are fixed. Only rid changes, taken from the
			// snapshot tid.
			params.add(new BasicNameValuePair("reportsubmit", "true"));
			params.add(new BasicNameValuePair("rtype", "thread"));
			params.add(new BasicNameValuePair("rid", tid));
			params.add(new BasicNameValuePair("fid", "45"));
			params.add(new BasicNameValuePair("message", "垃圾信息"));

			String url = CommonUtil.SERVER_IP
					+ "misc.php?mod=reportapp&androidflag=1";

			jp.makeHttpRequest(url, "POST", params);

			return null;
		}

	}

	/**
	 * Sends a like or unlike for one post as a GET with no body parameters. The response is
	 * ignored, so the local change made in getView is kept even if the request fails.
	 */
	class DoLike extends AsyncTask<String, String, String> {
		String state = "";
		String tid = "";

		public DoLike(String state, String tid) {
			this.state = state;
			this.tid = tid;

		}

		@Override
		protected String doInBackground(String... param) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = "";

			// State "0" sends op=like, and any other value sends op=unlike. getView passes "0"
			// when liking and "1" when unliking.
			if (state.equals("0")) {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=like&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			} else {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=threadlikecp&op=unlike&tid=" + tid
						+ "&formhash=" + formhash + "&androidflag=1";
			}

			jp.makeHttpRequest(url, "GET", params);
			return null;

		}

	}
}
