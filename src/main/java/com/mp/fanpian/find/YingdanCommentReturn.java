/*
 * An Activity screen for writing a reply to one comment in a collection's comment thread. initAttr
 * reads from the intent extras the thread ids, the replied-to user's uid, name and message, and
 * the current user's uid and name. It then shows the replied-to user's avatar and original message
 * and wires the listeners. Submitting non-blank text runs DoReturnComment, which posts the reply.
 * On result "1" it builds a JSON record of the new reply, returns it in the "jb" extra with result
 * code 566 and closes. Tapping the background, or hiding the soft keyboard after it has appeared,
 * also closes the screen.
 */
package com.mp.fanpian.find;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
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

/**
 * 回复影单评论的界面
 * */

public class YingdanCommentReturn extends Activity {

	// common
	private CommonUtil commonUtil = new CommonUtil(this);
	private JSONParser jp;

	// attr
	private String formhash = "";
	/**
	 * cid is the comment being replied to and is sent as rcid; ctid is the thread it belongs to.
	 */
	private String cid = "";
	private String ctid = "";
	/**
	 * ruid, rusername and rmessage describe the replied-to comment; uid and username describe the
	 * current user and are copied into the result record.
	 */
	private String ruid = "";
	private String rusername = "";
	private String rmessage = "";
	private String uid = "";
	private String username = "";
	/**
	 * Stays true until the keyboard is first detected, so the layout pass before the keyboard
	 * opens does not close the screen.
	 */
	private boolean InputState = true;

	// view
	private ImageView ycr_photo;
	private TextView ycr_submit, ycr_old_message;
	private EditText ycr_edit;
	private RelativeLayout ycr_pro, ycr_layout;
	private EasyProgress ycr_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.yingdan_comment_return);
		overridePendingTransition(R.anim.anim_detail_main_open,
				R.anim.alpha_have_have);
		jp = new JSONParser(this);
		initAttr();
	}

	private void initAttr() {
		Intent intent = getIntent();
		if (intent != null) {
			formhash = intent.getStringExtra("formhash");
			cid = intent.getStringExtra("cid");
			ctid = intent.getStringExtra("ctid");
			ruid = intent.getStringExtra("ruid");
			rusername = intent.getStringExtra("rusername");
			rmessage = intent.getStringExtra("rmessage");
			uid = intent.getStringExtra("uid");
			username = intent.getStringExtra("username");
		}

		ycr_layout = (RelativeLayout) findViewById(R.id.ycr_layout);
		ycr_edit = (EditText) findViewById(R.id.ycr_edit);
		ycr_submit = (TextView) findViewById(R.id.ycr_submit);
		ycr_photo = (ImageView) findViewById(R.id.ycr_photo);
		ycr_old_message = (TextView) findViewById(R.id.ycr_old_message);
		ycr_pro = (RelativeLayout) findViewById(R.id.ycr_pro);
		ycr_progress = (EasyProgress) findViewById(R.id.ycr_progress);

		// 加载头像
		ycr_photo.setImageResource(R.drawable.noavatar_small);
		// The placeholder is set first, so a recycled or failed load still shows a default avatar
		// while the middle-size avatar of ruid loads.
		ImageLoader.getInstance().loadImage(
				commonUtil.getImageUrl(ruid, "middle"), ycr_photo, true);
		ycr_old_message.setText(rmessage);
		ycr_edit.setHint("回复 " + rusername);
		ycr_edit.setHintTextColor(Color.parseColor("#cccccc"));

		ycr_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The text is trimmed, so input made only of whitespace is refused with a toast.
				if (ycr_edit.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入内容后进行回复",
							Toast.LENGTH_SHORT).show();
				} else {
					new DoReturnComment().execute();
				}
			}

		});

		ycr_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

		ycr_layout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// A large gap between the root view and the layout means the keyboard is
						// taking space. For example, with a root of 1920 and a layout of 1100 the
						// gap is 820, which is over 100, so the keyboard counts as open. When the
						// gap later drops to 100 or less, the keyboard has closed and the screen
						// finishes.
						int heightDiff = ycr_layout.getRootView().getHeight()
								- ycr_layout.getHeight();
						if (heightDiff > 100) { // 大小超过100时，一般为显示虚拟键盘事件
							InputState = false;
						} else {
							if (!InputState) {
								finish();
							}
						}
					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress indicator if a request is still showing it when the screen is
		// destroyed.
		if (ycr_progress != null) {
			if (ycr_progress.getVisibility() == View.VISIBLE) {
				ycr_progress.setVisibility(View.GONE);
			}
		}
	}

	class DoReturnComment extends AsyncTask<String, String, String> {

		/**
		 * The id the server assigns to the new reply, placed into the result record.
		 */
		private String returnCid = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ycr_pro.setVisibility(View.VISIBLE);
			ycr_progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("ctid", ctid));
			params.add(new BasicNameValuePair("rcid", cid));
			params.add(new BasicNameValuePair("message", ycr_edit.getText()
					.toString()));

			// ctid and rcid travel both in the query string and in the POST body.
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=comment&op=add&ctid="
					+ ctid + "&rcid=" + cid + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			String result = "";
			// No response leaves result as "", which onPostExecute reports as a failure.
			if (json == null) {
				return result;
			}
			try {
				JSONObject data = json.getJSONObject("data");
				result = data.getString("result");
				// Result is assigned first, so a response with result "1" but no cid still counts
				// as success, with returnCid left as "".
				returnCid = data.getString("cid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			ycr_pro.setVisibility(View.GONE);
			ycr_progress.setVisibility(View.GONE);
			// Comparing from the literal also handles a null result.
			if (!"1".equals(result)) {
				Toast.makeText(YingdanCommentReturn.this, "回复失败",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The record is built on the device: dateline is the fixed label "1秒前", the like
			// counters are "0", and both mcid and rcid hold the replied-to comment's cid.
			JSONObject jb = new JSONObject();
			try {
				jb.put("cid", returnCid);
				jb.put("ctid", ctid);
				jb.put("authorid", uid);
				jb.put("name", "");
				jb.put("author", username);
				jb.put("message", ycr_edit.getText().toString());
				jb.put("dateline", "1秒前");
				jb.put("isliked", "0");
				jb.put("liketimes", "0");
				jb.put("mcid", cid);
				jb.put("rcid", cid);
				jb.put("ruid", ruid);
				jb.put("rusername", rusername);
				jb.put("rmessage", rmessage);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent();
			intent.putExtra("jb", jb.toString());
			// The record travels as a JSON string under "jb" with result code 566, and the screen
			// then closes.
			setResult(566, intent);

			Toast.makeText(YingdanCommentReturn.this, "回复成功", Toast.LENGTH_SHORT)
					.show();
			finish();
		}

	}

}
