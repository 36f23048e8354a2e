/*
 * Edits the contact number kept in the static CreateActivity.phone. The input is centred while it
 * has text and left-aligned when empty. On save, numbers starting with 0 are checked for length
 * and allowed characters, numbers starting with 1 go through isMobileNO, and any other first
 * character is rejected. Only a number that passes is written back before the screen closes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;

import java.util.regex.Pattern;

public class CreateActivityPhone extends Activity {
	/** 返回按钮 **/
	private ImageView cs_phone_back;
	/** 联系方式 **/
	private EditText cs_phone_edit;
	/** 保存按钮 **/
	private TextView cs_phone_submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置日夜间模式背景
		CommonUtil.getNight(this);
		setContentView(R.layout.create_space_phone);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		initAttr();
	}
	
	private void initAttr(){
		cs_phone_back=(ImageView)findViewById(R.id.cs_phone_back);
		cs_phone_submit=(TextView)findViewById(R.id.cs_phone_submit);
		cs_phone_edit=(EditText)findViewById(R.id.cs_phone_edit);
		cs_phone_edit.setText(CreateActivity.phone);
		// Centres a prefilled number to match the alignment the text watcher applies while typing.
		// This reads CreateActivity.phone and expects it to be non-null.
		if(!CreateActivity.phone.equals("")){
			cs_phone_edit.setGravity(Gravity.CENTER);
		}
		cs_phone_edit.setSelection(cs_phone_edit.getText().toString().length());
		cs_phone_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
				// Alignment follows whether there is text, so deleting the last digit moves the
				// cursor back to the left.
				if(cs_phone_edit.getText().toString().equals("")){
					cs_phone_edit.setGravity(Gravity.LEFT);
				}else{
					cs_phone_edit.setGravity(Gravity.CENTER);
				}
			}
		});
		cs_phone_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		cs_phone_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This compares without trimming, so a string of spaces reaches the
				// first-character test and is rejected in the final else branch.
				if(cs_phone_edit.getText().toString().equals("")){
					Toast.makeText(CreateActivityPhone.this, "号码不得为空", Toast.LENGTH_SHORT).show();
				}else{
					// 以0开头按固定电话处理，以1开头按手机号校验
					if(cs_phone_edit.getText().toString().charAt(0)=='0'){
						// Landline numbers starting with 0 are accepted at 11 or 12 characters of
						// digits and hyphens, e.g. "01012345678" or "010-65000101".
						if(cs_phone_edit.getText().toString().length()<=12&&cs_phone_edit.getText().toString().length()>=11&&cs_phone_edit.getText().toString().matches("[0-9-]*")){
							CreateActivity.phone=cs_phone_edit.getText().toString();
							finish();
							overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
						}else{
							Toast.makeText(CreateActivityPhone.this, "请填写正确的联系方式", Toast.LENGTH_SHORT).show();
						}
					}else if(cs_phone_edit.getText().toString().charAt(0)=='1'){
						// isMobileNO shows its own error toast, so a failing number starting with
						// 1 needs no message here.
						if(isMobileNO()){
							CreateActivity.phone=cs_phone_edit.getText().toString();
							finish();
							overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
						}
					}else{
						Toast.makeText(CreateActivityPhone.this, "请填写正确的联系方式", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	private boolean isMobileNO() {
		String mobiles = cs_phone_edit.getText().toString();
		// Requires exactly 11 digits with a leading 1: the 1, one more digit, then nine digits.
		// For example "13912345678" passes, while the 10-digit "1391234567" fails.
		String telRegex = "[1][0123456789]\\d{9}";
		if (mobiles.trim().equals("")) {
			Toast.makeText(CreateActivityPhone.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
			return false;
		} else if (mobiles.matches(telRegex)) {
			return true;
		} else {
			Toast.makeText(CreateActivityPhone.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	private boolean isNumeric(String str) { 
		Pattern pattern = Pattern.compile("[0-9]*"); 
		return pattern.matcher(str).matches();    
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	
}
