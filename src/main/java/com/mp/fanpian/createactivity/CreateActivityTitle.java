/*
 * Edits the viewing title shared through the static CreateActivity.viewingTitle: the field
 * prefills the text box, and only the submit button writes it back before closing. Back, whether
 * the toolbar icon or the system key, closes the screen with the reverse slide and leaves the
 * shared value untouched.
 */
package com.mp.fanpian.createactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;

public class CreateActivityTitle extends Activity{

	private ImageView cat_back;
	private TextView cat_submit;
	private EditText cat_edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.create_activity_title);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);

		initAttr();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	private void initAttr() {
		cat_back=(ImageView) findViewById(R.id.cat_back);
		cat_submit=(TextView) findViewById(R.id.cat_submit);
		cat_edit=(EditText) findViewById(R.id.cat_edit);
		
		cat_edit.setText(CreateActivity.viewingTitle);
		// Puts the cursor after the prefilled text so typing appends to it.
		cat_edit.setSelection(cat_edit.getText().toString().length());
		
		cat_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				CreateActivityTitle.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		cat_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty string is refused; the text is not trimmed, so a title of
				// spaces alone passes and is saved.
				if (cat_edit.getText().toString().equals("")) {
					Toast.makeText(CreateActivityTitle.this, "观影主题不能为空哦", Toast.LENGTH_SHORT).show();
				}else{
					CreateActivity.viewingTitle=cat_edit.getText().toString();
					finish();
					// Called after finish() so the exit uses the reverse of the slide set in
					// onCreate.
					CreateActivityTitle.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
				}
			}
		});
	}
}
