/*
 * Shows a salon's replies as a list and handles replying to and deleting them. Each row shows the
 * author, the user replied to and the reply text. A tap on a row sends logged-out users to Login;
 * for others it primes the screen's shared edit box and writes the reply's pid and author id onto
 * the hosting SalonCommentList. A long press by the reply's own author opens a confirm dialog;
 * confirming runs DoDelete, which posts the delete and, if the server reports success, drops the
 * row. The context passed in must be that SalonCommentList activity, because the tap handler casts
 * it.
 */
package com.mp.fanpian.salon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SalonCommentListAdapter extends BaseAdapter {
	public List<Map<String, Object>> mList;
	private LayoutInflater mInflater;
	private Context context;
	private CommonUtil commonUtil;
	private String formhash="";
	private JSONParser jp;
	private EditText salon_comment_list_say_edit;
	/**
	 * Delete target, written by the long-press handler and read later by DoDelete.
	 */
	private String deletetid="";
	private String deletepid="";
	private String deleteid="";
	private int deleteposition=0;
	private String pid="";
	private String ruid="";

	@SuppressWarnings("deprecation")
	public SalonCommentListAdapter(Context context, List<Map<String, Object>> pList, String formhash, EditText salon_comment_list_say_edit, String pid, String ruid)
	{
		this.mInflater = LayoutInflater.from(context);
		this.context=context;
		this.commonUtil=new CommonUtil(context);
		this.formhash=formhash;
		this.jp = new JSONParser(context);
		this.salon_comment_list_say_edit=salon_comment_list_say_edit;
		this.pid=pid;
		this.ruid=ruid;
		// An empty list passed in is replaced by a new one, so rows the caller later adds to its
		// own list do not reach this adapter unless it is assigned to mList.
		if (pList != null && pList.size() > 0)
		{
			mList = pList;
		}
		else
		{
			mList = new ArrayList<Map<String, Object>>();
		}
	}


	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View view, ViewGroup arg2)
	{
		final ViewHolder vh;

		// A recycled row keeps its ViewHolder in its tag, so the two TextViews are looked up only
		// when a row is first inflated.
		if (view == null)
		{
			vh = new ViewHolder();
			view = mInflater.inflate(R.layout.salon_comment_list_item, null);
			vh.salon_comment_list_item_title = (TextView) view.findViewById(R.id.salon_comment_list_item_title);
			vh.salon_comment_list_item_message = (TextView) view.findViewById(R.id.salon_comment_list_item_message);
			view.setTag(vh);

		}
		else
		{
			vh = (ViewHolder) view.getTag();
		}

		// Each row map must hold "author", "rusername" and "comment", and the handlers below also
		// read "pid", "authorid", "tid" and "id"; a missing key makes toString throw. Only the
		// author's name is wrapped in the colour tag.
		vh.salon_comment_list_item_title.setText(Html.fromHtml("<font color='#b92a25'>"+mList.get(position).get("author").toString()+"</font>"+" 回复 "+mList.get(position).get("rusername").toString()));
		vh.salon_comment_list_item_message.setText(Html.fromHtml(mList.get(position).get("comment").toString()));
		
		// Both listeners are set again on every bind, so a recycled row acts on its current
		// position rather than the one it was first built for.
		view.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
              // An empty "uid" in the "userinfo" preferences means nobody is logged in.
              if (context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "").equals(""))
              {
            	  context.startActivity(new Intent(context,Login.class));
              }
              else
              {
            	salon_comment_list_say_edit.setText("");
            	salon_comment_list_say_edit.setHint("回复"+mList.get(position).get("author").toString());
       			salon_comment_list_say_edit.setFocusable(true);
       			salon_comment_list_say_edit.requestFocus();
       			CommonUtil.showSoftKeyBoard(salon_comment_list_say_edit);
       			// Record which reply is being answered and its author where the screen's send
       			// button reads them.
       			((SalonCommentList) context).pid=mList.get(position).get("pid").toString();
       			((SalonCommentList) context).ruid=mList.get(position).get("authorid").toString();
              }
			}

		});
		
		view.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View arg0)
			{
				// only the author of a reply may delete it
				String uid=context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "");
				if (uid.equals(mList.get(position).get("authorid").toString()))
				{
					// DoDelete takes no arguments and reads these fields, so each delete dialog
					// opened overwrites the target of any delete still pending.
					deletetid=mList.get(position).get("tid").toString();
					deletepid=mList.get(position).get("pid").toString();
					deleteid=mList.get(position).get("id").toString();
					deleteposition=position;
					showDeleteDialog();	
					return true;
				}
				
				// Returning false leaves the long press unconsumed when the user is not the
				// reply's author.
				return false;
			}
		});
		
		return view;
	}
	
	public final class ViewHolder
	{
		TextView salon_comment_list_item_title;
		TextView salon_comment_list_item_message;
	}
	
	/**
	 * Reuses the exit layout for the confirm dialog and relabels its title, message and buttons as
	 * a delete prompt.
	 */
	private void showDeleteDialog()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View inputDialog = inflater.inflate(R.layout.exit, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		dialog.setView(inputDialog, 0, 0, 0, 0);
		dialog.show();

		TextView exit_title = (TextView) inputDialog.findViewById(R.id.exit_title);
		TextView exit_message = (TextView) inputDialog.findViewById(R.id.exit_message);
		TextView my_list_detail_detele_cancel = (TextView) inputDialog.findViewById(R.id.my_list_detail_detele_cancel);
		TextView my_list_detail_detele_ok = (TextView) inputDialog.findViewById(R.id.my_list_detail_detele_ok);

		exit_title.setText("提示");
		exit_message.setText("是否删除此条回复？");
		my_list_detail_detele_cancel.setText("取消");
		my_list_detail_detele_ok.setText("删除");

		my_list_detail_detele_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
			}
		});

		my_list_detail_detele_ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Without a network the dialog just closes and nothing is sent.
				if (commonUtil.isNetworkAvailable())
				{
					new DoDelete().execute();
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Posts the delete for the stored target. The result is the server's "success" string, "" when
	 * the reply lacks it, or null when no reply came back at all.
	 */
	class DoDelete extends AsyncTask<String, String, String>
	{
		boolean Net = true;
		
		@Override
		protected String doInBackground(String... arg0)
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("tid", deletetid));
			params.add(new BasicNameValuePair("pid", deletepid));
			params.add(new BasicNameValuePair("postcommentdeletesubmit", "1"));
			params.add(new BasicNameValuePair("commentid", deleteid));
			
			// The reply, thread and comment ids go both in the query string and in the POST body,
			// next to the formhash.
			String url = CommonUtil.SERVER_IP + "forum.php?mod=misc&action=commentdelete&tid="+deletetid+"&pid="+deletepid+"&commentid="+deleteid+"&androidflag=1";
			
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			String result = null;

			// A null JSON reply is treated as a network failure.
			if (json == null)
			{
				Net = false;
			}
			else
			{
				result = "";
				try
				{
					JSONObject _json = json.getJSONObject("data");
					result = _json.getString("success");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			return result;

		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// Net is checked first because result is null exactly when Net is false.
			if (Net)
			{
				if (result.equals("1"))
				{
					Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
					// Removes the row by the index stored at long press, then notifies the list so
					// it redraws without it.
					mList.remove(deleteposition);
					notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				}

			}
			else
			{
				Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
