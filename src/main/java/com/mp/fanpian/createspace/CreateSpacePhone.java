/*
 * Edits the contact number kept in the static CreateSpace.phone: the box is prefilled from it,
 * centered while it holds text and left-aligned when empty. Submit chooses a rule by the first
 * character, and writes the number back and closes only if that rule passes; an empty box or any
 * other first character gets a toast. Back leaves the stored number as it was.
 */
package com.mp.fanpian.createspace;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;

import java.util.regex.Pattern;

public class CreateSpacePhone extends Activity{

	private ImageView cs_phone_back;
	private TextView cs_phone_submit;
	private EditText cs_phone_edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.create_space_phone);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);

		initAttr();
	}

	private void initAttr() {
		cs_phone_back=(ImageView) findViewById(R.id.cs_phone_back);
		cs_phone_submit=(TextView) findViewById(R.id.cs_phone_submit);
		cs_phone_edit=(EditText) findViewById(R.id.cs_phone_edit);
		
		cs_phone_edit.setText(CreateSpace.phone);
		// The watcher below runs only on later edits, so the prefilled case needs its gravity set
		// here.
		if (!CreateSpace.phone.equals("")) {
			cs_phone_edit.setGravity(Gravity.CENTER);
		}
		cs_phone_edit.setSelection(cs_phone_edit.getText().toString().length());
		cs_phone_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (cs_phone_edit.getText().toString().equals("")) {
					cs_phone_edit.setGravity(Gravity.LEFT);
				}else{
					cs_phone_edit.setGravity(Gravity.CENTER);
				}
			}
		});
		
		cs_phone_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				CreateSpacePhone.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		cs_phone_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cs_phone_edit.getText().toString().equals("")) {
					Toast.makeText(CreateSpacePhone.this, "号码不得为空", Toast.LENGTH_SHORT).show();
				} else if (cs_phone_edit.getText().toString().charAt(0) == '0') {
					if (cs_phone_edit.getText().toString().length() > 12 || cs_phone_edit.getText().toString().length() < 11 || !cs_phone_edit.getText().toString().matches("[0-9-]*")) {
						Toast.makeText(CreateSpacePhone.this, "请填写正确的联系方式", Toast.LENGTH_SHORT).show();
					}else{
						CreateSpace.phone=cs_phone_edit.getText().toString();
						finish();
						CreateSpacePhone.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
					}
				} else if (cs_phone_edit.getText().toString().charAt(0) == '1') {
					if (isMobileNO()) {
						CreateSpace.phone=cs_phone_edit.getText().toString();
						finish();
						CreateSpacePhone.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
					}
				} else {
					Toast.makeText(CreateSpacePhone.this, "请填写正确的联系方式", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private boolean isMobileNO() {
		boolean b = false;
		String mobiles = cs_phone_edit.getText().toString();
		// Exactly 11 digits starting with 1: the 1, one more digit, then nine, as in
		// "10000000000".
		String telRegex = "[1][0123456789]\\d{9}";
		// Blank text is refused with a toast; submit calls this only after seeing a leading 1, so
		// this branch does not fire from there.
		if (TextUtils.isEmpty(mobiles.trim()))
			Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
		else {
			if (mobiles.matches(telRegex))
				b = true;
			else
				Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
		}
		return b;
	}
	/**
	 * Matches the empty string and any run of ASCII digits.
	 */
	private boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
}
