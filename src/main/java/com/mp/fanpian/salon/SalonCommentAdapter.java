/*
 * Binds a list of comment maps to rows of a salon comment list and handles each row's actions.
 * getView fills a recycled row through a ViewHolder and attaches listeners. The avatar opens a
 * user page, and a row click opens the reply screen. A long press by the comment's author offers
 * deletion, and the like area flips the like state in place before telling the server. Deleting
 * and liking run as AsyncTasks that read adapter fields (formhash, deletetid, deletepid,
 * deleteposition, pid), so those fields must be set before the task starts. The logged-in uid and
 * username come from the "userinfo" preferences.
 */
package com.mp.fanpian.salon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.find.FindOther;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every map in mList must hold non-null values for each key getView reads (authorphoto, author,
 * authorid, dateline, message, ruid, isliked, liketimes, pid, tid, fid). Each value is read with
 * toString() or equals(), so a missing key throws NullPointerException while binding or on click.
 */
public class SalonCommentAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * When the caller passes a non-empty list, the adapter keeps that same list object. The like
	 * toggles written with put() and the row removals in DoDeleteComment therefore show up in the
	 * caller's list as well.
	 */
	public List<Map<String, Object>> mList;
	/**
	 * Sent with every delete and like request made by the AsyncTasks below.
	 */
	private String formhash = "";
	/**
	 * deletetid and deletepid are set by the long-press handler and read by DoDeleteComment and
	 * DoDelete when they run.
	 */
	private String deletetid = "";
	private String deletepid = "";
	private String deleteid = "";
	/**
	 * Read once in the constructor; only the like handler uses this cached value, while the row
	 * click and long press read the preferences again.
	 */
	private String uid = "";
	private String username = "";
	/**
	 * Scratch values for the most recent like tap; DoItemLike copies pid when it is created.
	 */
	private String liketimes = "";
	private String pid = "";
	/**
	 * Row index that a successful DoDeleteComment removes from mList, and whose "commentList"
	 * DoDelete edits.
	 */
	private int deleteposition = 0;
	/**
	 * Index inside the row's "commentList" that DoDelete removes; it stays at -1 until assigned.
	 */
	private int commentposition = -1;
	private Context context;
	
	private CommonUtil commonUtil;
	
	private JSONParser jp;
	
	private ImageLoader imageLoader;
	
	/**
	 * A null or empty pList is replaced by a fresh ArrayList, so getCount never sees null.
	 */
	public SalonCommentAdapter(Context context,
			List<Map<String, Object>> pList, String formhash) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.formhash = formhash;
		this.commonUtil = new CommonUtil(context);
		this.jp = new JSONParser(context);
		imageLoader = ImageLoader.getInstance();
		
		// An empty uid means no user is logged in; the like handler then sends the user to Login
		// instead of toggling.
		this.uid = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "");
		this.username = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("username", "");
		
		if (pList != null && pList.size() > 0) {
			this.mList = pList;
		} else {
			this.mList = new ArrayList<Map<String, Object>>();
		}
	}
	
	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its child views are looked up once; a recycled row gets its
		// holder back from the view tag.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
	 
			convertView = mInflater.inflate(R.layout.salon_comment_item, null);
			holder.salon_comment_item_photo = (ImageView)convertView.findViewById(R.id.salon_comment_item_photo);
			holder.salon_comment_item_author = (TextView)convertView.findViewById(R.id.salon_comment_item_author);
			holder.salon_comment_item_time = (TextView)convertView.findViewById(R.id.salon_comment_item_time);
			holder.salon_comment_item_message = (TextView)convertView.findViewById(R.id.salon_comment_item_message);
			holder.salon_comment_item_return_layout = (LinearLayout)convertView.findViewById(R.id.salon_comment_item_return_layout);
			holder.salon_comment_item_more_return = (TextView)convertView.findViewById(R.id.salon_comment_item_more_return);
			holder.salon_comment_item_other_layout = (LinearLayout)convertView.findViewById(R.id.salon_comment_item_other_layout);
			holder.salon_comment_item_other_message = (TextView)convertView.findViewById(R.id.salon_comment_item_other_message);
			holder.salon_comment_item_liked_layout = (LinearLayout)convertView.findViewById(R.id.salon_comment_item_liked_layout);
			holder.salon_comment_item_liked_image = (ImageView)convertView.findViewById(R.id.salon_comment_item_liked_image);
			holder.salon_comment_item_liked_text = (TextView)convertView.findViewById(R.id.salon_comment_item_liked_text);
			holder.salon_comment_item_center_view = convertView.findViewById(R.id.salon_comment_item_center_view);
			holder.salon_comment_item_bottom_view = convertView.findViewById(R.id.salon_comment_item_bottom_view);
				
			// Storing the holder in the tag is what lets the else branch skip every findViewById
			// call on reuse.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Only the last row shows the bottom view instead of the center view; with 5 items,
		// position 4 gets bottom VISIBLE and center GONE. Both branches set both views because
		// recycled rows keep the old visibility.
		if (position == mList.size() - 1) {
			holder.salon_comment_item_center_view.setVisibility(View.GONE);
			holder.salon_comment_item_bottom_view.setVisibility(View.VISIBLE);
		} else {
			holder.salon_comment_item_center_view.setVisibility(View.VISIBLE);
			holder.salon_comment_item_bottom_view.setVisibility(View.GONE);
		}
		
		// The placeholder is set first, so a recycled row starts from it rather than from the
		// previous row's avatar.
		holder.salon_comment_item_photo.setImageResource(R.drawable.noavatar_small);
		imageLoader.loadImage(this.mList.get(position).get("authorphoto").toString(), holder.salon_comment_item_photo, true);
		// Listeners are attached again on every bind, so each one captures the current final
		// position rather than the position the row first showed.
		holder.salon_comment_item_photo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							FindOther.class);
					intent.putExtra("uid", mList.get(position)
							.get("authorid").toString());
					intent.putExtra("username", mList.get(position)
							.get("author").toString());
					context.startActivity(intent);
				}
			});
		
		holder.salon_comment_item_author.setText(this.mList.get(position).get("author").toString());
		// dateline and message are rendered as HTML, so markup in them is interpreted rather than
		// shown literally.
		holder.salon_comment_item_time.setText(Html.fromHtml(this.mList.get(position).get("dateline").toString()));
		holder.salon_comment_item_message.setText(Html.fromHtml(this.mList.get(position).get("message").toString()));
		// A ruid of "0" or "" means the comment is not a reply, and the quoted block is hidden.
		if (!this.mList.get(position).get("ruid").equals("0")&&!this.mList.get(position).get("ruid").equals("")) {
			holder.salon_comment_item_other_layout.setVisibility(View.VISIBLE);
			// A literal string "null" in rmessage marks a reply whose original text is gone, shown
			// as a red notice.
			if (this.mList.get(position).get("rmessage").toString().equals("null")) {
				holder.salon_comment_item_other_message.setText(Html.fromHtml("<font color='#b92a25'>原内容已被作者删除</font>"));
			} else {
				// The name and message are joined with a comma so getClickableSpan can find where
				// the name ends and make just that part a link to the replied user.
				holder.salon_comment_item_other_message.setText(getClickableSpan(this.mList.get(position).get("rusername").toString()+","+this.mList.get(position).get("rmessage").toString(),
						this.mList.get(position).get("ruid").toString(), this.mList.get(position).get("rusername").toString()));
				// Without LinkMovementMethod the TextView would not deliver taps to the
				// ClickableSpan.
				holder.salon_comment_item_other_message.setMovementMethod(LinkMovementMethod.getInstance());  
			}
		} else {
			holder.salon_comment_item_other_layout.setVisibility(View.GONE);
		}
		
		// The image tag records the shown like state ("1" or "0"); the click handler reads this
		// tag, not the map, to decide whether to like or unlike.
		if (this.mList.get(position).get("isliked").toString()
				.equals("1")) {
			holder.salon_comment_item_liked_image.setImageResource(R.drawable.comment_liked);
			holder.salon_comment_item_liked_image.setTag("1");
		} else {
			holder.salon_comment_item_liked_image.setImageResource(R.drawable.comment_like);
			holder.salon_comment_item_liked_image.setTag("0");
		}
		// A count of "0" is hidden rather than shown.
		if (this.mList.get(position)
				.get("liketimes").toString().equals("0")) {
			holder.salon_comment_item_liked_text.setText("0");
			holder.salon_comment_item_liked_text.setVisibility(View.GONE);
		} else {
			holder.salon_comment_item_liked_text.setText(this.mList
					.get(position).get("liketimes").toString());
			holder.salon_comment_item_liked_text.setVisibility(View.VISIBLE);
		}
		
		// Toggles the like state locally, then reports it to the server
		holder.salon_comment_item_liked_layout
			.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (uid.equals("")) {
					context.startActivity(new Intent(context, Login.class));
				} else {
					// Without network, setNetworkMethod is called and the handler returns before
					// anything changes, so the tap is not recorded.
					if (!commonUtil.isNetworkAvailable()) {
						CommonUtil.setNetworkMethod(context);
						return;
					}
					// DoItemLike copies pid from this field when it is created, so a later tap on
					// another row does not change what it sends.
					pid = mList.get(position)
							.get("pid").toString();
					liketimes = mList.get(position)
							.get("liketimes").toString();
					// Tag "0" means the comment is not liked yet, so this branch likes it;
					// execute("0") tells DoItemLike to send a like, and "1" an unlike.
					if (holder.salon_comment_item_liked_image.getTag().toString()
							.equals("0")) {
						holder.salon_comment_item_liked_image.setTag("1");
						holder.salon_comment_item_liked_image.setImageResource(R.drawable.comment_liked);
						// Only an all-digit count is adjusted; for example "3" becomes "4". A
						// non-numeric value is left as it is but still written back to the map
						// below.
						if (liketimes.matches("[0-9]+")) {
							liketimes = String
									.valueOf(Integer
											.parseInt(mList
													.get(position)
													.get("liketimes")
													.toString()) + 1);
							if ("0".equals(liketimes)) {
								holder.salon_comment_item_liked_text
										.setText("0");
								holder.salon_comment_item_liked_text
										.setVisibility(View.GONE);
							} else {
								holder.salon_comment_item_liked_text
										.setText(liketimes);
								holder.salon_comment_item_liked_text
										.setVisibility(View.VISIBLE);
							}
						}
						// Writing the new state into the row's map makes later rebinds, for
						// example after scrolling, show the toggled state.
						mList.get(position).put(
								"liketimes", liketimes);
						mList.get(position).put(
								"isliked", "1");
						// The network is checked again here, although the handler has already
						// returned early when it was down.
						if (commonUtil.isNetworkAvailable()) {
							new DoItemLike().execute("0");
						}
					} else {
						holder.salon_comment_item_liked_image.setTag("0");
						holder.salon_comment_item_liked_image.setImageResource(R.drawable.comment_like);
						// Unliking decrements the count; "1" becomes "0", and the count is then
						// hidden.
						if (liketimes.matches("[0-9]+")) {
							liketimes = String.valueOf(Integer.parseInt(mList
									.get(position).get("liketimes").toString()) - 1);
							if ("0".equals(liketimes)) {
								holder.salon_comment_item_liked_text.setText("0");
								holder.salon_comment_item_liked_text
										.setVisibility(View.GONE);
							} else {
								holder.salon_comment_item_liked_text
										.setText(liketimes);
								holder.salon_comment_item_liked_text
										.setVisibility(View.VISIBLE);
							}
						}
						mList.get(position).put(
								"liketimes", liketimes);
						mList.get(position).put(
								"isliked", "0");
						if (commonUtil.isNetworkAvailable()) {
							new DoItemLike().execute("1");
						}
					}
					// The count is shown once more from the map, matching what the branch above
					// just stored.
					if (liketimes.equals("0")) {
						holder.salon_comment_item_liked_text.setText("0");
						holder.salon_comment_item_liked_text
								.setVisibility(View.GONE);
					} else {
						holder.salon_comment_item_liked_text
								.setText(mList.get(position)
										.get("liketimes").toString());
						holder.salon_comment_item_liked_text
								.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		// A tap by a logged-in user opens the reply screen with the target comment's tid, fid,
		// pid, author and message. context must be an Activity, or the cast throws
		// ClassCastException. The result returns to that Activity with request code 18.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// uid is read again here rather than taken from the field, so a login made after
				// the adapter was built takes effect for replies.
				SharedPreferences am = context.getSharedPreferences("userinfo",
						Context.MODE_PRIVATE);
				String uid = am.getString("uid", "");
				if (uid.equals("")) {
					context.startActivity(new Intent(context, Login.class));
				} else {
					Intent intent = new Intent(context,
							SalonCommentReturn.class);
					intent.putExtra("tid", mList.get(position)
							.get("tid").toString());
					intent.putExtra("fid", mList.get(position)
							.get("fid").toString());
					intent.putExtra("rpid", mList.get(position)
							.get("pid").toString());
					intent.putExtra("ruid", mList.get(position)
							.get("authorid").toString());
					intent.putExtra("rusername", mList.get(position)
							.get("author").toString());
					intent.putExtra("rmessage", mList.get(position)
							.get("message").toString());
					intent.putExtra("uid", uid);
					intent.putExtra("username", am.getString("username", ""));
					((Activity) context).startActivityForResult(intent,
							18);
				}
				
			}

		});
		
		// The long-press listener saves the target row in fields that DoDeleteComment reads later.
		// Only the comment's author gets the delete dialog, and only then are the fields set.
		convertView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The current uid is compared with the comment's authorid; an empty uid never
				// matches a real author id.
				String uid = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "");
				
				if (uid.equals(mList.get(position).get("authorid").toString())) {
					deletetid = mList.get(position).get("tid").toString();
					deletepid = mList.get(position).get("pid").toString();
					deleteposition = position;
					showDeleteCommentDialog();
					return true;
				}
				// For anyone else, returning false leaves the long press unconsumed, so the row's
				// click listener can still run on release.
				return false;
			}
		});

		return convertView;
	}
	
	public final class ViewHolder
	{
		ImageView salon_comment_item_photo;
		TextView salon_comment_item_author;
		TextView salon_comment_item_time;
		TextView salon_comment_item_message;
		LinearLayout salon_comment_item_return_layout;
		TextView salon_comment_item_more_return;
		LinearLayout salon_comment_item_other_layout;
		TextView salon_comment_item_other_message;
		LinearLayout salon_comment_item_liked_layout;
		ImageView salon_comment_item_liked_image;
		TextView salon_comment_item_liked_text;
		View salon_comment_item_center_view;
		View salon_comment_item_bottom_view;
	}
	
	/**
	 * Builds the same custom dialog as showDeleteCommentDialog but asks whether to delete a reply,
	 * and on confirm starts DoDelete.
	 */
	private void showDeleteDialog() {
		View inputDialog = LayoutInflater.from(context).inflate(
				R.layout.exit, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		// Zero spacing lets the custom layout fill the dialog without the default padding.
		dialog.setView(inputDialog, 0, 0, 0, 0);
		dialog.show();
		
		TextView exit_title = (TextView)inputDialog.findViewById(R.id.exit_title);
		TextView exit_message = (TextView)inputDialog.findViewById(R.id.exit_message);
		TextView my_list_detail_detele_cancel = (TextView)inputDialog.findViewById(R.id.my_list_detail_detele_cancel);
		TextView my_list_detail_detele_ok = (TextView)inputDialog.findViewById(R.id.my_list_detail_detele_ok);
		
		exit_title.setText("提示");
		exit_message.setText("是否删除此条回复？");
		my_list_detail_detele_cancel.setText("取消");
		my_list_detail_detele_ok.setText("删除");
		
		my_list_detail_detele_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without network the dialog just closes and nothing is sent.
				if (commonUtil.isNetworkAvailable()) {
					new DoDelete().execute();
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Asks the author to confirm deleting the comment; DoDeleteComment then sends the deletetid
	 * and deletepid saved by the long press.
	 */
	private void showDeleteCommentDialog() {
		View inputDialog = LayoutInflater.from(context).inflate(
				R.layout.exit, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		dialog.setView(inputDialog, 0, 0, 0, 0);
		dialog.show();
		
		TextView exit_title = (TextView)inputDialog.findViewById(R.id.exit_title);
		TextView exit_message = (TextView)inputDialog.findViewById(R.id.exit_message);
		TextView my_list_detail_detele_cancel = (TextView)inputDialog.findViewById(R.id.my_list_detail_detele_cancel);
		TextView my_list_detail_detele_ok = (TextView)inputDialog.findViewById(R.id.my_list_detail_detele_ok);
		
		exit_title.setText("提示");
		exit_message.setText("是否删除此条评论？");
		my_list_detail_detele_cancel.setText("取消");
		my_list_detail_detele_ok.setText("删除");
		
		my_list_detail_detele_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// As with replies, no network means the dialog closes with no request and no
				// change to the list.
				if (commonUtil.isNetworkAvailable()) {
					new DoDeleteComment().execute();
				}
				dialog.dismiss();
			}
		});
	}
	
	// Makes the text before the first comma (the replied user's name) clickable
	private SpannableString getClickableSpan(String text, final String uid, final String username){    

        View.OnClickListener l = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FindOther.class);
				intent.putExtra("uid", uid);
				intent.putExtra("username", username);
				context.startActivity(intent);
			}
		};
		// The span runs from 0 to the first comma. Every comma is then replaced by a space of the
		// same length, so end still marks the end of the name; for example "abc,hello" becomes
		// "abc hello" with the link covering 0 to 3.
		int start = 0;
		int end = text.indexOf(",");
		text = text.replace(",", " ");
		SpannableString spanableInfo = new SpannableString(text);
        spanableInfo.setSpan(new Clickable(l), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;  
    }  
     
    /**
     * Turns a View.OnClickListener into a ClickableSpan and styles the link text.
     */
    class Clickable extends ClickableSpan {  
         
        private final View.OnClickListener mListener;  
           
        public Clickable(View.OnClickListener l) {  
            mListener = l;  
        }   
          
        @Override  
        public void updateDrawState(TextPaint ds) {  
        	// Overriding updateDrawState replaces the default link look with the name color and no
        	// underline.
        	ds.setColor(context.getResources().getColor(R.color.yingdancomment_name));   
            ds.setUnderlineText(false);  
        }  
   
        @Override  
        public void onClick(View v) {  
            if (mListener != null)  
                mListener.onClick(v);  
        }  
    }
	
	/**
	 * Posts a commentdelete request for deletetid, deletepid and deleteid, and reads the outcome
	 * from data.success. On "1" it removes entry commentposition from the "commentList" of row
	 * deleteposition and refreshes the list.
	 */
	class DoDelete extends AsyncTask<String, String, String> {

		/**
		 * Set to false when the request returns null. onPostExecute then shows the network error
		 * toast without reading result, which is null on that path.
		 */
		boolean Net = true;

		@Override
		protected String doInBackground(String... urls) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("tid", deletetid));
			params.add(new BasicNameValuePair("pid", deletepid));
			params.add(new BasicNameValuePair("postcommentdeletesubmit", "1"));
			params.add(new BasicNameValuePair("commentid", deleteid));
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=misc&action=commentdelete"
					+ "&tid=" + deletetid + "&pid=" + deletepid + "&commentid=" + deleteid
					+ "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null) {
				Net = false;
				return null;
			} else {
				String success = "";
				try {
					// If "data" or "success" is missing, the JSONException is caught and success
					// stays "", which leads to the failure toast.
					success = json.getJSONObject("data").getString("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return success;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				if (result.equals("1")) {
					Toast.makeText(context, "已删除",
							Toast.LENGTH_SHORT).show();
					((List) mList.get(deleteposition).get("commentList")).remove(commentposition);
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, "删除失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "网络连接异常",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Posts an edit with delete=1 for deletetid and deletepid, reading "success" from the top
	 * level of the response; on "1" the row at deleteposition is removed.
	 */
	class DoDeleteComment extends AsyncTask<String, String, String> {

		boolean Net = true;

		@Override
		protected String doInBackground(String... urls) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("tid", deletetid));
			params.add(new BasicNameValuePair("pid", deletepid));
			params.add(new BasicNameValuePair("delete", "1"));
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=post&action=edit&editsubmit=1"
					+ "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null) {
				Net = false;
				return null;
			} else {
				String success = "";
				try {
					// A missing key leaves success as "", so onPostExecute shows the failure toast
					// and the row stays.
					success = json.getString("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return success;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				if (result.equals("1")) {
					Toast.makeText(context, "已删除",
							Toast.LENGTH_SHORT).show();
					// Removing from mList and then calling notifyDataSetChanged makes the ListView
					// rebind with the row gone.
					mList.remove(deleteposition);
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, "删除失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "网络连接异常",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Sends the like or unlike as a GET and discards the response, so the row keeps its locally
	 * toggled state whatever the server answers.
	 */
	class DoItemLike extends AsyncTask<String, String, String> {

		private final String likePid = pid;

		@Override
		protected String doInBackground(String... types) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = null;
			// "1" from the click handler means unlike; any other value sends a like.
			if (types[0].equals("1")) {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=postlikecp&op=unlike&pid=" + likePid + "&formhash=" + formhash
						+ "&androidflag=11";
			} else {
				url = CommonUtil.SERVER_IP
						+ "forum.php?mod=postlikecp&op=like&pid=" + likePid + "&formhash=" + formhash
						+ "&androidflag=1";
			}
			jp.makeHttpRequest(url, "GET", params);
			return null;
		}
	}
	
}
