/*
 * Binds a list of comment maps to rows that show an avatar, author, time, HTML message, reply
 * count and an optional like control. Each row gets actions to like, open the author's profile,
 * open the comment and, on long press, delete. A like click starts DoCommentLike, which sends like
 * or unlike for the row's pid. When the server answers "1", it flips isliked and adjusts liketimes
 * in the backing map before refreshing. A long press by the comment's own author opens a confirm
 * dialog whose OK button starts DoDelete, which posts a delete edit and removes the row on
 * success.
 */
package com.mp.fanpian.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.find.FindOther;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CircularImage;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the comment rows of a detail screen. The shared fields tid, pid, fid and
 * clickPosition hold the row of the last like click or long press. A like task copies them when
 * it is created, and the delete dialog copies them when it opens.
 */
public class DetailAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	
	/**
	 * Backing rows, read by key in getView. authorimage, author, dateline, message and
	 * commentcount get toString without a null check, so every row must carry them. liketimes is
	 * read only when isliked is present, and from only on a like click.
	 */
	public List<Map<String, Object>> mList;
	
	private Context context;
	
	private CommonUtil commonUtil;
	
	private JSONParser jp;
	
	private ImageLoader imageLoader;
	
	private String tid = "";//主题ID
	private String pid = "";//本回复ID
	private String fid = "";//板块ID
	
	/**
	 * Row index used by the next like task or delete dialog. Both like clicks and long presses
	 * overwrite it.
	 */
	private int clickPosition = 0;
	
	/**
	 * Form token sent with every like, unlike and delete request. It is public, so the owner can
	 * replace it.
	 */
	public String formhash = "";
	
	//点赞
	private boolean CommentLike = false;
	
	private String from = "";
	
	public DetailAdapter(Context context, List<Map<String, Object>> mList, String formhash, String from) {
		this.mInflater = LayoutInflater.from(context);
		commonUtil = new CommonUtil(context);
		jp = new JSONParser(context);
		this.formhash = formhash;
		this.context = context;
		
		this.from = from;
		
		imageLoader = ImageLoader.getInstance();
		
		// A null or empty list is swapped for a new list, so mList is never null. A non-empty list
		// is kept by reference, so rows a caller adds to it show up after notifyDataSetChanged,
		// while rows added to an empty list passed in do not.
		if(mList != null && mList.size() > 0) {
			this.mList = mList;
		}else {
			this.mList = new ArrayList<Map<String, Object>>();
		}
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Row id is just the position.
		return arg0;
	}
	
	/**
	 * Cached child views of one inflated row, stored as the row's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	public final class ViewHolder{
		public CircularImage detail_item_userphoto;//用户头像
		public TextView detail_item_username;//用户名
		public TextView detail_item_usertime;//时间
		public TextView detail_item_message;//评论内容
		public TextView detail_item_replies_count;
		public ImageView detail_item_liked_image;
		public LinearLayout detail_item_liked_layout;
		public TextView detail_item_liked_text;//点赞数
		public View detail_item_bottom_view;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a new row is inflated and searched; a recycled convertView brings its holder back
		// through getTag.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.detail_item, null);
			holder.detail_item_userphoto = (CircularImage) convertView.findViewById(R.id.detail_item_userphoto);
			holder.detail_item_username = (TextView) convertView.findViewById(R.id.detail_item_username);
			holder.detail_item_usertime = (TextView) convertView.findViewById(R.id.detail_item_usertime);
			holder.detail_item_message = (TextView) convertView.findViewById(R.id.detail_item_message);
			holder.detail_item_liked_image = (ImageView) convertView.findViewById(R.id.detail_item_liked_image);
			holder.detail_item_liked_layout = (LinearLayout) convertView.findViewById(R.id.detail_item_liked_layout);
			holder.detail_item_liked_text = (TextView) convertView.findViewById(R.id.detail_item_liked_text);
			holder.detail_item_bottom_view = convertView.findViewById(R.id.detail_item_bottom_view);
			holder.detail_item_replies_count = (TextView) convertView.findViewById(R.id.detail_item_replies_count);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Resets to the placeholder first, so a recycled row does not show the previous row's
		// avatar while the loader fetches this one.
		holder.detail_item_userphoto.setImageResource(R.drawable.noavatar_small);
		imageLoader.loadImage(mList.get(position).get("authorimage").toString(), holder.detail_item_userphoto,true);
		
		holder.detail_item_username.setText(mList.get(position).get("author").toString());
		
		// Both dateline and message are treated as HTML and rendered through Html.fromHtml.
		holder.detail_item_usertime.setText(Html.fromHtml(mList.get(position).get("dateline").toString()));
		
		holder.detail_item_message.setText(Html.fromHtml(mList.get(position).get("message").toString()));
		
		holder.detail_item_replies_count.setText(mList.get(position).get("commentcount").toString()+"条回复");
		
		// A row with no isliked key hides the whole like control and gets no like listener set
		// here.
		if(mList.get(position).get("isliked") == null) {
			holder.detail_item_liked_layout.setVisibility(View.GONE);
		}else {
			holder.detail_item_liked_layout.setVisibility(View.VISIBLE);
			// The image tag mirrors the like state as "1" or "0". The click handler reads this
			// tag, not the map, to choose like or unlike.
			if(mList.get(position).get("isliked").toString().equals("1")) {
				holder.detail_item_liked_image.setImageResource(R.drawable.comment_liked);
				holder.detail_item_liked_image.setTag("1");
			}else {
				holder.detail_item_liked_image.setImageResource(R.drawable.comment_like);
				holder.detail_item_liked_image.setTag("0");
			}
			
			// A count of "0" is hidden, and any other string, numeric or not, is shown as it is.
			if(mList.get(position).get("liketimes").toString().equals("0")) {
				holder.detail_item_liked_text.setText("0");
				holder.detail_item_liked_text.setVisibility(View.GONE);
			}else {
				holder.detail_item_liked_text.setText(mList.get(position).get("liketimes").toString());
				holder.detail_item_liked_text.setVisibility(View.VISIBLE);
			}
			
			final ViewHolder itemHolder = holder;
			holder.detail_item_liked_layout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
					String uid = sp.getString("uid", "");
					// With no stored uid, the user is sent to Login and no request is made.
					if(uid.equals(""))
					{
						Intent intent = new Intent(context, Login.class);
						context.startActivity(intent);
					}else
					{
                       //点赞
						if(itemHolder.detail_item_liked_image.getTag().toString().equals("1")) {
							JSONObject eventObject = new JSONObject();
                	        try
                	        {
                	        	eventObject.put("操作结果", "取消赞");
                	        }
                	        catch (JSONException e)
                	        {
                	                e.printStackTrace();
                	        }
                	        ZhugeSDK.getInstance().onEvent(context, "V3.1_影片评论页评论点赞", eventObject);
						}else {
							JSONObject eventObject = new JSONObject();
		               	    try
		               	    {
		               	        eventObject.put("操作结果", "赞");
		               	    }
		               	    catch (JSONException e)
		               	    {
		               	            e.printStackTrace();
		               	    }
		               	    ZhugeSDK.getInstance().onEvent(context, "V3.1_影片评论页评论点赞", eventObject); 
						}
						// clickPosition and pid are adapter fields. Each task copies them when it
						// is created, so a later click does not change the row it acts on.
						clickPosition = position;
						pid = mList.get(position).get("pid").toString();
						if(mList.get(position).get("from").toString().equals("comment"))
						{
							CommentLike = true;
						}
						// Without network nothing is sent, and the icon and count stay as they
						// were.
						if(commonUtil.isNetworkAvailable()) {
							
							// The current tag is the task's argument: "1" asks for unlike, and
							// anything else for like.
							new DoCommentLike(itemHolder.detail_item_liked_image,itemHolder.detail_item_liked_text).execute(itemHolder.detail_item_liked_image.getTag().toString());	
						}
					}
				}
				
			});
		}
		
		
		// The divider under the last row is hidden, and every other row shows it.
		if (position == mList.size() - 1) {
			holder.detail_item_bottom_view.setVisibility(View.GONE);
		} else {
			holder.detail_item_bottom_view.setVisibility(View.VISIBLE);
		}
		
		// An avatar tap logs an analytics event with the author name, then opens FindOther with
		// the author's id and name.
		holder.detail_item_userphoto.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				JSONObject eventObject = new JSONObject();
	    	    try
	    	    {
	    	         eventObject.put("用户名", mList.get(position).get("author").toString());
	    	    }
	    	    catch (JSONException e)
	    	    {
	    	            e.printStackTrace();
	    	    }
	    	    ZhugeSDK.getInstance().onEvent(context, "V3.1_影片评论页点击用户头像", eventObject);
	    	    
	    	    
				Intent intent = new Intent(context, FindOther.class);
				intent.putExtra("uid", mList.get(position).get("authorid").toString());
				intent.putExtra("username", mList.get(position).get("author").toString());
				context.startActivity(intent);
			}
			
		});
		
		// Tapping the row opens DetailComment2 for this comment's tid and pid.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(context, DetailComment2.class);
				intent.putExtra("tid", mList.get(position).get("tid").toString());
				intent.putExtra("pid", mList.get(position).get("pid").toString());
				context.startActivity(intent);
			}
			
		});
		
		/*删除评论*/
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// clickPosition is set even when the row lacks tid or pid.
				clickPosition = position;
				// Rows without tid or pid can't be deleted, and the user is told to refresh
				// instead. fid is read without a check, so rows that have tid and pid must also
				// have fid.
				if(mList.get(position).get("tid") != null && mList.get(position).get("pid") != null)
				{
					tid = mList.get(position).get("tid").toString();//主题ID
					fid = mList.get(position).get("fid").toString();//板块ID
					pid = mList.get(position).get("pid").toString();//回复ID
					SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
					String uid = sp.getString("uid", "");
					// Only the comment's author gets the delete dialog. Returning true consumes
					// the long press, while other users get false, so the press counts as
					// unhandled.
					if(uid.equals(mList.get(position).get("authorid").toString()))
					{
						showDeleteDialog();
						return true;
					}
				}else
				{
					Toast.makeText(context, "请刷新后重试", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
	    });
		
		return convertView;
	}
	//点赞
		class DoCommentLike extends AsyncTask<String, String, String>{

			private ImageView imageView;
			
			private TextView textView;
			
			/**
			 * These initializers run when the task is constructed on the click's thread, so they
			 * take the values the click just stored.
			 */
			private String likePid = pid;
			
			private int likePosition = clickPosition;
			
			public DoCommentLike(ImageView imageView,TextView textView) {
				this.imageView = imageView;
				this.textView = textView;
			}
			
			/**
			 * Net turns false only when the request returns no JSON. Liked records which action
			 * was sent, so onPostExecute knows which way to move the count.
			 */
			boolean Net = true;
			boolean Liked = false;

			@Override
			protected String doInBackground(String... arg0) {
				if(arg0[0].equals("1")) {
					Liked = true;
				}else {
					Liked = false;
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String url = "";
				// Liked means the comment is liked now, so the request is unlike; otherwise it is
				// like. Both are GET requests with pid and formhash in the query string and an
				// empty parameter list.
				if(Liked) {
					url = CommonUtil.SERVER_IP+"forum.php?mod=postlikecp&op=unlike&pid="+likePid+"&formhash="+formhash+"&androidflag=1";
				}else {
					url = CommonUtil.SERVER_IP+"forum.php?mod=postlikecp&op=like&pid="+likePid+"&formhash="+formhash+"&androidflag=1";
				}
				
				JSONObject object = jp.makeHttpRequest(url, "GET", params);
				
				String result = null;
				
				// A null response marks no network. A response without data.result returns "",
				// which onPostExecute treats as no change.
				if(object == null) {
					Net = false;
				}else {
					result = "";
					try {
						result = object.getJSONObject("data").getString("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(Net) {
					// Only result "1" changes state; any other value leaves the map and the views
					// untouched.
					if(result.equals("1")) {
						if(Liked) {
							JSONObject eventObject = new JSONObject();
		                	try
		                	{
		                			eventObject.put("操作结果", "取消赞");
		                	}
		                	catch (JSONException e)
		                	{
		                	        e.printStackTrace();
		                	}
							// The map is updated first, so the rebind from notifyDataSetChanged
							// shows the same state as the direct view edits.
							mList.get(likePosition).put("isliked", "0");
							// The count is adjusted only when it is all digits. For example, "3"
							// becomes "2", and "1" becomes "0", which is then hidden. A
							// non-numeric count stays as it is while the icon still flips.
							if(mList.get(likePosition).get("liketimes").toString().matches("[0-9]+")) {
								mList.get(likePosition).put("liketimes", String.valueOf(Integer.parseInt(mList.get(likePosition).get("liketimes").toString())-1));
								if("0".equals(mList.get(likePosition).get("liketimes").toString()))
								{
									textView.setText("0");
									textView.setVisibility(View.GONE);

								}else{
									textView.setText(mList.get(likePosition).get("liketimes").toString());
									textView.setVisibility(View.VISIBLE);
								}
							}
							imageView.setImageResource(R.drawable.comment_like);
							imageView.setTag("0");
							
						}else {
							JSONObject eventObject = new JSONObject();
		                	try
		                	{
		                		eventObject.put("操作结果", "赞");
		                	}
		                	catch (JSONException e)
		                	{
		                	        e.printStackTrace();
		                	}
							mList.get(likePosition).put("isliked", "1");
							if(mList.get(likePosition).get("liketimes").toString().matches("[0-9]+")) {
								// Adds one, so "0" becomes "1" and the count view becomes visible.
								mList.get(likePosition).put("liketimes", String.valueOf(Integer.parseInt(mList.get(likePosition).get("liketimes").toString())+1));
								if("0".equals(mList.get(likePosition).get("liketimes").toString()))
								{
									textView.setText("0");
									textView.setVisibility(View.GONE);

								}else{
									textView.setText(mList.get(likePosition).get("liketimes").toString());
									textView.setVisibility(View.VISIBLE);
								}
							}
							imageView.setImageResource(R.drawable.comment_liked);
							imageView.setTag("1");
						}
						// Rebinds all rows from mList, which makes the map values, not the direct
						// edits above, the lasting state.
						notifyDataSetChanged();
					}
				}else {
					// With no response, control passes to CommonUtil.setNetworkMethod with this
					// context.
					CommonUtil.setNetworkMethod(context);
				}
			}
			
		}
	/**
     * 删除评论dialog
     */
    private void showDeleteDialog() {
            // Copies the shared target now, because a later like click or long press can overwrite
            // tid, pid and clickPosition while the dialog is open.
            final String deleteTid = tid;
            final String deletePid = pid;
            final int deletePosition = clickPosition;
            // Reuses the exit layout and sets new title, message and button texts for delete
            // confirmation.
            View inputDialog = LayoutInflater.from(context).inflate(R.layout.exit, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog dialog = builder.create();
            // Zero spacing lets the custom layout fill the dialog.
            dialog.setView(inputDialog, 0, 0, 0, 0);
            dialog.show();
            
            TextView exit_title = (TextView) inputDialog.findViewById(R.id.exit_title);
            TextView exit_message = (TextView) inputDialog.findViewById(R.id.exit_message);
            TextView my_list_detail_detele_cancel = (TextView) inputDialog.findViewById(R.id.my_list_detail_detele_cancel);
            TextView my_list_detail_detele_ok = (TextView) inputDialog.findViewById(R.id.my_list_detail_detele_ok);
            
            exit_title.setText("提示");
            exit_message.setText("是否删除此条评论？");
            my_list_detail_detele_cancel.setText("取消");
            my_list_detail_detele_ok.setText("删除");
            
            
            
            my_list_detail_detele_cancel.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                            dialog.dismiss();
                    }
            });
            
            my_list_detail_detele_ok.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                            
                            // The copies are written back into the shared fields just before
                            // DoDelete is built, because its field initializers read tid, pid and
                            // clickPosition. Without network nothing is sent, but the dialog still
                            // closes.
                            if (commonUtil.isNetworkAvailable()) {
                                    tid = deleteTid;
                                    pid = deletePid;
                                    clickPosition = deletePosition;
                                    new DoDelete().execute();
                            }
                            dialog.dismiss();
                    }
            });
    }
    
    /**
     * Posts a delete edit for one reply as form fields, and removes that reply's row when the
     * server answers success "1".
     */
    class DoDelete extends AsyncTask<String, String, String> {
        
        boolean Net = true;
        
        private String deleteTid = tid;
        
        private String deletePid = pid;
        
        /**
         * Holds the map itself rather than an index, so the row is still found if rows shift
         * before the response. List.remove(Object) drops the first element equal to it.
         */
        private final Map<String, Object> deleteItem = mList.get(clickPosition);

        @Override
        protected String doInBackground(String... arg0) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("formhash", formhash));
                params.add(new BasicNameValuePair("tid", deleteTid));
                params.add(new BasicNameValuePair("pid", deletePid));
                params.add(new BasicNameValuePair("delete", "1"));
                String url = CommonUtil.SERVER_IP+"forum.php?mod=post&action=edit&editsubmit=1&androidflag=1";
                
                JSONObject object = jp.makeHttpRequest(url, "POST", params);
                String result = null;
                
                // Success is read from the top-level success key, unlike the like task, which
                // reads data.result. A missing key returns "", and nothing is removed.
                if (object == null) {
                        Net = false;
                }else {
                        result = "";
                        try {
                                result = object.getString("success");
                        } catch (JSONException e) {
                                e.printStackTrace();
                        }
                }
                return result;
        }

        @Override
        protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (Net) {
                        // Only "1" removes the row; any other result gives no message.
                        if (result.equals("1")) {
                                Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
                                // Removes the row taken when the task was created, then sets
                                // a shared static flag recording that a comment was deleted.
                                mList.remove(deleteItem);
                                notifyDataSetChanged();
                                MyApplication.deleteCommentState = true;
                        }
                }else {
                        Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
                }
        }
        
    }

}
