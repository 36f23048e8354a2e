/*
 * Binds movie-activity row maps to list rows and routes taps to the order, payment, login and
 * detail screens. getView reuses inflated rows through a ViewHolder tag and sets every field and
 * click listener again on each call, because a recycled row may still carry an earlier position's
 * state. Whether a row offers buying, paying or only a status label depends on the string values
 * of movieactivityspacetype, orderstatus and movieactivitynumremain. Each button that needs an
 * account first reads the uid stored in the "userinfo" preferences and opens Login when it is
 * empty. DoZeroPay posts an order edit with paytype 1 using the formhash and orderid fields and
 * opens MyTicket when the server reports success.
 */
package com.mp.fanpian.see;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.userinfo.MyTicket;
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

public class SeeAllAdapter extends BaseAdapter {
	/**
	 * Public so the owning screen can replace it or append to it directly before calling
	 * notifyDataSetChanged.
	 */
	public List<Map<String, Object>> mList;
	private LayoutInflater mInflater;
	private JSONParser jp;
	private CommonUtil commonUtil;
	private Context context;
	/**
	 * Sent as the formhash parameter by DoZeroPay; starts empty and can be set from outside the
	 * adapter.
	 */
	public String formhash="";
	private String orderid="";

	public SeeAllAdapter(Context context, List<Map<String, Object>> pList) {
		mInflater = LayoutInflater.from(context);
		this.context=context;
		jp=new JSONParser(context);
		commonUtil=new CommonUtil(context);
		// A null or empty list is replaced by a new private list, so later additions to an empty
		// caller list do not show up through mList.
		if (pList != null && pList.size() > 0)
			mList = pList;
		else
			mList = new ArrayList<Map<String, Object>>();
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
		// The position doubles as the id, because the rows carry no separate id here.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.see_all_item,null);
			holder.sai_image=(ImageView) convertView.findViewById(R.id.sai_image);
			holder.sai_title=(TextView) convertView.findViewById(R.id.sai_title);
			holder.sai_name=(TextView) convertView.findViewById(R.id.sai_name);
			holder.sai_time=(TextView) convertView.findViewById(R.id.sai_time);
			holder.sai_addr=(TextView) convertView.findViewById(R.id.sai_addr);
			holder.sai_price=(TextView) convertView.findViewById(R.id.sai_price);
			holder.sai_sall=(TextView) convertView.findViewById(R.id.sai_sall);
			holder.sai_over=(TextView) convertView.findViewById(R.id.sai_over);
			holder.sai_buy=(TextView) convertView.findViewById(R.id.sai_buy);
			holder.sai_price_layout=(LinearLayout) convertView.findViewById(R.id.sai_price_layout);
			holder.sai_distance=(TextView) convertView.findViewById(R.id.sai_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder is set first so a recycled row does not keep the previous row's image
		// while ImageLoader loads the new one.
		holder.sai_image.setImageResource(R.drawable.empty_photo);
		ImageLoader.getInstance().loadImage(mList.get(position).get("image").toString(), holder.sai_image, true);
		holder.sai_title.setText(mList.get(position).get("subject").toString());
		holder.sai_distance.setText(mList.get(position).get("distance").toString());
		// The price is compared as text: exactly "0.00" shows 免费 (free), and any other value, such
		// as "25.00", shows "￥ 25.00".
		if(mList.get(position).get("movieactivityprice").toString().equals("0.00")){
			holder.sai_price.setText("免费");
		}else
		holder.sai_price.setText("￥ "+mList.get(position).get("movieactivityprice").toString());
		holder.sai_name.setText(mList.get(position).get("moviename").toString());
		holder.sai_time.setText(mList.get(position).get("movieactivitystarttime").toString());
		// The address joins city and venue title with a middle dot, for example "X·Y" for city X
		// and venue Y.
		holder.sai_addr.setText(mList.get(position).get("city").toString()+"·"+mList.get(position).get("moviespacetitle").toString());
		// Space type "1" rows hide the price block; only orderstatus "0" offers the buy button,
		// and any other status shows 已参加 (joined).
		if(mList.get(position).get("movieactivityspacetype").toString().equals("1")){//1是约看
			holder.sai_price_layout.setVisibility(View.GONE);
			if(mList.get(position).get("orderstatus").toString().equals("0")){
				holder.sai_sall.setVisibility(View.GONE);
				holder.sai_over.setVisibility(View.GONE);
				holder.sai_buy.setVisibility(View.VISIBLE);
				holder.sai_over.setText("已售完");
				holder.sai_buy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The uid is read at click time, not bind time, so a login made after the
						// row was drawn is honoured.
						SharedPreferences sp=context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
						String uid=sp.getString("uid", "");
						if(uid.equals("")){
							Intent intent=new Intent(context, Login.class);
							context.startActivity(intent);
						}else{
							// The buy flow for this row type opens SeeCreateOrderAndPay with the
							// tid, image and moviescore values.
							Intent intent=new Intent(context, SeeCreateOrderAndPay.class);
							intent.putExtra("tid", mList.get(position).get("tid").toString());
							intent.putExtra("image", mList.get(position).get("image").toString());
							intent.putExtra("moviescore", mList.get(position).get("moviescore").toString());
							context.startActivity(intent);
						}
					}
				});
			}else{
				holder.sai_sall.setVisibility(View.GONE);
				holder.sai_over.setVisibility(View.VISIBLE);
				holder.sai_buy.setVisibility(View.GONE);
				holder.sai_over.setText("已参加");
			}
		}else{
			// Other space types show the price. orderstatus "1" shows sai_sall, which opens
			// SeeOrderPay for the existing orderid; otherwise a remaining count of exactly "0"
			// shows 已售完 (sold out), and any other count offers SeeCreateOrder.
			holder.sai_price_layout.setVisibility(View.VISIBLE);
			holder.sai_over.setText("已售完");
			if(mList.get(position).get("orderstatus").toString().equals("1")){
				holder.sai_sall.setVisibility(View.VISIBLE);
				holder.sai_over.setVisibility(View.GONE);
				holder.sai_buy.setVisibility(View.GONE);
				holder.sai_sall.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SharedPreferences sp=context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
						String uid=sp.getString("uid", "");
						if(uid.equals("")){
							Intent intent=new Intent(context, Login.class);
							context.startActivity(intent);
						}else{
							Intent intent=new Intent(context, SeeOrderPay.class);
							intent.putExtra("orderid", mList.get(position).get("orderid").toString());
							context.startActivity(intent);
						}
					}
				});
				
			}else{
				if(mList.get(position).get("movieactivitynumremain").toString().equals("0")){
					holder.sai_over.setVisibility(View.VISIBLE);
					holder.sai_buy.setVisibility(View.GONE);
					holder.sai_sall.setVisibility(View.GONE);
				}else{
					holder.sai_over.setVisibility(View.GONE);
					holder.sai_sall.setVisibility(View.GONE);
					holder.sai_buy.setVisibility(View.VISIBLE);
					holder.sai_buy.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							SharedPreferences sp=context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
							String uid=sp.getString("uid", "");
							if(uid.equals("")){
								Intent intent=new Intent(context, Login.class);
								context.startActivity(intent);
							}else{
									Intent intent=new Intent(context, SeeCreateOrder.class);
									intent.putExtra("tid", mList.get(position).get("tid").toString());
									context.startActivity(intent);
							}
						}
					});
				}
			}
		}
		// The row listener is set again on every bind; position is final, so each listener opens
		// SeeDetail for the tid of the row it was bound to.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context, SeeDetail.class);
				intent.putExtra("tid", mList.get(position).get("tid").toString());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Holds the row's child views in the row tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private final class ViewHolder {
		public ImageView sai_image;
		public TextView sai_title,sai_name,sai_time,sai_addr,sai_price,sai_sall,sai_over,sai_buy,sai_distance;
		public LinearLayout sai_price_layout;
	}
	/**
	 * Submits an order edit with paytype 1 and reports the outcome, using the adapter's formhash
	 * and orderid fields.
	 */
	class DoZeroPay extends AsyncTask<String, String, String>{
		boolean Net=true;
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("orderid", orderid));
			params.add(new BasicNameValuePair("paytype", "1"));
			params.add(new BasicNameValuePair("ordereditsubmit", "1"));
			String urls = CommonUtil.SERVER_IP+"forum.php?mod=threadorder&op=edit&from=orderpay&orderid="+orderid+"&androidflag=1";
			JSONObject json = jp.makeHttpRequest(urls, "POST", params);
			// Starts empty, so if the JSON has no data.result, the empty string reaches
			// onPostExecute and is reported as a payment failure.
			String result="";
			if (json == null) {
				Net = false;
				// null occurs only together with Net set to false, so onPostExecute never calls
				// equals on it.
				result = null;
			} else {
				try {
					result = json.getJSONObject("data").getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net){
				// Only the exact string "1" counts as success, which shows 参加成功 (joined) and opens
				// MyTicket for the same orderid; any other result shows 支付失败 (payment failed).
				if(result.equals("1")){
					Toast.makeText(context, "参加成功", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(context, MyTicket.class);
					intent.putExtra("orderid", orderid);
					context.startActivity(intent);
				}else{
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				CommonUtil.setNetworkMethod(context);
			}
		}
	}
}
