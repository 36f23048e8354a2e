/*
 * Edits the space's price as a digit-only string and writes it to the static CreateSpace.price
 * field on submit. The field is prefilled from that value, and volidate with isNumeric gates the
 * write; back leaves the value untouched.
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
 * 创建空间 修改价格
 */
public class CreateSpacePrice extends Activity {

    private ImageView cs_price_back;
    private EditText cs_price_edit;
    private TextView cs_price_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.getNight(this);
        setContentView(R.layout.create_space_price);
        overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
        
        initAttr();
    }
    
    private void initAttr() {
        cs_price_back=(ImageView) findViewById(R.id.cs_price_back);
        cs_price_submit=(TextView) findViewById(R.id.cs_price_submit);
        cs_price_edit=(EditText) findViewById(R.id.cs_price_edit);
        
        cs_price_edit.setText(CreateSpace.price);
        // Puts the cursor after the prefilled text so typing appends.
        cs_price_edit.setSelection(cs_price_edit.getText().toString().length());
        
        cs_price_back.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
            }
        });
        
        cs_price_submit.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(volidate()){
                    // Stores the text as typed, so "007" stays "007" rather than becoming a
                    // number.
                    CreateSpace.price=cs_price_edit.getText().toString();
                    finish();
                    overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
                }
            }
        });
    }
    
    /**
     * Returns true only for non-blank digit text; each failure shows its own toast and keeps the
     * screen open. Zero is accepted here, e.g. "0" passes.
     */
    private boolean volidate(){
        boolean flag=false;
        
        String price=cs_price_edit.getText().toString().trim();
        
        if(price.equals("")){
            Toast.makeText(this, "请填写价格后进行提交", Toast.LENGTH_SHORT).show();
        }else if (!isNumeric(cs_price_edit.getText().toString())){
            Toast.makeText(CreateSpacePrice.this, "请填写数字", Toast.LENGTH_SHORT).show();
        } else{
            flag=true;
        }
        
        return flag;
    }
    
    /**
     * matches() needs the whole string to fit, so "12" passes while "12.5" or "-3" fail; the empty
     * string also fits, which is why volidate checks blank first.
     */
    private boolean isNumeric(String str){ 
        Pattern pattern = Pattern.compile("[0-9]*"); 
        return pattern.matcher(str).matches();    
    }
    
    @Override  
    public void onBackPressed() {  
        super.onBackPressed();  
        // Adds the reverse slide after the default finish.
        overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right); 
    } 
    
}
