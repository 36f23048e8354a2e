/*
 * Edits the viewer capacity as a digit-only count and writes it to the static
 * CreateSpace.rongliang field. Submit runs volidate, which checks for blank, non-digit and
 * all-zero input in that order and shows the first failing message. Only a passing value is stored
 * and the screen closed. The back key and the back icon close without storing.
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

import java.util.regex.Pattern;

/**
 * 创建空间 修改容量
 */
public class CreateSpaceRongLiang extends Activity {

    private ImageView cs_rongliang_back;
    private EditText cs_rongliang_edit;
    private TextView cs_rongliang_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.getNight(this);
        setContentView(R.layout.create_space_rongliang);
        overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
        
        initAttr();
    }
    
    private void initAttr() {
        cs_rongliang_back=(ImageView) findViewById(R.id.cs_rongliang_back);
        cs_rongliang_submit=(TextView) findViewById(R.id.cs_rongliang_submit);
        cs_rongliang_edit=(EditText) findViewById(R.id.cs_rongliang_edit);
        
        // Prefills from CreateSpace.rongliang and moves the cursor to the end.
        cs_rongliang_edit.setText(CreateSpace.rongliang);
        cs_rongliang_edit.setSelection(cs_rongliang_edit.getText().toString().length());
        
        cs_rongliang_back.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
            }
        });
        
        cs_rongliang_submit.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // volidate shows its own toast on failure, so nothing else is needed here.
                if(volidate()){
                    // The untrimmed text is written; volidate has already rejected anything
                    // holding characters other than digits.
                    CreateSpace.rongliang=cs_rongliang_edit.getText().toString();
                    finish();
                    overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
                }
            }
        });
    }
    
    /**
     * Accepts non-empty, digit-only text whose value is not zero. "000" is all zeros and is
     * rejected. "010" passes and is stored as typed, leading zero included.
     */
    private boolean volidate(){
        boolean flag=false;
        
        String rongliang=cs_rongliang_edit.getText().toString().trim();
        
        // Blank after trimming, such as "   ", gives the empty-input message instead of the
        // non-digit one.
        if(rongliang.equals("")){
            Toast.makeText(CreateSpaceRongLiang.this, "请填写人数后进行提交", Toast.LENGTH_SHORT).show();
        }else if (!isNumeric(cs_rongliang_edit.getText().toString())){
            Toast.makeText(CreateSpaceRongLiang.this, "请填写数字", Toast.LENGTH_SHORT).show();
        }else if (cs_rongliang_edit.getText().toString().matches("0+")){
            Toast.makeText(CreateSpaceRongLiang.this, "请填写大于0的观影人数", Toast.LENGTH_SHORT).show();
        }else{
            flag=true;
        }
        
        return flag;
    }
    
    /**
     * Same whole-string digit test as the price screen: "25" fits, "2 5" does not.
     */
    private boolean isNumeric(String str){ 
        Pattern pattern = Pattern.compile("[0-9]*"); 
        return pattern.matcher(str).matches();    
    }
    
    @Override  
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the exit slide that mirrors the one from onCreate.
        overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right); 
    } 
    
}
