/*
 * Edits the per-person fee kept in the static CreateActivity.price. The input is prefilled from
 * that field and is centred when it has text and left-aligned when empty. As the user types, it is
 * trimmed so at most two digits follow a decimal point. Saving rejects only empty input; otherwise
 * the text is written back as typed and the screen closes.
 */
package com.mp.fanpian.createactivity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;

public class CreateActivityPrice extends Activity {
	/** 返回按钮 **/
	private ImageView cap_back;
	/** 保存按钮 **/
	private TextView cap_submit;
	private RelativeLayout cap_layout;
	/** 价格输入框 **/
	private EditText cap_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置日夜间模式背景
		CommonUtil.getNight(this);
		setContentView(R.layout.create_activity_price);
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
		cap_back = (ImageView) findViewById(R.id.cap_back);
		cap_submit = (TextView) findViewById(R.id.cap_submit);
		cap_layout = (RelativeLayout) findViewById(R.id.cap_layout);
		cap_edit = (EditText) findViewById(R.id.cap_edit);
		cap_edit.setHint("填写每人所需费用，单位：元");
		// Shows the last saved fee on reopening, and the alignment chosen just below matches what
		// the text watcher would pick for the same text.
		cap_edit.setText(CreateActivity.price);
		cap_edit.setSelection(cap_edit.getText().toString().length());
		if (cap_edit.getText().toString().equals("")) {
			cap_edit.setGravity(Gravity.LEFT);
		} else {
			cap_edit.setGravity(Gravity.CENTER);
		}

		cap_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});
		cap_edit.addTextChangedListener(new TextWatcher() {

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
				if (cap_edit.getText().toString().equals("")) {
					cap_edit.setGravity(Gravity.LEFT);
				} else {
					cap_edit.setGravity(Gravity.CENTER);
					String temp = cap_edit.getText().toString();
					// 小数点后最多保留两位
					if (temp.indexOf(".") != -1) {
					// Keeps the point and at most two digits after it. For example, "12.345" has
					// its point at index 2, so it is cut to the first 5 characters, "12.34".
					if (temp.length() > temp.indexOf(".") + 3) {
						// Calling setText inside afterTextChanged runs this watcher again, but the
						// second pass finds no more than two decimals and makes no change.
						cap_edit.setText(cap_edit.getText()
								.toString()
								.substring(
										0,
										temp.indexOf(".") + 3));
						// Moves the cursor to the end of the shortened text so typing continues
						// from there.
						cap_edit.setSelection(cap_edit.getText()
								.toString().length());
					}
					}

				}
			}
		});

		cap_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only emptiness is checked; the text is stored as typed and is never parsed as a
				// number.
				if (cap_edit.getText().toString().equals("")) {
					Toast.makeText(CreateActivityPrice.this, "费用填写好才能保存哦",
							Toast.LENGTH_SHORT).show();
				} else {
					CreateActivity.price = cap_edit.getText().toString();
					finish();
					overridePendingTransition(R.anim.left_to_center,
							R.anim.center_to_right);
				}
			}
		});
	}
}
