/*
 * Adapter that renders the current user's viewing-event orders as list rows and lets the user act
 * on each order according to its status. getView binds each row from its map and shows pay/cancel,
 * ticket, comment or finished controls depending on "orderstatus". Cancelling an unpaid order or
 * long-pressing an expired one shares one flow. The orderid and deletePosition fields are set
 * first, then a confirm dialog opens while a GET task stores the server's formhash. If confirmed,
 * a POST task sends formhash and orderid and, on result "1", removes the row and refreshes.
 */
package com.mp.fanpian.userinfo;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.mp.fanpian.see.SeeDetail;
import com.mp.fanpian.see.SeeOrderPay;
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
 * 我参与的观影列表数据适配器
 */
public class MyViewingContentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Backing rows. Every map must hold non-null values for each key read in getView, since each
	 * value is read with toString().
	 */
	public List<Map<String, Object>> mList;
	private Context context;
	private JSONParser jp;
	private CommonUtil commonUtil;
	/**
	 * Written by GetDeleteOrder or GetOverDeleteOrder and read by the Do* tasks; starts empty and
	 * keeps its last value if a later fetch fails.
	 */
	private String formhash = "";
	/**
	 * Order targeted by the pending delete flow, set just before its dialog opens and read by all
	 * four tasks.
	 */
	private String orderid = "";
	/**
	 * Row index recorded with orderid; the Do* tasks read it when they are constructed.
	 */
	private int deletePosition = 0;

	public MyViewingContentAdapter(Context pContext,
			List<Map<String, Object>> pList) {

		mInflater = LayoutInflater.from(pContext);
		this.context = pContext;
		jp = new JSONParser(context);
		commonUtil = new CommonUtil(pContext);
		// A null or empty argument is replaced by a new list, so later additions to an empty
		// caller list are not seen by this adapter.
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
		// Ids are positions, so they shift after a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.my_viewing_content_item,
					null);

			holder.mvci_image = (ImageView) convertView
					.findViewById(R.id.mvci_image);
			holder.mvci_title = (TextView) convertView
					.findViewById(R.id.mvci_title);
			holder.mvci_name = (TextView) convertView
					.findViewById(R.id.mvci_name);
			holder.mvci_name_layout = (LinearLayout) convertView.findViewById(R.id.mvci_name_layout);
			holder.mvci_time = (TextView) convertView
					.findViewById(R.id.mvci_time);
			holder.mvci_addr = (TextView) convertView
					.findViewById(R.id.mvci_addr);
			holder.mvci_pay_layout = (LinearLayout) convertView.findViewById(R.id.mvci_pay_layout);
			holder.mvci_pay_cancel = (TextView) convertView.findViewById(R.id.mvci_pay_cancel);
			holder.mvci_pay_ok = (TextView) convertView.findViewById(R.id.mvci_pay_ok);
			holder.mvci_ticket = (TextView) convertView.findViewById(R.id.mvci_ticket);
			holder.mvci_comment = (TextView) convertView.findViewById(R.id.mvci_comment);
			holder.mvci_over = (TextView) convertView.findViewById(R.id.mvci_over);
			holder.mvci_moviename = (TextView) convertView.findViewById(R.id.mvci_moviename);
			holder.mvci_volidate = (TextView) convertView.findViewById(R.id.mvci_volidate);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// 图片
		holder.mvci_image.setImageResource(R.drawable.empty_photo);
		// The placeholder is set first so a recycled row does not keep showing the previous row's
		// image while the new one loads.
		ImageLoader.getInstance().loadImage(
				mList.get(position).get("image").toString(), holder.mvci_image,
				true);
		// 标题
		holder.mvci_title.setText((mList.get(position).get("subject").toString()));
		// 电影名称
		holder.mvci_moviename.setText(mList.get(position).get("moviename").toString());
		// Space type "1" hides the price line entirely; otherwise a price of exactly "0.00" reads
		// as free and any other string is prefixed, e.g. "25.00" shows "￥ 25.00", while "0" would
		// show "￥ 0".
		if (mList.get(position).get("movieactivityspacetype").toString().equals("1")) {
			holder.mvci_name_layout.setVisibility(View.GONE);
		} else {
			holder.mvci_name_layout.setVisibility(View.VISIBLE);
			if (mList.get(position).get("movieactivityprice").toString().equals("0.00")) {
				holder.mvci_name.setText("免费");
			} else {
				holder.mvci_name.setText("￥ "+ mList.get(position).get("movieactivityprice").toString());
			}
		}
		// Checks run in order, so an expired event shows "已结束" even when displayorder is -2 or -3;
		// only when none match is the label hidden.
		if (mList.get(position).get("expired").toString().equals("1")) {
			holder.mvci_volidate.setVisibility(View.VISIBLE);
			holder.mvci_volidate.setText("已结束");
		} else if (mList.get(position).get("displayorder").toString().equals("-2")) {
			holder.mvci_volidate.setVisibility(View.VISIBLE);
			holder.mvci_volidate.setText("审核中");
		} else if (mList.get(position).get("displayorder").toString().equals("-3")) {
			holder.mvci_volidate.setVisibility(View.VISIBLE);
			holder.mvci_volidate.setText("审核未通过");
		} else {
			holder.mvci_volidate.setVisibility(View.GONE);
		}
		// 时间
		holder.mvci_time.setText((mList.get(position).get("movieactivitystarttime").toString()));
		// 地点
		holder.mvci_addr
		.setText(mList.get(position).get("city").toString()+"·"+ mList.get(position).get("moviespacetitle").toString());
		
		// 复用的行不保留已过期订单的长按删除
		convertView.setOnLongClickListener(null);

		//判断状态
		if (mList.get(position).get("orderstatus").toString().equals("0")) {
			//等待付款
			holder.mvci_pay_layout.setVisibility(View.VISIBLE);
			holder.mvci_ticket.setVisibility(View.GONE);
			holder.mvci_comment.setVisibility(View.GONE);
			holder.mvci_over.setVisibility(View.GONE);
			
			// The tag carries the orderid so the click handler reads it from the view rather than
			// from the list.
			holder.mvci_pay_cancel.setTag(mList.get(position).get("orderid").toString());
			holder.mvci_pay_cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Without a network nothing happens, not even the dialog.
					if (commonUtil.isNetworkAvailable()) {
						orderid = v.getTag().toString();
						deletePosition = position;
						// The dialog and the formhash GET start together; DoDeleteOrder later
						// posts whatever formhash holds when OK is pressed.
						showDeleteDialog();
						new GetDeleteOrder().execute();
					}
				}
			});
			
			// Payment happens in SeeOrderPay, keyed only by orderid.
			holder.mvci_pay_ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,SeeOrderPay.class);
					intent.putExtra("orderid", mList.get(position).get("orderid").toString());
					context.startActivity(intent);
				}
			});
			
		} else if (mList.get(position).get("orderstatus").toString().equals("1")) {
			//购票成功
			holder.mvci_pay_layout.setVisibility(View.GONE);
			holder.mvci_ticket.setVisibility(View.VISIBLE);
			holder.mvci_comment.setVisibility(View.GONE);
			// The ticket view is shared by statuses 1 and 4, so its background is set in both
			// branches to undo the other state on a recycled row.
			holder.mvci_ticket.setBackgroundResource(R.drawable.btn_pay);
			holder.mvci_over.setVisibility(View.GONE);
			
			holder.mvci_ticket.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,MyTicket.class);
					intent.putExtra("orderid", mList.get(position).get("orderid").toString());
					context.startActivity(intent);
				}
			});
			
		} else if (mList.get(position).get("orderstatus").toString().equals("2")) {
			//待评价
			holder.mvci_pay_layout.setVisibility(View.GONE);
			holder.mvci_ticket.setVisibility(View.GONE);
			holder.mvci_comment.setVisibility(View.VISIBLE);
			holder.mvci_over.setVisibility(View.GONE);
			
			
		} else if (mList.get(position).get("orderstatus").toString().equals("3")) {
			//已评价
			holder.mvci_pay_layout.setVisibility(View.GONE);
			holder.mvci_ticket.setVisibility(View.GONE);
			holder.mvci_comment.setVisibility(View.GONE);
			holder.mvci_over.setVisibility(View.VISIBLE);
			
			
		} else if (mList.get(position).get("orderstatus").toString().equals("4")) {
			//已过期
			holder.mvci_pay_layout.setVisibility(View.GONE);
			holder.mvci_ticket.setVisibility(View.VISIBLE);
			holder.mvci_comment.setVisibility(View.GONE);
			holder.mvci_over.setVisibility(View.GONE);
			// Expired orders reuse the ticket button with the finished style, and its click opens
			// the same MyTicket screen.
			holder.mvci_ticket.setBackgroundResource(R.drawable.btn_over);
			holder.mvci_ticket.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,MyTicket.class);
					intent.putExtra("orderid", mList.get(position).get("orderid").toString());
					context.startActivity(intent);
				}
			});
			
			// Long press is only attached for status 4 and returns true so the row click below
			// does not also fire.
			convertView.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					orderid = mList.get(position).get("orderid").toString();
					deletePosition = position;

					showOverDeleteDialog();	
					// As with cancel, the GET for formhash runs while the confirmation dialog is
					// open.
					new GetOverDeleteOrder().execute();
					return true;
				}
			});
			
		}

		// 获取观影详情
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SeeDetail.class);
				intent.putExtra("tid", mList.get(position).get("tid").toString());
				context.startActivity(intent);
			}
		});

		return convertView;
	}
	
	private final class ViewHolder {
		ImageView mvci_image;
		TextView mvci_title;
		TextView mvci_name;
		LinearLayout mvci_name_layout;
		TextView mvci_time;
		TextView mvci_addr;
		LinearLayout mvci_pay_layout;
		TextView mvci_pay_cancel;
		TextView mvci_pay_ok;
		TextView mvci_ticket;
		TextView mvci_comment;
		TextView mvci_over;
		TextView mvci_moviename;
		TextView mvci_volidate;
	}
	
	/**
	 * 删除待支付订单
	 */
	public void showDeleteDialog() {
		// Builds the confirm dialog from the shared exit layout. Cancel only dismisses and leaves
		// orderid and formhash as set. OK starts DoDeleteOrder when the network is up, and
		// dismisses either way.
		View inputDialog = (LayoutInflater.from(context))
				.inflate(R.layout.exit, null);
		final Builder builder = new AlertDialog.Builder(context);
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
		exit_message.setText("确定要删除此订单？");

		my_list_detail_detele_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (commonUtil.isNetworkAvailable()) {
					new DoDeleteOrder().execute();
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 删除已结束订单
	 */
	public void showOverDeleteDialog() {
		View inputDialog = (LayoutInflater.from(context))
				.inflate(R.layout.exit, null);
		final Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		dialog.setView(inputDialog, 0, 0, 0, 0);
		// Same dialog as showDeleteDialog; only the task started on OK differs.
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
		exit_message.setText("确定要删除此订单？");

		my_list_detail_detele_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (commonUtil.isNetworkAvailable()) {
					new DoOverDeleteOrder().execute();
				}
				dialog.dismiss();
			}
		});
	}

	// 获取表单hash
	class GetDeleteOrder extends AsyncTask<String, String, String> {

		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The orderid is concatenated into the query unencoded; a response whose "data" lacks
			// formhash is only logged.
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadorder&op=delete&from=orderpay&orderid="+orderid+"&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);

			if (json == null) {
				// Marks a failed request; this task does nothing after doInBackground.
				Net = false;
			} else {
				try {
					JSONObject oj = json
							.getJSONObject("data");
					formhash = oj.getString("formhash");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
	}
	
	// 获取表单hash（已结束订单）
	class GetOverDeleteOrder extends AsyncTask<String, String, String> {

		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadorder&op=pastdeleteflag&from=orderpay&orderid="+orderid+"&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);

			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject oj = json
							.getJSONObject("data");
					formhash = oj.getString("formhash");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
	}
	
	// 删除待支付订单
	class DoDeleteOrder extends AsyncTask<String, String, String> {

		boolean  Net = true;
		/**
		 * Initialised on the UI thread inside the OK click, before doInBackground runs, so a later
		 * change to deletePosition does not affect this task.
		 */
		private final Map<String, Object> deleteItem = mList.get(deletePosition);
		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The body repeats orderid from the URL and adds formhash plus the submit flag the
			// server expects for a delete.
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("orderid", orderid));
			params.add(new BasicNameValuePair("orderdeletesubmit", "1"));
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadorder&op=delete&from=orderpay&orderid="+orderid+"&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);

			// Defaults to empty, so a missing "result" key reaches the final else and shows
			// "删除失败".
			String result = "";
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject oj = json
							.getJSONObject("data");
					result = oj.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
				// Net is false only when no JSON came back, in which case the network settings
				// prompt is shown instead of a result message.
				if (Net) {
					// Result codes: "1" success, "-1" not logged in, "-2" empty order, "-3" not
					// found, "-4" no permission, "-7" already paid; any other value is treated as
					// failure.
					if (result.equals("1")) {
						//删除成功，刷新列表
						Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
						
						// The row removed is the item at the position recorded when the dialog was
						// opened, taken when the task was created, not one looked up by orderid.
						mList.remove(deleteItem);
						// Removal is by map reference, so the first entry equal to the captured
						// row is removed and the list is redrawn.
						notifyDataSetChanged();
						
					} else if (result.equals("-1")) {
						// 未登录
						Toast.makeText(context, "当前用户未登录", Toast.LENGTH_SHORT).show();
					} else if (result.equals("-2")) {
						// 订单为空
						Toast.makeText(context, "订单为空", Toast.LENGTH_SHORT).show();
					} else if (result.equals("-3")) {
						// 未查询到订单数据
						Toast.makeText(context, "未查询到订单数据", Toast.LENGTH_SHORT).show();
					} else if (result.equals("-4")) {
						// 没有操作该订单权限
						Toast.makeText(context, "没有操作该订单权限", Toast.LENGTH_SHORT).show();
					} else if (result.equals("-7")) {
						// 该订单已经支付过，无法删除
						Toast.makeText(context, "该订单已经支付过，无法删除", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					CommonUtil.setNetworkMethod(context);
				}
		}
	}
	
	// 删除已结束订单
	class DoOverDeleteOrder extends AsyncTask<String, String, String> {

		boolean  Net = true;
		/**
		 * Captured when the task is constructed, like DoDeleteOrder's item.
		 */
		private final Map<String, Object> deleteItem = mList.get(deletePosition);
		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("orderid", orderid));
			// The submit flag differs from DoDeleteOrder's, matching the pastdeleteflag operation
			// in the URL.
			params.add(new BasicNameValuePair("orderpastdeleteflagsubmit", "1"));
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadorder&op=pastdeleteflag&from=orderpay&orderid="+orderid+"&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);

			String result = "";
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject oj = json
							.getJSONObject("data");
					result = oj.getString("result");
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
					if (result.equals("1")) {
						//删除成功，刷新列表
						Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
						
						mList.remove(deleteItem);
						notifyDataSetChanged();
						
					} else if (result.equals("-1")) {
						// 未登录
						Toast.makeText(context, "当前用户未登录", Toast.LENGTH_SHORT).show();
					} else if (result.equals("-2")) {
						// 订单为空
						Toast.makeText(context, "订单为空", Toast.LENGTH_SHORT).show();
					} else if (result.equals("-3")) {
						// 未查询到订单数据
						Toast.makeText(context, "未查询到订单数据", Toast.LENGTH_SHORT).show();
					} else if (result.equals("-4")) {
						// 没有操作该订单权限
						Toast.makeText(context, "没有操作该订单权限", Toast.LENGTH_SHORT).show();
					} else if (result.equals("-5")) {
						// 该订单未支付过
						Toast.makeText(context, "该订单未支付过，无法删除", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					CommonUtil.setNetworkMethod(context);
				}
		}
	}
}
