/*
 * When the screen is created, GetOrder reads the order and fills the string fields in the
 * background, and its UI step shows them and starts the countdown. The cancel button acts only
 * once formhash has been filled. The pay button acts only while canPay is true, which is only
 * while the countdown runs. DoPay and DoCancel post formhash and orderid to the order's edit and
 * delete endpoints. On success they set MyApplication.orderstatus and close the screen. The
 * countdown timer is cancelled in onDestroy so that it does not keep updating views after the
 * screen has closed.
 */
package com.mp.fanpian.see;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.userinfo.MyTicket;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

// 待支付订单：订单信息、支付倒计时、取消订单、支付
/**
 * An unpaid order (extra "orderid"): its summary, the time left to pay, cancel and pay. Paying
 * asks the order's pay endpoint; the payment itself is a billing service, so a paid order only
 * counts as paid when the server answers result "1", otherwise it stays unpaid here.
 */
public class SeeOrderPay extends SwipeBackActivity {

	private TextView sop_back, sop_name, sop_time, sop_spacename, sop_count,
			sop_payprice, sop_phone, sop_overtime, sop_cancel, sop_submit;

	private JSONParser jp;
	private CommonUtil commonUtil = new CommonUtil(this);
	/**
	 * Null until an order with time left to pay has been loaded.
	 */
	private CountDownTimer timer;

	/**
	 * Every field starts empty; formhash stays empty until GetOrder reads the order fields.
	 */
	private String orderid = "", formhash = "", movietitle = "",
			moviespacetitle = "", movieactivitystarttime = "", unitcount = "",
			extprice = "", buyerphone = "", overtime = "";

	/** False until the order is loaded, and after the time to pay has run out. */
	private boolean canPay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.see_order_pay);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// Without a network the order is never loaded, so formhash stays empty, canPay stays
		// false, and both buttons do nothing.
		if (commonUtil.isNetworkAvailable()) {
			new GetOrder().execute();
		} else {
			CommonUtil.setNetworkMethod(this);
		}
	}

	private void initAttr() {
		orderid = getIntent().getStringExtra("orderid");
		sop_back = (TextView) findViewById(R.id.sop_back);
		sop_name = (TextView) findViewById(R.id.sop_name);
		sop_time = (TextView) findViewById(R.id.sop_time);
		sop_spacename = (TextView) findViewById(R.id.sop_spacename);
		sop_count = (TextView) findViewById(R.id.sop_count);
		sop_payprice = (TextView) findViewById(R.id.sop_payprice);
		sop_phone = (TextView) findViewById(R.id.sop_phone);
		sop_overtime = (TextView) findViewById(R.id.sop_overtime);
		sop_cancel = (TextView) findViewById(R.id.sop_cancel);
		sop_submit = (TextView) findViewById(R.id.sop_submit);

		sop_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		sop_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty formhash means the order has not been loaded, so the tap is ignored.
				if (!formhash.equals("")) {
					showCancelDialog();
				}
			}
		});
		sop_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// canPay is true only between startCountDown and timeOver.
				if (canPay && commonUtil.isNetworkAvailable()) {
					new DoPay().execute();
				}
			}
		});
	}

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
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	/**
	 * Counts down the seconds the server gave for paying; at zero the order can no longer be paid.
	 */
	private void startCountDown(long seconds) {
		// Zero or less, which includes an overtime that could not be parsed, ends the time to pay
		// at once.
		if (seconds <= 0) {
			timeOver();
			return;
		}
		canPay = true;
		// Seconds become milliseconds with one tick a second, e.g. 900 seconds gives a 900000 ms
		// timer.
		timer = new CountDownTimer(seconds * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds left split into minutes and seconds, e.g. 125 gives "02:05".
				long left = millisUntilFinished / 1000;
				sop_overtime.setText(String.format("请在 %02d:%02d 内完成支付", left / 60, left % 60));
			}

			@Override
			public void onFinish() {
				timeOver();
			}
		};
		timer.start();
	}

	private void timeOver() {
		canPay = false;
		sop_overtime.setText("支付已超时，请重新下单");
		// Disabling the button also stops taps; canPay guards pay taps that were already in
		// flight.
		sop_submit.setEnabled(false);
	}

	private void showCancelDialog() {
		View inputDialog = LayoutInflater.from(this).inflate(R.layout.exit, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The view is set with no padding after create() and before show().
		dialog.setView(inputDialog, 0, 0, 0, 0);
		dialog.show();
		((TextView) inputDialog.findViewById(R.id.exit_title)).setText("提示");
		((TextView) inputDialog.findViewById(R.id.exit_message)).setText("确定要取消此订单？");
		inputDialog.findViewById(R.id.my_list_detail_detele_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		inputDialog.findViewById(R.id.my_list_detail_detele_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commonUtil.isNetworkAvailable()) {
					new DoCancel().execute();
				}
				// The dialog closes either way; without a network the confirm tap only dismisses
				// it.
				dialog.dismiss();
			}
		});
	}

	/**
	 * Loads the order. A reply without the order fields carries an error code in data.result,
	 * which closes the screen.
	 */
	class GetOrder extends AsyncTask<String, String, String> {
		/**
		 * False only when the request gave no JSON, which keeps a network failure apart from a
		 * server error code.
		 */
		boolean Net = true;

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A GET to the same edit endpoint that DoPay posts to; here it only reads the order.
			String url = CommonUtil.SERVER_IP + "forum.php?mod=threadorder&op=edit&from=orderpay&orderid=" + orderid + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			String result = "";
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					// A reply with "result" carries no order fields, so they are read only when
					// that key is absent.
					if (data.has("result")) {
						result = data.getString("result");
					} else {
						// If any field or "data" itself is missing, getString throws; the fields
						// read before that keep their values, and result "0" closes the screen
						// with the generic message.
						formhash = data.getString("formhash");
						movietitle = data.getString("movietitle");
						moviespacetitle = data.getString("moviespacetitle");
						movieactivitystarttime = data.getString("movieactivitystarttime");
						unitcount = data.getString("unitcount");
						extprice = data.getString("extprice");
						buyerphone = data.getString("buyerphone");
						overtime = data.getString("overtime");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = "0";
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!Net) {
				CommonUtil.setNetworkMethod(SeeOrderPay.this);
				return;
			}
			// An empty result means the order fields were read; any code ends in a message and
			// finish().
			if (!result.equals("")) {
				if (result.equals("-1")) {
					Toast.makeText(SeeOrderPay.this, "当前用户未登录", Toast.LENGTH_SHORT).show();
				} else if (result.equals("-3")) {
					Toast.makeText(SeeOrderPay.this, "未查询到订单数据", Toast.LENGTH_SHORT).show();
				} else if (result.equals("-4")) {
					Toast.makeText(SeeOrderPay.this, "没有操作该订单权限", Toast.LENGTH_SHORT).show();
				} else if (result.equals("-7")) {
					Toast.makeText(SeeOrderPay.this, "该订单已经支付过", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SeeOrderPay.this, "订单无法支付", Toast.LENGTH_SHORT).show();
				}
				finish();
				return;
			}
			sop_name.setText("《" + movietitle + "》");
			sop_time.setText(movieactivitystarttime);
			sop_spacename.setText(moviespacetitle);
			sop_count.setText(unitcount + "张");
			sop_payprice.setText(extprice + "元");
			sop_phone.setText(buyerphone);
			// An overtime that is not a number leaves seconds at 0, so startCountDown ends the
			// time to pay at once.
			long seconds = 0;
			try {
				seconds = Long.parseLong(overtime);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			startCountDown(seconds);
		}
	}

	/**
	 * Asks the pay endpoint to settle the order. Only result "1" means paid; any other answer
	 * (the billing service's "not paid") leaves the order unpaid and says so.
	 */
	class DoPay extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("orderid", orderid));
			// A fixed pay type and the submit flag go with the form hash and order id.
			params.add(new BasicNameValuePair("paytype", "1"));
			params.add(new BasicNameValuePair("ordereditsubmit", "1"));
			String url = CommonUtil.SERVER_IP + "forum.php?mod=threadorder&op=edit&from=orderpay&orderid=" + orderid + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			String result = "";
			if (json == null) {
				Net = false;
			} else {
				try {
					// A reply without data.result leaves result empty, which ends up in the "not
					// paid" message.
					result = json.getJSONObject("data").getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!Net) {
				CommonUtil.setNetworkMethod(SeeOrderPay.this);
			} else if (result.equals("1")) {
				// The app-wide order status becomes "1" after a successful payment and "0" after a
				// cancel.
				MyApplication.orderstatus = "1";
				Toast.makeText(SeeOrderPay.this, "支付成功", Toast.LENGTH_SHORT).show();
				// The ticket screen opens for the same order, and this screen closes so that back
				// does not return to a paid order.
				Intent intent = new Intent(SeeOrderPay.this, MyTicket.class);
				intent.putExtra("orderid", orderid);
				startActivity(intent);
				finish();
			} else if (result.equals("-1")) {
				Toast.makeText(SeeOrderPay.this, "当前用户未登录", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SeeOrderPay.this, "支付未完成，订单仍未支付", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Cancels the unpaid order: the delete of an unpaid order, as in MyViewingContentAdapter.
	 */
	class DoCancel extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("orderid", orderid));
			// Posted to the delete operation of the same endpoint, with its own submit flag.
			params.add(new BasicNameValuePair("orderdeletesubmit", "1"));
			String url = CommonUtil.SERVER_IP + "forum.php?mod=threadorder&op=delete&from=orderpay&orderid=" + orderid + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			String result = "";
			if (json == null) {
				Net = false;
			} else {
				try {
					// A missing result leaves it empty, which ends in the "cancel failed" message.
					result = json.getJSONObject("data").getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!Net) {
				CommonUtil.setNetworkMethod(SeeOrderPay.this);
			} else if (result.equals("1")) {
				// Screens that show this order's state reload when they resume.
				MyApplication.orderstatus = "0";
				Toast.makeText(SeeOrderPay.this, "订单已取消", Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			} else if (result.equals("-1")) {
				Toast.makeText(SeeOrderPay.this, "当前用户未登录", Toast.LENGTH_SHORT).show();
			} else if (result.equals("-7")) {
				Toast.makeText(SeeOrderPay.this, "该订单已经支付过，无法取消", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SeeOrderPay.this, "取消失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
