/*
 * Lets the user write a reply to one salon comment and sends it in two requests. The thread ids
 * and the comment being answered come from the launching Intent; the screen shows that comment's
 * text, its author's avatar and a hint naming them. Submit runs GetHidden1, which GETs the reply
 * form and stores its hidden values in this activity's fields. On success it then runs DoSubmit1,
 * which POSTs them with the typed text. When the server accepts, the activity finishes with result
 * code 18 and the new comment as JSON text under "jb". Tapping the background, or closing the
 * keyboard after it has opened, just closes the screen.
 */
package com.mp.fanpian.salon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SalonCommentReturn extends Activity
{
	private CommonUtil commonUtil=new CommonUtil(this);
	private RelativeLayout ycr_layout;

	private String tid="";
	private String fid="";
	private String rpid="";
	private String ruid="";
	private String rusername="";
	private String rmessage="";
	private String uid="";
	private String username="";

	private EditText ycr_edit;
	private TextView ycr_submit;
	private ImageView ycr_photo;
	private TextView ycr_old_message;
	private RelativeLayout ycr_pro;
    private EasyProgress ycr_progress;
    /**
     * Stays true until the keyboard has been seen open, so the first layout pass, with the
     * keyboard still closed, does not end the activity.
     */
    private boolean InputState=true;
    
    private JSONParser jp;
    /**
     * These form values are filled by GetHidden1 and sent by DoSubmit1, so GetHidden1 must finish
     * before DoSubmit1 runs.
     */
    private String formhash="";
	private String posttime="";
	private String noticeauthor="";
	private String noticetrimstr="";
	private String noticeauthormsg="";
	private String reppid="";
	private String reppost="";
	/**
	 * Shown by GetHidden1 and dismissed either by GetHidden1 on failure or by DoSubmit1, so it
	 * spans both requests.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.yingdan_comment_return);
		overridePendingTransition(R.anim.anim_detail_main_open, R.anim.alpha_have_have);
		jp=new JSONParser(this);
		initAttr();
	}

	@SuppressWarnings("deprecation")
	private void initAttr()
	{
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		fid = intent.getStringExtra("fid");
		rpid = intent.getStringExtra("rpid");
		ruid = intent.getStringExtra("ruid");
		rusername = intent.getStringExtra("rusername");
		rmessage = intent.getStringExtra("rmessage");
		uid = intent.getStringExtra("uid");
		username = intent.getStringExtra("username");
			
		ycr_layout=(RelativeLayout) findViewById(R.id.ycr_layout);
		ycr_edit=(EditText) findViewById(R.id.ycr_edit);
		ycr_submit=(TextView) findViewById(R.id.ycr_submit);
		ycr_photo=(ImageView) findViewById(R.id.ycr_photo);
		ycr_old_message=(TextView) findViewById(R.id.ycr_old_message);
		ycr_pro=(RelativeLayout) findViewById(R.id.ycr_pro);
		ycr_progress=(EasyProgress) findViewById(R.id.ycr_progress);
		
		ycr_progress.setVisibility(View.GONE);
		
		// The placeholder avatar shows until ImageLoader puts the answered user's picture over it.
		ycr_photo.setImageResource(R.drawable.noavatar_small);
		ImageLoader.getInstance().loadImage(commonUtil.getImageUrl(ruid, "middle"), ycr_photo, true);
		
		ycr_old_message.setText(rmessage);
		
		ycr_edit.setHint("回复 "+rusername);
		ycr_edit.setHintTextColor(Color.parseColor("#cccccc"));
			
		ycr_submit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Text made only of spaces counts as empty; the text actually sent is not trimmed.
				if (ycr_edit.getText().toString().trim().equals(""))
				{
					Toast.makeText(getApplicationContext(), "请输入内容后进行回复", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Without a network the tap does nothing.
					if (commonUtil.isNetworkAvailable())
					{
						new GetHidden1().execute();
					}
				}
			}
		});

		
		ycr_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		// close the screen once the soft keyboard has been shown and hidden again
		ycr_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The root is taller than the layout by the keyboard's height while it is open.
				// For example, root 1920 and layout 1100 give 820, above 100, so the keyboard
				// counts as open; a later layout of 1850 gives 70, and the screen finishes.
				int heightDiff = ycr_layout.getRootView().getHeight() - ycr_layout.getHeight();
				if (heightDiff > 100)
				{
					InputState = false;
				}
				else
				{
					if (!InputState)
					{
						finish();
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (ycr_progress!=null)
		{
			if (ycr_progress.getVisibility()==View.VISIBLE)
			{
				ycr_progress.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Fetches the reply form for this thread and comment so that the submit can send its hidden
	 * fields.
	 */
	class GetHidden1 extends AsyncTask<String, String, String>
	{
		boolean Net=true;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd=new ProgressDialog(SalonCommentReturn.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("评论中...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... arg0)
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			String url = CommonUtil.SERVER_IP + "forum.php?mod=post&action=reply&fid="+fid+"&tid="+tid+"&reppost="+rpid+"&androidflag=1";
			
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			
			if (json==null)
			{
				Net=false;
			}
			else
			{
				// If "data" or any key is missing, the remaining fields keep their earlier values,
				// and Net stays true, so the submit still goes ahead with them.
				try
				{
					JSONObject _json=json.getJSONObject("data");
					formhash=_json.getString("formhash");
					posttime=_json.getString("posttime");
					noticeauthor=_json.getString("noticeauthor");
					noticetrimstr=_json.getString("noticetrimstr");
					noticeauthormsg=_json.getString("noticeauthormsg");
					reppid=_json.getString("reppid");
					reppost=_json.getString("reppost");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// The progress dialog is left open here, because DoSubmit1 dismisses it.
			if (Net)
			{
				new DoSubmit1().execute();
			}
			else
			{
				pd.dismiss();
				CommonUtil.setNetworkMethod(SalonCommentReturn.this);
			}
		}
	}
	
	/**
	 * Sends the reply. returnPid keeps the new post's pid from the server so the local copy can
	 * carry it.
	 */
	class DoSubmit1 extends AsyncTask<String, String, String>
	{
		boolean Net = true;
		private String returnPid="";

		@Override
		protected String doInBackground(String... arg0)
		{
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
			params.add(new BasicNameValuePair("message", ycr_edit.getText().toString()));
			params.add(new BasicNameValuePair("rpid", rpid));
			params.add(new BasicNameValuePair("ruid", ruid));
			params.add(new BasicNameValuePair("rusername", rusername));
			
			String url = CommonUtil.SERVER_IP + "forum.php?mod=post&action=reply&fid="+fid+"&tid="+tid+"&replysubmit=yes&androidflag=1";
			
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			String result = null;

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
					// This is read after "success", so a reply without "pid" still gives result
					// "1" and leaves returnPid as "".
					returnPid=_json.getString("pid");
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

			// Dismissed before any branch, so the dialog closes on success, failure and no network
			// alike.
			pd.dismiss();
			
			if (Net)
			{
				if (result.equals("1"))
				{
					// Builds the new comment in the same field layout as a loaded comment, with
					// zero likes, zero comments and a fixed relative time, so the caller can show
					// it without reloading.
					JSONObject jb=new JSONObject();
					try
					{
						jb.put("message", ycr_edit.getText().toString());
						jb.put("author", username);
						jb.put("dateline", "1秒前");
						jb.put("authorid", uid);
						jb.put("authorphoto", commonUtil.getImageUrl(uid, "middle"));
						jb.put("pid", returnPid);
						jb.put("tid", tid);
						jb.put("fid", fid);
						jb.put("isliked", "0");
						jb.put("liketimes", "0");
						jb.put("rpid", rpid);
						jb.put("ruid", ruid);
						jb.put("rusername", rusername);
						jb.put("rmessage", rmessage);
						jb.put("commentcount", "0");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					Intent intent = new Intent();
					intent.putExtra("jb", jb.toString());
					// The caller receives result code 18 together with this JSON text.
					setResult(18, intent);
					
					finish();
				}
				else
				{
					// On a rejected reply the screen stays open with the typed text, so the user
					// can try again.
					Toast.makeText(SalonCommentReturn.this, "评论失败", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				// On no network, CommonUtil.setNetworkMethod takes over; the screen stays open.
				CommonUtil.setNetworkMethod(SalonCommentReturn.this);
			}
		}
	}
	
	
}
