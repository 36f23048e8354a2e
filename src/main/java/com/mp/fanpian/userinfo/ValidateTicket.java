/*
 * Lets a user check movie-ticket coupons for the single activity whose id arrives as the "tid"
 * intent extra. On creation, GetHidden fetches a formhash and the consumed and remaining counts by
 * GET. Later, DoSubmit posts the typed or scanned coupon id with that formhash to the same URL and
 * reports the server's result code. Both tasks start only after the network check passes, and they
 * share the activity's String fields, so a submit that runs before GetHidden finishes sends the
 * initial empty formhash.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.qrcode.MipcaActivityCapture;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检票页面
 * 
 */
public class ValidateTicket extends Activity {
	/**
	 * Built with this activity as its context; its network check gates every task start below.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);
	/**
	 * Matched in onActivityResult to recognise the scanner's reply.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private ImageView validate_ticket_back, validate_ticket_code_image;
	private TextView validate_ticket_submit, validate_ticket_count;
	private EditText validate_ticket_edit;
	private JSONParser jp;
	/**
	 * GetHidden fills the last three values and DoSubmit reads formhash. They start as empty
	 * strings, so the count label and the POST never see null from these three.
	 */
	private String tid = "", formhash = "", couponnumconsumed = "", couponnumtobeconsumed = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.validate_ticket);
		// The entry animation here is mirrored by the reverse pair used on back and finish.
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		initAttr();
		// If the device is offline at start, GetHidden never runs, formhash stays empty and the
		// count label keeps its layout text.
		if (commonUtil.isNetworkAvailable()) {
			new GetHidden().execute();
		}
	}

	private void initAttr() {
		// Read before any task runs, because both request URLs and the POST body embed it.
		tid = getIntent().getStringExtra("tid");
		validate_ticket_back = (ImageView) findViewById(R.id.validate_ticket_back);
		validate_ticket_code_image = (ImageView) findViewById(R.id.validate_ticket_code_image);
		validate_ticket_submit = (TextView) findViewById(R.id.validate_ticket_submit);
		validate_ticket_count = (TextView) findViewById(R.id.validate_ticket_count);
		validate_ticket_edit = (EditText) findViewById(R.id.validate_ticket_edit);
		// 返回
		validate_ticket_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				// Must follow finish() so that closing animates in the reverse direction of the
				// entry at creation.
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		// 打开二维码扫描
		validate_ticket_code_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ValidateTicket.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The scanner's answer comes back through onActivityResult under this request
				// code.
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});
		// 提交请求
		validate_ticket_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty and only shows the toast. DoSubmit still
				// sends the untrimmed text.
				if (!validate_ticket_edit.getText().toString().trim().equals("")) {
					if (commonUtil.isNetworkAvailable()) {
						new DoSubmit().execute();
					}
				} else {
					Toast.makeText(ValidateTicket.this, "请输入影票码进行检验", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 弹出dialog显示验票结果
	 * 
	 * @param b 验票结果文字
	 */
	public void showTicketDialog(String b) {
		// Reuses the exit dialog layout. Below, the second button and the divider view are hidden,
		// which leaves a single confirm button that closes the dialog.
		View inputDialog = LayoutInflater.from(ValidateTicket.this).inflate(R.layout.exit, null);
		final Builder builder = new AlertDialog.Builder(ValidateTicket.this);
		final AlertDialog dialog = builder.create();
		dialog.setView(inputDialog, 0, 0, 0, 0);
		dialog.show();

		TextView exit_title = (TextView) inputDialog.findViewById(R.id.exit_title);
		TextView exit_message = (TextView) inputDialog.findViewById(R.id.exit_message);
		TextView my_list_detail_detele_cancel = (TextView) inputDialog.findViewById(R.id.my_list_detail_detele_cancel);
		TextView my_list_detail_detele_ok = (TextView) inputDialog.findViewById(R.id.my_list_detail_detele_ok);
		View my_list_detail_detele_view = inputDialog.findViewById(R.id.my_list_detail_detele_view);
		my_list_detail_detele_view.setVisibility(View.GONE);
		exit_title.setText("验票结果");
		my_list_detail_detele_cancel.setText("确认");
		exit_message.setText(b);
		exit_message.setTextColor(Color.parseColor("#b92a25"));
		my_list_detail_detele_ok.setVisibility(View.GONE);

		my_list_detail_detele_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		// This listener is attached even though the button was hidden just above, so a user cannot
		// normally trigger it.
		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// A cancelled scan leaves the edit field unchanged. On success, the scanned text is
			// written into the edit field first, because DoSubmit reads the coupon id from there,
			// and then it is submitted without pressing submit.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				validate_ticket_edit.setText(bundle.getString("result"));
				if (commonUtil.isNetworkAvailable()) {
					new DoSubmit().execute();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取formhash
	 * 
	 * */
	class GetHidden extends AsyncTask<String, String, String> {
		/**
		 * Becomes false only when no JSON object came back. A parse failure leaves it true and
		 * keeps whatever the fields already held.
		 */
		boolean Net = true;

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP + "forum.php?mod=movieactivitycoupon&op=checkcoupon" + "&movieactivitytid=" + tid + "&androidflag=1";
			JSONObject js = jp.makeHttpRequest(url, "GET", param);
			if (js == null) {
				Net = false;
			} else {
				try {
					// Assignments run in order, so a missing key stops the later ones. For
					// example, without "couponnumconsumed", formhash is updated but both counts
					// stay at their previous values.
					JSONObject data = js.getJSONObject("data");
					formhash = data.getString("formhash");
					couponnumconsumed = data.getString("couponnumconsumed");
					couponnumtobeconsumed = data.getString("couponnumtobeconsumed");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				// For example, consumed "3" and remaining "7" produce "已检3张，剩余7张".
				validate_ticket_count.setText("已检" + couponnumconsumed + "张，剩余" + couponnumtobeconsumed + "张");
			} else {
				CommonUtil.setNetworkMethod(ValidateTicket.this);
			}
		}

	}

	/**
	 * 提交请求
	 * */
	class DoSubmit extends AsyncTask<String, String, String> {
		boolean Net = true;
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread before the request and dismissed in onPostExecute whatever
			// the outcome.
			pd = new ProgressDialog(ValidateTicket.this);
			pd.setMessage("验票中...");
			// Touching outside the dialog does not close it, so it stays up while the request
			// runs.
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("formhash", formhash));
			param.add(new BasicNameValuePair("movieactivitytid", tid));
			// Read from the background thread without trimming, so it is sent exactly as shown in
			// the field.
			param.add(new BasicNameValuePair("couponid", validate_ticket_edit.getText().toString()));
			param.add(new BasicNameValuePair("checkcouponsubmit", "1"));
			// Same URL as GetHidden. This request is told apart by the POST method and
			// checkcouponsubmit=1.
			String url = CommonUtil.SERVER_IP + "forum.php?mod=movieactivitycoupon&op=checkcoupon" + "&movieactivitytid=" + tid + "&androidflag=1";
			JSONObject js = jp.makeHttpRequest(url, "POST", param);
			// Starts empty, so a parse error returns "" and matches no branch below. Null is
			// returned only together with Net=false, so equals is never called on null.
			String data = "";
			if (js == null) {
				Net = false;
				data = null;
			} else {
				try {
					JSONObject datas = js.getJSONObject("data");
					data = datas.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (Net) {
				// Result codes are compared as strings: "1" is success, and "-1" through "-8" each
				// show their own message in both a dialog and a toast. Any other value, including
				// "", only dismisses the progress dialog. The count label is not refreshed after a
				// check.
				if (result.equals("1")) {
					showTicketDialog("验票成功！");
					Toast.makeText(ValidateTicket.this, "验票成功！", Toast.LENGTH_SHORT).show();
				} else if (result.equals("-1")) {
					showTicketDialog("当前用户未登录");
					Toast.makeText(ValidateTicket.this, "当前用户未登录！", Toast.LENGTH_SHORT).show();
				} else if (result.equals("-2")) {
					showTicketDialog("观影活动主题ID为空");
					Toast.makeText(ValidateTicket.this, "观影活动主题ID为空", Toast.LENGTH_SHORT).show();
				} else if (result.equals("-3")) {
					showTicketDialog("观影活动主题ID对应的活动数据为空");
					Toast.makeText(ValidateTicket.this, "观影活动主题ID对应的活动数据为空", Toast.LENGTH_SHORT).show();
				} else if (result.equals("-4")) {
					showTicketDialog("观影券号为空");
					Toast.makeText(ValidateTicket.this, "观影券号为空", Toast.LENGTH_SHORT).show();
				} else if (result.equals("-5")) {
					showTicketDialog("观影券号对应的观影数据为空");
					Toast.makeText(ValidateTicket.this, "观影券号对应的观影数据为空", Toast.LENGTH_SHORT).show();
				} else if (result.equals("-6")) {
					showTicketDialog("观影券不是当前观影活动的券");
					Toast.makeText(ValidateTicket.this, "观影券不是当前观影活动的券", Toast.LENGTH_SHORT).show();
				} else if (result.equals("-7")) {
					showTicketDialog("无权限操作此观影券");
					Toast.makeText(ValidateTicket.this, "无权限操作此观影券", Toast.LENGTH_SHORT).show();
				} else if (result.equals("-8")) {
					showTicketDialog("观影券已经验证过");
					Toast.makeText(ValidateTicket.this, "观影券已经验证过", Toast.LENGTH_SHORT).show();
				}
			} else {
				CommonUtil.setNetworkMethod(ValidateTicket.this);
			}
		}
	}

	// 统计页面
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking, which must stay paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	// 统计页面
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
