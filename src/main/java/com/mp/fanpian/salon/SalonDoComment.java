/*
 * Posts a forum reply in two network steps, each run on an AsyncTask. First a GET fetches the
 * server's hidden form values for the target thread or post, then a POST sends them back with the
 * user's message. Each GetHidden task shows the shared progress dialog and stores the fetched
 * values in the outer fields; its onPostExecute starts the matching DoSubmit task, which reads
 * those fields and dismisses the dialog. The constructor starts only the GetHidden1/DoSubmit1
 * pair, and only when the network is reachable; GetHidden2/3 with DoSubmit2/3 follow the same
 * pattern against the comment endpoints. Because each submit is started from its fetch's
 * onPostExecute, it runs only after the fields are written.
 */
package com.mp.fanpian.salon;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SalonDoComment {
	private Context context;
	/**
	 * Created in each GetHidden onPreExecute and dismissed by the following DoSubmit or on
	 * failure; DoSubmit tasks have no onPreExecute, so each must run after a GetHidden that has
	 * set this dialog.
	 */
	private ProgressDialog pd;
	/**
	 * Fields shared between a fetch task and its submit task; they start as empty strings, so a
	 * value the fetch never sets goes out as "".
	 */
	private String tid = "", fid = "", pid = "", ruid = "", message = "",
			formhash = "", posttime = "", noticeauthor = "",
			noticetrimstr = "", noticeauthormsg = "", reppid = "",
			reppost = "", rusername = "";
	private JSONParser jp;
	private CommonUtil commonUtil;
	private int state;// 11: reply to a user, also sends rpid/ruid/rusername

	public SalonDoComment(int state, Context context, String tid, String fid,
			String rpid, String ruid, String rusername, String message) {
		super();
		this.context = context;
		this.tid = tid;
		this.fid = fid;
		this.pid = rpid;// 如果是普通评论，这里传过来的是reppost
		this.ruid = ruid;
		this.message = message;
		this.state = state;
		this.rusername = rusername;
		jp = new JSONParser(context);
		commonUtil = new CommonUtil(context);
		// Without a network no dialog is shown and no request is made.
		if (commonUtil.isNetworkAvailable()) {
			new GetHidden1().execute();
		}
	}

	class GetHidden1 extends AsyncTask<String, String, String> {
		/**
		 * Set false only when the parser returns null, which onPostExecute treats as a
		 * connectivity failure rather than a server error.
		 */
		boolean Net = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(context);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("评论中...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			// pid is sent as reppost, the post being replied to; for example fid=2, tid=10, pid=55
			// gives ...&fid=2&tid=10&reppost=55&androidflag=1.
			String json = CommonUtil.SERVER_IP
					+ "forum.php?mod=post&action=reply&fid=" + fid + "&tid="
					+ tid + "&reppost=" + pid + "&androidflag=1";
			JSONObject jobj = jp.makeHttpRequest(json, "GET", p);

			if (jobj == null) {
				Net = false;
			} else {
				// If any key is missing, the submit is skipped and a failure is shown.
				try {
					JSONObject j = jobj.getJSONObject("data");

					formhash = j.getString("formhash");
					posttime = j.getString("posttime");
					noticeauthor = j.getString("noticeauthor");
					noticetrimstr = j.getString("noticetrimstr");
					noticeauthormsg = j.getString("noticeauthormsg");
					reppid = j.getString("reppid");
					reppost = j.getString("reppost");

				} catch (JSONException e) {
					e.printStackTrace();
					return "fail";
				}

			}

			// null means every hidden field was read; "fail" means a key was missing, and
			// onPostExecute tells the two apart only when Net is true.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				if (result == null) {
					// The dialog stays open here; DoSubmit1 dismisses it when the post finishes.
					new DoSubmit1().execute();
				} else {
					pd.dismiss();
					Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				pd.dismiss();
				// On a null response the dialog is closed and CommonUtil.setNetworkMethod is
				// called with the context instead of showing a toast.
				CommonUtil.setNetworkMethod(context);
			}

		}
	}

	class DoSubmit1 extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			p.add(new BasicNameValuePair("formhash", formhash));
			p.add(new BasicNameValuePair("posttime", posttime));
			p.add(new BasicNameValuePair("noticeauthor", noticeauthor));
			p.add(new BasicNameValuePair("noticetrimstr", noticetrimstr));
			p.add(new BasicNameValuePair("noticeauthormsg", noticeauthormsg));
			p.add(new BasicNameValuePair("reppid", reppid));
			p.add(new BasicNameValuePair("reppost", reppost));
			p.add(new BasicNameValuePair("fid", fid));
			p.add(new BasicNameValuePair("tid", tid));
			p.add(new BasicNameValuePair("message", message));
			// Reply-to-user mode sends the pid passed to the constructor as rpid, while reppost
			// above carries the value the server returned.
			if (state == 11) {
				p.add(new BasicNameValuePair("rpid", pid));
				p.add(new BasicNameValuePair("ruid", ruid));
				p.add(new BasicNameValuePair("rusername", rusername));
			}

			String json = CommonUtil.SERVER_IP
					+ "forum.php?mod=post&action=reply&fid=" + fid + "&tid="
					+ tid + "&replysubmit=yes&androidflag=1";
			JSONObject jobj = jp.makeHttpRequest(json, "POST", p);
			// Starts as "" so a response lacking data.success gives "" and the failure toast; null
			// is kept for the no-response case where Net is false.
			String result = "";
			if (jobj == null) {
				Net = false;
				result = null;
			} else {
				try {
					JSONObject j = jobj.getJSONObject("data");
					result = j.getString("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (Net) {
				// Only a success value of "1" counts, and success shows no toast; only failure is
				// reported.
				if (!result.equals("1"))
					Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
			} else {
				CommonUtil.setNetworkMethod(context);
			}
		}
	}

	class GetHidden2 extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(context);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("回复中...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			// The response's tid and pid overwrite the outer fields before DoSubmit2 reads them.
			String json = CommonUtil.SERVER_IP
					+ "forum.php?mod=misc&action=comment&tid=" + tid + "&pid="
					+ pid + "&androidflag=1";
			JSONObject jobj = jp.makeHttpRequest(json, "GET", p);

			if (jobj == null) {
				Net = false;
			} else {
				try {
					JSONObject j = jobj.getJSONObject("data");
					formhash = j.getString("formhash");
					tid = j.getString("tid");
					pid = j.getString("pid");
				} catch (JSONException e) {
					// A parse failure here is only logged; the submit still runs with whatever the
					// fields held before.
					e.printStackTrace();
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				// Unlike GetHidden1, the submit starts on any non-null response without checking
				// whether parsing succeeded.
				new DoSubmit2().execute();
			} else {
				pd.dismiss();
				CommonUtil.setNetworkMethod(context);
			}

		}
	}

	class DoSubmit2 extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			p.add(new BasicNameValuePair("formhash", formhash));
			// pid goes both in the POST body and in the URL below.
			p.add(new BasicNameValuePair("pid", pid));
			p.add(new BasicNameValuePair("tid", tid));
			p.add(new BasicNameValuePair("message", message));

			String json = CommonUtil.SERVER_IP
					+ "forum.php?mod=post&action=reply&comment=yes&tid=" + tid
					+ "&pid=" + pid
					+ "&commentsubmit=yes&infloat=yes&androidflag=1";
			JSONObject jobj = jp.makeHttpRequest(json, "POST", p);
			String result = "";
			if (jobj == null) {
				Net = false;
				result = null;
			} else {
				try {
					JSONObject j = jobj.getJSONObject("data");
					result = j.getString("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (Net) {
				// Both outcomes show a toast here, unlike DoSubmit1, which stays silent on
				// success.
				if (result.equals("1")) {
					Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
			} else {
				CommonUtil.setNetworkMethod(context);
			}
		}
	}

	class GetHidden3 extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(context);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("回复中...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			String json = CommonUtil.SERVER_IP
					+ "forum.php?mod=misc&action=comment&tid=" + tid + "&pid="
					+ pid + "&ruid=" + ruid + "&androidflag=1";
			JSONObject jobj = jp.makeHttpRequest(json, "GET", p);

			if (jobj == null) {
				Net = false;
			} else {
				try {
					JSONObject j = jobj.getJSONObject("data");
					formhash = j.getString("formhash");
					tid = j.getString("tid");
					pid = j.getString("pid");
					ruid = j.getString("ruid");
					rusername = j.getString("rusername");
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
				new DoSubmit3().execute();
			} else {
				pd.dismiss();
				CommonUtil.setNetworkMethod(context);
			}

		}
	}

	class DoSubmit3 extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			p.add(new BasicNameValuePair("formhash", formhash));
			p.add(new BasicNameValuePair("pid", pid));
			p.add(new BasicNameValuePair("tid", tid));
			p.add(new BasicNameValuePair("message", message));
			// These hold the values from GetHidden3's response, or the constructor's if parsing
			// stopped before reaching them.
			p.add(new BasicNameValuePair("ruid", ruid));
			p.add(new BasicNameValuePair("rusername", rusername));

			String json = CommonUtil.SERVER_IP
					+ "forum.php?mod=post&action=reply&comment=yes&tid=" + tid
					+ "&pid=" + pid
					+ "&commentsubmit=yes&infloat=yes&androidflag=1";
			JSONObject jobj = jp.makeHttpRequest(json, "POST", p);
			String result = "";
			if (jobj == null) {
				Net = false;
				result = null;
			} else {
				try {
					JSONObject j = jobj.getJSONObject("data");
					result = j.getString("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (Net) {
				if (result.equals("1")) {
					Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
			} else {
				CommonUtil.setNetworkMethod(context);
			}
		}
	}
}
