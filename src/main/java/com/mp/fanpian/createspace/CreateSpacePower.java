/*
 * Shows a two-option choice for the space's usage permission and writes the result back to the
 * static CreateSpace.power field. The choice is held in the tags of the yes and no views: "1"
 * means selected and "0" means not, and both are seeded from CreateSpace.power when the screen
 * opens. The yes and no listeners restyle both views and swap their tags. Submit reads the tags
 * and will not close while neither is "1". The back key and the back icon close without writing,
 * so the stored value changes only on submit.
 */
package com.mp.fanpian.createspace;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;

/**
 * 创建空间 -- 使用权限
 */
public class CreateSpacePower extends Activity {

    private ImageView cs_power_back;
    private TextView cs_power_submit;
    /**
     * Its tag is "1" when yes is chosen; submit reads only this tag to pick the stored value.
     */
    private TextView cs_power_yes;
    private TextView cs_power_no;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.getNight(this);
        setContentView(R.layout.create_space_power);
        overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
        
        initAttr();
    }

    private void initAttr() {
        cs_power_back=(ImageView) findViewById(R.id.cs_power_back);
        cs_power_submit=(TextView) findViewById(R.id.cs_power_submit);
        cs_power_yes=(TextView) findViewById(R.id.cs_power_yes);
        cs_power_no=(TextView) findViewById(R.id.cs_power_no);
        
        // Both start unselected, so with an empty CreateSpace.power submit shows the prompt until
        // a choice is made.
        cs_power_yes.setTag("0");
        cs_power_no.setTag("0");
        
        // Any non-empty value other than "1", such as "0", preselects no.
        if(!CreateSpace.power.equals("")){
            if(CreateSpace.power.equals("1")){
                cs_power_yes.setBackgroundColor(Color.parseColor("#4a9b7c"));
                cs_power_no.setBackgroundColor(Color.parseColor("#ffffff"));
                cs_power_yes.setTextColor(Color.parseColor("#ffffff"));
                cs_power_no.setTextColor(Color.parseColor("#666666"));
                
                cs_power_yes.setTag("1");
                cs_power_no.setTag("0");
            }else{
                cs_power_no.setBackgroundColor(Color.parseColor("#4a9b7c"));
                cs_power_yes.setBackgroundColor(Color.parseColor("#ffffff"));
                cs_power_yes.setTextColor(Color.parseColor("#666666"));
                cs_power_no.setTextColor(Color.parseColor("#ffffff"));
                
                cs_power_yes.setTag("0");
                cs_power_no.setTag("1");
            }
        }
        
        // Leaves CreateSpace.power as it was.
        cs_power_back.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
            }
        });
        
        cs_power_yes.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // The chosen view takes the accent fill and the other the plain white fill; the
                // tags must change along with the styles, since submit reads only the tags.
                cs_power_yes.setBackgroundColor(Color.parseColor("#4a9b7c"));
                cs_power_no.setBackgroundColor(Color.parseColor("#ffffff"));
                cs_power_yes.setTextColor(Color.parseColor("#ffffff"));
                cs_power_no.setTextColor(Color.parseColor("#666666"));
                
                cs_power_yes.setTag("1");
                cs_power_no.setTag("0");
            }
        });
        
        cs_power_no.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                cs_power_no.setBackgroundColor(Color.parseColor("#4a9b7c"));
                cs_power_yes.setBackgroundColor(Color.parseColor("#ffffff"));
                cs_power_yes.setTextColor(Color.parseColor("#666666"));
                cs_power_no.setTextColor(Color.parseColor("#ffffff"));
                
                cs_power_yes.setTag("0");
                cs_power_no.setTag("1");
            }
        });
        
        cs_power_submit.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both tags at "0" means no choice yet; once either view is clicked, its listener
                // leaves exactly one tag at "1".
                if(cs_power_yes.getTag().toString().equals("0") && cs_power_no.getTag().toString().equals("0")){
                    Toast.makeText(CreateSpacePower.this, "请选择使用权限", Toast.LENGTH_SHORT).show();
                }else{
                    // Writes "1" for yes and "0" for no; the no tag itself is never read here.
                    if(cs_power_yes.getTag().toString().equals("1")){
                        CreateSpace.power="1";
                    }else{
                        CreateSpace.power="0";
                    }
                    finish();
                    overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
                }
            }
        });
        
    }

    @Override  
    public void onBackPressed() {  
        super.onBackPressed();
        // Keeps the closing slide the same as the back icon's, opposite to the one set in
        // onCreate.
        overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
    }
}
