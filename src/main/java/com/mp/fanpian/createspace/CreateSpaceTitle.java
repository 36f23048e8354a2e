/*
 * Lets the user edit a title held in the static field CreateSpace.title. The edit box is filled
 * from that field on start, and a non-blank entry is written back to it on submit. The back arrow,
 * the system back button and a successful submit all close the screen with the same slide-out
 * animation.
 */
package com.mp.fanpian.createspace;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;

public class CreateSpaceTitle extends Activity {
	
	private ImageView cs_title_back;
	private TextView cs_title_submit;
	private EditText cs_title_edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.create_space_title);
		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		initAttr();
	}

	private void initAttr() {
		cs_title_back = (ImageView) findViewById(R.id.cs_title_back);
		cs_title_submit = (TextView)findViewById(R.id.cs_title_submit);
		cs_title_edit = (EditText)findViewById(R.id.cs_title_edit);
		cs_title_edit.setText(CreateSpace.title);
		// Puts the cursor after the last character of the loaded title, for example at index 5 for
		// a five-character title.
		cs_title_edit.setSelection(cs_title_edit.getText().toString().length());
		cs_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CreateSpaceTitle.this.finish();
				CreateSpaceTitle.this.overridePendingTransition(
						R.anim.left_to_center, 
						R.anim.center_to_right);
			}
		});
		cs_title_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input, such as three spaces, counts as empty and keeps the
				// screen open. Otherwise the untrimmed text is what gets stored.
				if(cs_title_edit.getText().toString().trim().equals("")) {
					Toast.makeText(CreateSpaceTitle.this, "请填写名称内容后进行提交", Toast.LENGTH_SHORT).show();
					return;
				}
				CreateSpace.title = cs_title_edit.getText().toString();
				CreateSpaceTitle.this.finish();
				CreateSpaceTitle.this.overridePendingTransition(
						R.anim.left_to_center, 
						R.anim.center_to_right);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The super call finishes the activity, so this transition replaces its default exit
		// animation.
		super.onBackPressed();
		overridePendingTransition(
				R.anim.left_to_center, 
				R.anim.center_to_right);
	}
	
}
