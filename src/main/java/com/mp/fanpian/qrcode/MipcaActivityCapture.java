package com.mp.fanpian.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.ToastUtil;

/**
 * The ticket scanner, started for a result by ValidateTicket. The camera is a device, so its part
 * here is a plain stand-in: the viewfinder area shows where the code would be aimed, and the code
 * that the camera would decode is typed into the field below it. Confirm returns RESULT_OK with
 * the code as the extra "result"; back returns RESULT_CANCELED.
 */
public class MipcaActivityCapture extends Activity {

	private TextView capture_back, capture_submit;
	private EditText capture_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		capture_back = (TextView) findViewById(R.id.quit);
		capture_submit = (TextView) findViewById(R.id.return_scan_result);
		capture_edit = (EditText) findViewById(R.id.scan_text);
		capture_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		capture_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = capture_edit.getText().toString().trim();
				if (code.equals("")) {
					ToastUtil.show(MipcaActivityCapture.this, "请输入验证码");
					return;
				}
				Intent resultIntent = new Intent();
				resultIntent.putExtra("result", code);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
	}
}
