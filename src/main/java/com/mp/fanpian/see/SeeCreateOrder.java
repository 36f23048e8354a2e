/*
 * Shows a movie-ticket order form for the thread id passed in the intent, then submits the order
 * and opens the payment screen. On create, GetHidden fetches the order details in the background
 * and stores them in the activity fields. onPostExecute then fills the views, or closes the screen
 * when the server returns an error code. The cut and add buttons keep the ticket count and the
 * total as text in their views and recompute both on each tap. DoSubmit posts those view values,
 * together with the formhash and unit price saved by GetHidden, and opens SeeOrderPay with the
 * returned order id.
 */
package com.mp.fanpian.see;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

// 购买电影票创建订单界面
public class SeeCreateOrder extends SwipeBackActivity {

	/**
	 * sco_count and sco_movieallprice are the only record of the ticket count and the total. Their
	 * text is parsed as an integer on every tap and on submit, so it must stay plain digits.
	 */
	private TextView sco_cut, sco_add, sco_moviename, sco_movieaddr,
			sco_movietime, sco_movieprice, sco_count, sco_movieallprice,
			sco_submit;

	private EditText sco_phone;

	private ImageView sco_back, sco_phone_cancel;

	// 加载数据
	private JSONParser jp;

	private CommonUtil commonUtil = new CommonUtil(this);

	/**
	 * GetHidden fills these from the server's "data" object. DoSubmit sends formhash and unitprice
	 * back, so a submit made before loading finishes sends empty strings.
	 */
	private String tid = "", formhash = "", subject = "",
			movieactivityuid = "", movieactivityusername = "",
			unitprice = "", buyername = "", buyerphone = "", movietid = "",
			movietitle = "", movieactivityaddress = "",
			movieactivitystarttime = "", moviespacetitle = "",
			moviespacetid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CommonUtil.getNight(this);
		
		setContentView(R.layout.see_create_order);

		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);

		jp = new JSONParser(this);

		initAttr();

		// Without a network the request is skipped, so the movie views keep their layout text and
		// the fields stay empty.
		if (commonUtil.isNetworkAvailable()) {

			new GetHidden().execute();
		}
	}

	private void initAttr() {

		tid = getIntent().getStringExtra("tid");

		sco_back = (ImageView) findViewById(R.id.sco_back);
		sco_phone_cancel = (ImageView) findViewById(R.id.sco_phone_cancel);

		sco_cut = (TextView) findViewById(R.id.sco_cut);
		sco_add = (TextView) findViewById(R.id.sco_add);

		sco_moviename = (TextView) findViewById(R.id.sco_moviename);
		sco_movieaddr = (TextView) findViewById(R.id.sco_movieaddr);
		sco_movietime = (TextView) findViewById(R.id.sco_movietime);

		sco_movieprice = (TextView) findViewById(R.id.sco_movieprice);
		sco_count = (TextView) findViewById(R.id.sco_count);
		sco_movieallprice = (TextView) findViewById(R.id.sco_movieallprice);

		sco_submit = (TextView) findViewById(R.id.sco_submit);

		sco_phone = (EditText) findViewById(R.id.sco_phone);

		// Prefills the phone with the number saved under "phone", or leaves it empty if none is
		// saved.
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);

		sco_phone.setText(sp.getString("phone", ""));
		// Places the cursor after the prefilled number so typing appends to it.
		sco_phone.setSelection(sco_phone.getText().toString().length());

		sco_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);

			}
		});
		
		sco_phone_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sco_phone.setText("");
				sco_phone.setCursorVisible(true);
				CommonUtil.showSoftKeyBoard(sco_phone);
			}
		});
		
		sco_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sco_phone.setCursorVisible(true);
				CommonUtil.showSoftKeyBoard(sco_phone);		
			}
		});

		sco_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Nothing is posted unless a network is available and isMobileNO accepts the
				// phone. isMobileNO shows its own toast on rejection.
				if (commonUtil.isNetworkAvailable()) {
					if (isMobileNO()) {
						new DoSubmit().execute();
					}
				}
			}
		});

		sco_cut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The count never drops below one. For example, a count of 3 with a price of 45
				// and a total of 135 becomes a count of 2 and a total of 90.
				if (sco_count.getText().toString().equals("1")) {
					Toast.makeText(SeeCreateOrder.this, "最少购买一张票", Toast.LENGTH_SHORT).show();
				} else {
					int count, allpirce;

					count = Integer.parseInt(sco_count.getText().toString()) - 1;
					sco_count.setText(count + "");

					allpirce = Integer.parseInt(sco_movieallprice.getText()
							.toString())
							- Integer.parseInt(sco_movieprice.getText()
									.toString());

					sco_movieallprice.setText(allpirce + "");
				}
			}
		});

		// There is no upper limit. A count of 1 with a price of 45 and a total of 45 becomes a
		// count of 2 and a total of 90.
		sco_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int count, allpirce;

				count = Integer.parseInt(sco_count.getText().toString()) + 1;
				sco_count.setText(count + "");

				allpirce = Integer.parseInt(sco_movieallprice.getText()
						.toString())
						+ Integer.parseInt(sco_movieprice.getText().toString());

				sco_movieallprice.setText(allpirce + "");
			}
		});
	}

	// 友盟统计
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center,
				R.anim.center_to_right);
	}

	// 判断手机格式是否正确
	private boolean isMobileNO() {

		boolean isMobileNO = false;

		String mobiles = sco_phone.getText().toString();

		// matches() must cover the whole string, so only 11 digits starting with 1 pass. For
		// example, 12345678901 passes, while a 10-digit value or one with spaces fails.
		String telRegex = "[1][0123456789]\\d{9}";

		// Blank or whitespace-only input gets the same message as a malformed number, and both
		// return false.
		if (mobiles.trim().equals("")) {
			Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
		} else if (mobiles.matches(telRegex)) {
			isMobileNO = true;
		} else {
			Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
		}

		return isMobileNO;
	}

	/**
	 * The result string is null when there was no response, empty when the order was not created,
	 * and otherwise the order id.
	 */
	class DoSubmit extends AsyncTask<String, String, String> {

		boolean Net = true;

		@Override
		protected String doInBackground(String... params1) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("tid", tid));
			params.add(new BasicNameValuePair("unitprice", unitprice));
			params.add(new BasicNameValuePair("unitcount", sco_count.getText()
					.toString()));
			params.add(new BasicNameValuePair("extprice", sco_movieallprice
					.getText().toString()));

			SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);

			// The buyer name comes from the locally saved "username", not from the buyername that
			// GetHidden loaded.
			params.add(new BasicNameValuePair("buyername", sp.getString(
					"username", "")));
			params.add(new BasicNameValuePair("buyerphone", sco_phone.getText()
					.toString()));
			params.add(new BasicNameValuePair("ordercreatesubmit", "1"));

			// Uses the same URL as GetHidden, but as a POST with ordercreatesubmit set, which this
			// code uses to create the order.
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadorder&tid=" + tid + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);

			String orderid = "";

			if (json == null) {
				Net = false;
				orderid = null;
			} else {
				try {
					JSONObject jobj = json.getJSONObject("data");
					String result = jobj.getString("result");
					// Any result other than "1", or a missing key, leaves orderid as the empty
					// string, which onPostExecute reports as a failure.
					if (result.equals("1")) {
						orderid = jobj.getString("orderid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return orderid;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Net is false only when makeHttpRequest returned null, so network trouble is handled
			// apart from a refused order.
			if (Net) {
				if (!result.equals("")) {
					Toast.makeText(SeeCreateOrder.this, "订单提交成功", Toast.LENGTH_SHORT).show();

					// 跳到支付界面

					Intent intent = new Intent(SeeCreateOrder.this,
							SeeOrderPay.class);
					// The payment screen receives only the order id, and this form closes so going
					// back does not return to it.
					intent.putExtra("orderid", result);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.left_to_center,
							R.anim.center_to_right);

				} else {
					Toast.makeText(SeeCreateOrder.this, "订单提交失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				CommonUtil.setNetworkMethod(SeeCreateOrder.this);
			}

		}
	}

	/**
	 * Loads the order details with a GET to the same URL DoSubmit posts to.
	 */
	class GetHidden extends AsyncTask<String, String, String> {

		boolean Net = true;

		@Override
		protected String doInBackground(String... params1) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=threadorder&tid=" + tid + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);

			// Stays empty when every key parses, which onPostExecute treats as success. Only an
			// error reply sets it to the server's result code.
			String resultmsg = "";

			if (json == null) {
				Net = false;
				resultmsg = null;
			} else {
				try {
					JSONObject jobj = json.getJSONObject("data");

					// Keys are read in order, so if one is missing, the fields read before it keep
					// their new values while the rest keep their old ones.
					formhash = jobj.getString("formhash");
					subject = jobj.getString("subject");
					movieactivityuid = jobj.getString("movieactivityuid");
					movieactivityusername = jobj
							.getString("movieactivityusername");
					unitprice = jobj.getString("unitprice");
					buyername = jobj.getString("buyername");
					buyerphone = jobj.getString("buyerphone");
					movietid = jobj.getString("movietid");
					movietitle = jobj.getString("movietitle");
					movieactivityaddress = jobj
							.getString("movieactivityaddress");
					movieactivitystarttime = jobj
							.getString("movieactivitystarttime");
					moviespacetitle = jobj.getString("moviespacetitle");
					moviespacetid = jobj.getString("moviespacetid");

				} catch (JSONException e) {

					// A reply that lacks the detail keys is taken as an error reply, and its
					// "result" code is read instead. If that key is missing too, resultmsg stays
					// empty.
					try {
						JSONObject jobj = json.getJSONObject("data");
						resultmsg = jobj.getString("result");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}

			return resultmsg;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (Net) {
				// Any non-empty code closes the screen. Only -1, -2, -3, -5 and -6 show a message
				// first, and any other code closes without one.
				if (!result.equals("")) {
					if (result.equals("-1")) {
						Toast.makeText(SeeCreateOrder.this, "当前用户未登录", Toast.LENGTH_SHORT)
								.show();
					} else if (result.equals("-2")) {
						Toast.makeText(SeeCreateOrder.this, "观影活动发起人本人不能下订单",
								Toast.LENGTH_SHORT).show();
					} else if (result.equals("-3")) {
						Toast.makeText(SeeCreateOrder.this, "已经下过订单", Toast.LENGTH_SHORT).show();
					} else if (result.equals("-5")) {
						Toast.makeText(SeeCreateOrder.this, "观影活动预定时间已过期",
								Toast.LENGTH_SHORT).show();
					} else if (result.equals("-6")) {
						Toast.makeText(SeeCreateOrder.this, "观影活动名额已满", Toast.LENGTH_SHORT)
								.show();
					}
					finish();
					overridePendingTransition(R.anim.left_to_center,
							R.anim.center_to_right);
				} else {

					String futureprice = "";

					// Keeps only the digits before the decimal point so the add and cut handlers
					// can parse the price. For example, "45.00" and "45.5" both become "45".
					if (unitprice.indexOf(".") != -1) {
						futureprice = unitprice.substring(0,
								unitprice.indexOf(".")).toString();
					} else {
						futureprice = unitprice;
					}

					sco_moviename.setText(movietitle);
					sco_movieaddr.setText(moviespacetitle);
					sco_movietime.setText(movieactivitystarttime);
					sco_movieprice.setText(futureprice);
					// The total starts at one ticket's price, and later taps add or subtract this
					// truncated price.
					sco_movieallprice.setText(futureprice);
					sco_moviename.setText(movietitle);

				}
			} else {
				CommonUtil.setNetworkMethod(SeeCreateOrder.this);
			}
		}
	}

}
