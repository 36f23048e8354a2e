/*
 * Edits the activity introduction, which is kept in the static CreateActivity.detailmessage. The
 * screen loads that value into the input and shows a live character count in the title. It writes
 * the text back only when the save button passes the empty and 200-character checks; the back icon
 * and back key close without saving.
 */
package com.mp.fanpian.createactivity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;

public class CreateActivityContent extends Activity {
	/** 返回按钮 **/
	private ImageView cat_back;
	/** 标题 **/
	private TextView cat_title;
	/** 保存按钮 **/
	private TextView cat_submit;
	/** 输入框 **/
	private EditText cat_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置日夜间模式背景
		CommonUtil.getNight(this);
		setContentView(R.layout.create_activity_title);
		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		initAttr();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	private void initAttr() {
		cat_back = (ImageView) findViewById(R.id.cat_back);
		cat_submit = (TextView) findViewById(R.id.cat_submit);
		cat_edit = (EditText) findViewById(R.id.cat_edit);
		cat_title = (TextView) findViewById(R.id.cat_title);
		cat_title.setText("发布简介");
		cat_edit.setHint("活动简介 （200字以内）");
		// Prefills from the shared static so reopening the screen continues the previous text, and
		// the next line then puts the cursor after its last character.
		cat_edit.setText(CreateActivity.detailmessage);
		cat_edit.setSelection(cat_edit.getText().toString().length());
		cat_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The title shows how many characters have been typed, not the limit: typing 12
				// characters gives "发布简介 (12)", and clearing the input restores the plain title.
				if (cat_edit.getText().toString().length() == 0) {
					cat_title.setText("发布简介");
				} else {
					cat_title.setText("发布简介 ("
							+ cat_edit.getText().toString().length() + ")");
				}
			}
		});
		cat_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
		cat_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Whitespace-only text counts as empty here, but the 200 check below uses the
				// untrimmed length, so leading and trailing spaces count toward the limit.
				if (cat_edit.getText().toString().trim().equals("")) {
					Toast.makeText(CreateActivityContent.this, "活动简介不能为空哦",
							Toast.LENGTH_SHORT).show();
				} else if (cat_edit.getText().toString().length() > 200) {
					Toast.makeText(CreateActivityContent.this, "活动简介不能超过200个字符哦",Toast.LENGTH_SHORT)
							.show();
				} else {
					// Only this path writes back to CreateActivity.detailmessage; leaving by any
					// other route leaves the shared value as it was.
					CreateActivity.detailmessage = cat_edit.getText().toString();
					finish();
					overridePendingTransition(R.anim.left_to_center,
							R.anim.center_to_right);
				}
			}
		});
	}
}
