/*
 * A list adapter that shows the replies in a comment thread and lets the signed-in user delete
 * their own replies. Each row shows "username replies rusername" above the reply message rendered
 * as HTML. The constructor reads the signed-in uid from the "userinfo" preferences, and getView
 * binds each row and attaches tap and long-press listeners. A long press on the user's own row
 * stores that row's position, ctid and cid in shared fields; showDeleteDialog then asks for
 * confirmation and starts DoDelete. DoDelete posts those fields with formhash, and on result "1"
 * removes the row at the stored position and refreshes the list.
 */
package com.mp.fanpian.find;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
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

public class YingdanCommentDetailAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Each row map must hold the keys username, rusername, message, cid, ctid and uid; each value
	 * is read with toString, so a missing key throws a NullPointerException.
	 */
	public List<Map<String, Object>> mList;
	private CommonUtil commonUtil;
	private ImageLoader imageLoader;
	private JSONParser jp;

	private String formhash = "";
	/**
	 * ctid, delcomment and clickPosition are written by the most recent long press and read later
	 * by DoDelete, so a delete always targets the last row long-pressed.
	 */
	private String ctid = "";
	private String delcomment = "";
	/**
	 * An empty string means no user is signed in.
	 */
	private String loginUid = "";
	private int clickPosition = 0;
	private String returnCid = "";
	private String returnCtid = "";

	public YingdanCommentDetailAdapter(Context mContext,
			List<Map<String, Object>> pList, String pFormhash, String pCid,
			String pCtid) {
		this.mInflater = LayoutInflater.from(mContext);
		this.context = mContext;
		this.commonUtil = new CommonUtil(mContext);
		this.formhash = pFormhash;
		this.imageLoader = ImageLoader.getInstance();
		this.jp = new JSONParser(mContext);
		this.returnCid = pCid;
		this.returnCtid = pCtid;
		SharedPreferences pref = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		loginUid = pref.getString("uid", "");
		// A null or empty list is replaced by a new list, so getCount returns 0; in that case the
		// caller's list is not the one the adapter holds.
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
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in the view tag, so the two TextViews are looked up
		// only once.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.salon_comment_list_item,
					null);
			holder.salon_comment_list_item_title = (TextView) convertView
					.findViewById(R.id.salon_comment_list_item_title);
			holder.salon_comment_list_item_message = (TextView) convertView
					.findViewById(R.id.salon_comment_list_item_message);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The username is wrapped in a red font tag; for example, users A and B render as a red
		// "A" followed by plain text " 回复 B".
		holder.salon_comment_list_item_title.setText(Html.fromHtml("<font color='#b92a25'>"
				+ mList.get(position).get("username").toString()
				+ "</font> 回复 "
				+ mList.get(position).get("rusername").toString()));
		holder.salon_comment_list_item_message.setText(Html.fromHtml(mList
				.get(position).get("message").toString()));

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A tap while signed out opens Login; when signed in it only records the row's cid
				// and ctid in returnCid and returnCtid.
				if (loginUid.equals("")) {
					context.startActivity(new Intent(context, Login.class));
				} else {
					returnCid = mList.get(position).get("cid").toString();
					returnCtid = mList.get(position).get("ctid").toString();
				}
			}

		});

		convertView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// The fields are set before the ownership check, so a long press on someone else's
				// row still overwrites them.
				clickPosition = position;
				ctid = mList.get(position).get("ctid").toString();
				delcomment = mList.get(position).get("cid").toString();
				// Only the reply's author, matched by uid, gets the dialog and has the press
				// consumed.
				if (loginUid.equals(mList.get(position).get("uid").toString())) {
					showDeleteDialog();
					return true;
				}
				// Otherwise returns false, so the long press is not marked as consumed.
				return false;
			}

		});

		return convertView;
	}

	public final class ViewHolder {
		TextView salon_comment_list_item_title;
		TextView salon_comment_list_item_message;
	}

	/**
	 * Reuses the exit layout as a confirmation dialog and relabels its two buttons Cancel and
	 * Delete. The dialog is shown before the child views are looked up.
	 */
	private void showDeleteDialog() {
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
		exit_message.setText("是否删除此条回复？");
		my_list_detail_detele_cancel.setText("取消");
		my_list_detail_detele_ok.setText("删除");

		my_list_detail_detele_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}

		});
		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without a network connection the dialog just closes, and no request is sent and
				// no message is shown.
				if (commonUtil.isNetworkAvailable()) {
					new DoDelete().execute();
				}
				dialog.dismiss();
			}

		});
	}

	class DoDelete extends AsyncTask<String, String, String> {

		/**
		 * Set to false only when no JSON came back, which separates a network failure from a
		 * server answer.
		 */
		boolean Net = true;

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("ctid", ctid));
			params.add(new BasicNameValuePair("delcomment", delcomment));

			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=comment&op=del&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null) {
				Net = false;
				return null;
			} else {
				// If the data or result field is missing, result stays "" and onPostExecute leaves
				// the list unchanged.
				String result = "";
				try {
					result = json.getJSONObject("data").getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				// Only "1" counts as success; any other answer is ignored without a message.
				if (result.equals("1")) {
					Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
					// Removes by the stored index, so a long press made while the request is
					// running changes which row is removed.
					mList.remove(clickPosition);
					YingdanCommentDetailAdapter.this.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
			}

		}

	}

}
