/*
 * Lets the user score a thread out of 10 with a half-star rating bar and, if they type text, also
 * post it as a reply. On start it reads tid, title and formhash from the intent and runs three
 * background tasks: GetScore loads the user's earlier score into the bar, and GetPid finds the
 * thread's pid and fid and then chains GetHidden to fetch the reply form fields. Submitting
 * returns the score to the caller, posts it with DoScoreSubmit, and if the text box is not blank
 * posts a reply with DoComment. The tasks share state through the activity's fields.
 */
package com.mp.fanpian.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DoScore extends Activity {

	private RatingBar do_score_star;
	private TextView do_score_submit;
	private EditText do_score_edit;
	private TextView do_score_title;
	private ImageView do_score_back;
	private TextView do_score_text;
	
	/**
	 * Built at field initialisation with the activity itself; used only for the
	 * network-availability checks that guard each task launch.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);
	
	private String tid = "";
	private String oldscore = "";
	private String formhash = "";
	/**
	 * Score out of 10 as a string, sent as movierating; set by the rating listener or copied from
	 * oldscore, and empty until one of those runs.
	 */
	private String score = "";
    private String pid = "";
    private String fid = "";
    /**
     * Created in onCreate before initAttr, because initAttr may start GetPid, which uses it.
     */
    private JSONParser jp;
    private String title = "";

    
	 /**
	  * Reply form fields filled by GetHidden and posted unchanged by DoComment; they stay empty
	  * until GetHidden has parsed a response.
	  */
	 private String posttime= "";
	 private String noticeauthor = "";
	 private String noticetrimstr = "";
	 private String noticeauthormsg = "";
	 private String reppid = "";
	 private String reppost = "";
	 /**
	  * Set only when the score is submitted without text, so DoScoreSubmit shows its success toast
	  * and updates the shared MyApplication values only in that case.
	  */
	 private boolean isScore = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.do_score);
		overridePendingTransition(R.anim.bottom_to_center, R.anim.alpha_have_have);

		jp = new JSONParser(this);
		initAttr();
		
		// With no network neither GetScore nor the GetPid chain runs, so the bar starts empty and
		// the reply fields stay empty.
		if (commonUtil.isNetworkAvailable()) {
			new GetScore().execute();
		}
	}

	private void initAttr() {
		tid = getIntent().getStringExtra("tid");
		title = getIntent().getStringExtra("title");
		formhash = getIntent().getStringExtra("formhash");
		
		// GetPid is started before the views are looked up; its own result only starts GetHidden,
		// which writes no views.
		if (commonUtil.isNetworkAvailable()) {
			new GetPid().execute();
		}
		
		do_score_back = (ImageView) findViewById(R.id.do_score_back);
		do_score_title = (TextView) findViewById(R.id.do_score_title);
		do_score_submit = (TextView) findViewById(R.id.do_score_submit);
		do_score_star = (RatingBar) findViewById(R.id.do_score_star);
		do_score_edit = (EditText) findViewById(R.id.do_score_edit);
		do_score_text = (TextView) findViewById(R.id.do_score_text);
		
		do_score_title.setText(title);
		
		do_score_star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar arg0, float arg1,
							boolean arg2) {
						do_score_text.setTextColor(Color.parseColor("#b92a25"));
						// The bar works in half stars, so doubling gives a whole score from 0 to
						// 10, e.g. 3.5 stars gives 7. At 0 no branch matches and the label keeps
						// its old text, though score becomes "0".
						int scores = (int) (arg1 * 2);
						score = scores + "";
						
						if (scores == 10) {
							do_score_text.setText(scores + "分 完美");
						}
						else if (scores == 7) {
							do_score_text.setText(scores + "分 还不错");
						}
						else if (scores == 8) {
							do_score_text.setText(scores + "分 相当好");
						}
						else if (scores == 9) {
							do_score_text.setText(scores + "分  棒极了");
						}
						else if (scores == 6) {
							do_score_text.setText(scores + "分  一般般");
						}
						else if (scores == 5) {
							do_score_text.setText(scores + "分  比较差");
						}
						else if (scores == 4) {
							do_score_text.setText(scores + "分  比较差");
						}
						else if (scores == 3) {
							do_score_text.setText(scores + "分  比较差");
						}
						else if (scores == 1 || scores == 2) {
							do_score_text.setText(scores + "分  超级烂");
						}
					}
				});
		
		do_score_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
						overridePendingTransition(R.anim.alpha_have_have, R.anim.center_to_bottom);	
					}
				});
		
		do_score_submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The score goes back to the calling activity under result code 88 before
						// any network call, so the caller gets it even if the upload fails.
						Intent intent = new Intent();
						intent.putExtra("score", score + "");
						setResult(88, intent);
						
						// A blank or all-whitespace text box means only the score is sent. That
						// path closes the screen even with no network; the comment path below does
						// nothing and leaves the screen open when offline.
						if (do_score_edit.getText().toString().trim().equals("")) {
							isScore = true;
							if (commonUtil.isNetworkAvailable()) {
								new DoScoreSubmit().execute();
							}
							MyApplication.CommentRefere = true;
							finish();
							overridePendingTransition(R.anim.alpha_have_have, R.anim.center_to_bottom);
						} else {
							if (commonUtil.isNetworkAvailable()) {
								new DoScoreSubmit().execute();
								MyApplication.CommentRefere = true;
								// Both posts run in parallel with no ordering, and DoComment posts
								// whatever reply fields GetHidden has stored by now.
								new DoComment().execute();
								finish();
								overridePendingTransition(R.anim.alpha_have_have, R.anim.center_to_bottom);
							}
						}
					}
				});
	}
	
    /**
     *根据tid获取pid和fid
     *
     */
    class GetPid extends AsyncTask <String, String, String>{
    	/**
    	 * Cleared only when the request returns no JSON, so onPostExecute can tell a network
    	 * failure from a bad reply.
    	 */
    	boolean Net = true;
		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
		    String url = CommonUtil.SERVER_IP + "misc.php?mod=getthreaddata&tid=" + tid + "&androidflag=1"; 
		    JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {			
					JSONObject jo = json.getJSONObject("data");
					// pid and fid are stored, and result becomes "1", only when data.result is
					// "1"; a missing key ends in the JSONException handler with an empty result.
					if (jo.get("result").equals("1")) {
						result = "1";
						pid = jo.get("pid").toString();
						fid = jo.get("fid").toString();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net && result.equals("1")) {
				// GetHidden builds its URL from pid and fid, so it runs only after they have been
				// set here.
				new GetHidden().execute();
			}
		}
    }
    class GetScore extends AsyncTask <String, String, String>{
        boolean Net = true;
		@Override
		protected String doInBackground(String... arg0) {
    	    String url = CommonUtil.SERVER_IP + "forum.php?mod=threadmovieratingcp&tid=" + tid + "&androidflag=1";
    	    List<NameValuePair> params = new ArrayList<NameValuePair>();
    	    JSONObject json = jp.makeHttpRequest(url, "GET", params); 
    	    if (json == null) {
    	    	Net = false;
    	    } else {
    	    	try {			
    	    		JSONObject jo1 = json.getJSONObject("data");
    	    		// Any JSON error leaves oldscore at its earlier value, which is empty on first
    	    		// use and so skips the pre-fill below.
    	    		oldscore = jo1.getString("scoreold");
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
				// A stored score of "0" or an empty one means the user has not scored yet, so the
				// bar and label stay untouched.
				if (oldscore.equals("0") || oldscore.equals("")) {
					
				}
				else
				{
					float star = Float.parseFloat(oldscore);
					// Reverses the doubling in the rating listener, e.g. a stored "7" shows 3.5
					// stars; this setRating also fires that listener.
					do_score_star.setRating(star / 2);
					// Makes a submit without touching the bar send the earlier score again.
					score = oldscore;
					
					do_score_text.setTextColor(Color.parseColor("#b92a25"));
					int scores = Integer.parseInt(oldscore);
					if (scores == 10) {
						do_score_text.setText(scores + "分 完美");
					}
					else if (scores == 7) {
						do_score_text.setText(scores + "分 还不错");
					}
					else if (scores == 8) {
						do_score_text.setText(scores + "分 相当好");
					}
					else if (scores == 9) {
						do_score_text.setText(scores + "分  棒极了");
					}
					else if (scores == 6) {
						do_score_text.setText(scores + "分  一般般");
					}
					else if (scores == 5) {
						do_score_text.setText(scores + "分  比较差");
					}
					else if (scores == 4) {
						do_score_text.setText(scores + "分  比较差");
					}
					else if (scores == 3) {
						do_score_text.setText(scores + "分  比较差");
					}
					else if (scores == 1 || scores == 2) {
						do_score_text.setText(scores + "分  超级烂");
					}
				}
			}
			else
			{
				// Offline or failed requests are handed to CommonUtil.setNetworkMethod with this
				// activity.
				CommonUtil.setNetworkMethod(DoScore.this);
			}
		}
    	
    }
	class DoScoreSubmit extends AsyncTask <String, String, String>{
        boolean Net = true;
		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
		    // formhash is the intent value unless GetHidden has already replaced it with the
		    // server's value.
		    params.add(new BasicNameValuePair("formhash", formhash));		    
		    params.add(new BasicNameValuePair("tid", tid));
		    params.add(new BasicNameValuePair("movierating", score));
		    params.add(new BasicNameValuePair("threadmovieratingsubmit", "1"));
		    String url = CommonUtil.SERVER_IP + "forum.php?mod=threadmovieratingcp&tid=" + tid +"&androidflag=1";
		    JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null) {
				Net = false;
			} else {
				try {			
					JSONObject jo = json.getJSONObject("data");
					result = jo.getString("result");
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
				// A "1" toasts success only on the score-only path; other codes get their own
				// toasts, and any unlisted value shows nothing.
				if (isScore && result.equals("1")) {
					// These shared MyApplication fields carry the seen flag and new score to other
					// screens.
					MyApplication.clickIsseen = "1";
					MyApplication.clickScore = score + "";
			        Toast.makeText(DoScore.this, "评分成功", Toast.LENGTH_SHORT).show();
			        isScore = false;
				}
				else if (result.equals("-1")) {
					Toast.makeText(DoScore.this, "当前用户未登录", Toast.LENGTH_SHORT).show();
				}
				else if (result.equals("-2")) {
					Toast.makeText(DoScore.this, "用户提交评分范围错误", Toast.LENGTH_SHORT).show();
				}
				else if (result.equals("-3")) {
					Toast.makeText(DoScore.this, "电影主题ID对应的数据为空", Toast.LENGTH_SHORT).show();
				}
				else if (result.equals("-9")) {
					Toast.makeText(DoScore.this, "评分参数错误", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				CommonUtil.setNetworkMethod(DoScore.this);
			}
		}
	}
	
	class GetHidden extends AsyncTask <String, String, String>{
		boolean Net = true;
		
		@Override
		protected String doInBackground(String... arg0) {
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    // reppost carries the pid found by GetPid, so this request depends on GetPid having
		    // stored pid and fid.
		    String url = CommonUtil.SERVER_IP + "forum.php?mod=post&action=reply&fid=" + fid + "&tid=" + tid + "&reppost=" + pid + "&androidflag=1";
		    JSONObject json = jp.makeHttpRequest(url, "GET", params);

			/** 检查服务器是否返回数据 **/
			if (json == null) {
				Net = false;
			} 
			else {
				try {			
			  	JSONObject jo = json.getJSONObject("data");
			    // Replaces the formhash passed in the intent with the one the reply form returned.
			    // A missing key stops parsing at that field and leaves the later fields unchanged.
			    formhash = jo.getString("formhash");
			    posttime = jo.getString("posttime");
			    noticeauthor = jo.getString("noticeauthor");
			    noticetrimstr = jo.getString("noticetrimstr");
			    noticeauthormsg = jo.getString("noticeauthormsg");
			    reppid = jo.getString("reppid");
			    reppost = jo.getString("reppost");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

	}
    class DoComment extends AsyncTask <String, String, String>{
        boolean Net = true;
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
		    params.add(new BasicNameValuePair("formhash", formhash));
		    params.add(new BasicNameValuePair("posttime", posttime));
		    params.add(new BasicNameValuePair("noticeauthor", noticeauthor));
		    params.add(new BasicNameValuePair("noticetrimstr", noticetrimstr));
		    params.add(new BasicNameValuePair("noticeauthormsg", noticeauthormsg));
		    params.add(new BasicNameValuePair("reppid", reppid));
		    params.add(new BasicNameValuePair("reppost", reppost));
		    params.add(new BasicNameValuePair("fid", fid));
		    params.add(new BasicNameValuePair("tid", tid));
		    // The reply text is read from the edit box when this task runs in the background.
		    params.add(new BasicNameValuePair("message", do_score_edit.getText().toString()));
		    // movieseen=1 marks the reply on the server side; the result in success is returned
		    // but onPostExecute does not use it.
		    String url = CommonUtil.SERVER_IP + "forum.php?mod=post&action=reply&fid=" + fid +"&tid=" + tid + "&replysubmit=yes&androidflag=1&movieseen=1";
		    JSONObject json = jp.makeHttpRequest(url, "POST", params);
			String resultMes = "";
			if (json == null) {
				Net = false;
			}
			else {
				try {
					JSONObject json1 = json.getJSONObject("data");	
					resultMes =  json1.get("success").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return resultMes;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
		}

	}

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Uses the same exit animation as the back button, so both ways of leaving slide the
    	// screen down.
    	overridePendingTransition(R.anim.alpha_have_have, R.anim.center_to_bottom);
    }
}
