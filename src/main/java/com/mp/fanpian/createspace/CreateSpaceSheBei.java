/*
 * Edits a free-text description of the viewing equipment and writes it to the static
 * CreateSpace.shebei field. It reuses the title editing layout, replaces its heading and hint in
 * initAttr, and accepts any text that is not blank after trimming.
 */
package com.mp.fanpian.createspace;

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

/**
 * 创建空间 -- > 观影设备
 */
public class CreateSpaceSheBei extends Activity {

    private ImageView cs_title_back;
    private EditText cs_title_edit;
    private TextView cs_title_submit;
    private TextView cs_title_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.getNight(this);
        setContentView(R.layout.create_space_title);
        overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);

        initAttr();
    }

    private void initAttr() {
        cs_title_back = (ImageView) findViewById(R.id.cs_title_back);
        cs_title_submit = (TextView) findViewById(R.id.cs_title_submit);
        cs_title_title = (TextView) findViewById(R.id.cs_title_title);
        // The shared layout's heading and hint are replaced here to fit the equipment field.
        cs_title_title.setText("观影设备");

        cs_title_edit = (EditText) findViewById(R.id.cs_title_edit);
        cs_title_edit.setHint("简单介绍下您的观影设备");
        
        // Prefilled from the stored value, with the cursor at its end.
        cs_title_edit.setText(CreateSpace.shebei);
        cs_title_edit.setSelection(cs_title_edit.getText().toString().length());
        
        cs_title_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves CreateSpace.shebei unchanged.
                finish();
                overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
            }
        });

        cs_title_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input such as "  " is refused with a toast.
                if (cs_title_edit.getText().toString().trim().equals("")) {
                    Toast.makeText(CreateSpaceSheBei.this, "请填写设备后进行提交", Toast.LENGTH_SHORT).show();
                } else {
                    // Stores the untrimmed text, so leading or trailing spaces are kept.
                    CreateSpace.shebei=cs_title_edit.getText().toString();
                    finish();
                    overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
                }
            }
        });
    }
    
    @Override  
    public void onBackPressed() {  
        super.onBackPressed();  
        // Back discards edits like the back icon does and plays the matching exit slide.
        overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right); 
    } 

}
