/*
 * Lets the user pick a start and an end time, each as an hour from 00 to 23 and a minute of 00 or
 * 30, and writes them to four static CreateSpace fields on submit. Tapping a time field sets
 * startFlag and opens a popup list of hours. Picking an hour stores it in that field's tag, resets
 * its minute, then opens a second popup of minutes anchored to the same field. The picked minutes
 * live in pickStartFen and pickEndFen, while a tag of "-1" marks a field with no hour yet, and
 * submit refuses until both tags hold an hour.
 */
package com.mp.fanpian.createspace;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建空间 --修改 时间
 */
public class CreateSpaceTime extends Activity {

    private ImageView cs_time_back;
    private TextView cs_time_submit;
    private TextView cs_time_start;
    private TextView cs_time_end;

    /**
     * Hour popup, kept as a field so the hour list's click handler can dismiss it.
     */
    private PopupWindow pop;

    /**
     * Hour rows 00 to 23, each a map with the key "time"; filled once by initMap.
     */
    private List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

    /**
     * Minute picked for the start, "00" or "30", written to CreateSpace.startfen only on submit.
     */
    private String pickStartFen = "00";
    private String pickEndFen = "00";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.getNight(this);
        setContentView(R.layout.create_space_time);
        overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);

        initAttr();
    }

    private void initAttr() {
        cs_time_back = (ImageView) findViewById(R.id.cs_time_back);
        cs_time_submit = (TextView) findViewById(R.id.cs_time_submit);
        cs_time_start = (TextView) findViewById(R.id.cs_time_start);
        cs_time_end = (TextView) findViewById(R.id.cs_time_end);
        
        // Only starttime is checked; when it is set, the end hour and both minutes are read too,
        // e.g. starttime "20" with startfen "30" shows "20:30".
        if(!CreateSpace.starttime.equals("")){
            cs_time_start.setText(CreateSpace.starttime+":"+CreateSpace.startfen);
            cs_time_start.setTag(CreateSpace.starttime);
            pickStartFen = CreateSpace.startfen;
            pickEndFen = CreateSpace.endfen;
            
            cs_time_end.setText(CreateSpace.endtime+":"+CreateSpace.endfen);
            cs_time_end.setTag(CreateSpace.endtime);
        }else{
            // A tag of "-1" means no hour has been picked; submit tests for it.
            cs_time_start.setTag("-1");
            cs_time_end.setTag("-1");
        }
        
        // mapList and mapList2 are fields and initAttr runs once per onCreate, so each list is
        // filled once.
        initMap();
        initFenMap();
        
        cs_time_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
            }
        });
        
        cs_time_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the popups and both adapters which field to update.
                startFlag=true;
                showTimePop();
            }
        });
        
        cs_time_end.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startFlag=false;
                showTimePop();
            }
        });
        
        cs_time_submit.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                
                // Submit writes the hours and the picked minutes together, so nothing is kept if
                // the screen is left by back.
                if(cs_time_start.getTag().toString().equals("-1")){
                    Toast.makeText(CreateSpaceTime.this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                }else if(cs_time_end.getTag().toString().equals("-1")){
                    Toast.makeText(CreateSpaceTime.this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                }else{
                    // Hours come from the tags and minutes from the picked fields, e.g. start "08"
                    // and "30", end "22" and "00".
                    CreateSpace.starttime=cs_time_start.getTag().toString();
                    CreateSpace.endtime=cs_time_end.getTag().toString();
                    CreateSpace.startfen=pickStartFen;
                    CreateSpace.endfen=pickEndFen;
                    finish();
                    overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
                }
            }
        });
    }
    
    private void initMap() {
        // Zero-pads single digits: j=7 gives "07" and j=15 gives "15", so every hour has two
        // characters.
        for (int j = 0; j < 24; j++) {
            Map<String, String> map = new HashMap<String, String>();
            if(j<10){
                map.put("time", "0"+ j);
            }else{
                map.put("time", "" + j);
            }

            mapList.add(map);
        }
    }

    /**
     * Shared target switch: true for start, false for end. It is set before each popup opens and
     * read again inside the row click handlers.
     */
    private boolean startFlag=true;
    private void showTimePop() {
        // A new view and popup are built on every tap, each with a fresh adapter.
        View menu = LayoutInflater.from(CreateSpaceTime.this).inflate(R.layout.create_space_addr_list, null);
        
        // Both popups take the start field's width, whichever field they drop under.
        pop = new PopupWindow(menu, cs_time_start.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT, false);
        // Made focusable after construction even though the constructor was given false.
        pop.setFocusable(true);
        pop.setAnimationStyle(R.style.show_pop_anim);
        
        // Drops the list directly under the field being edited, with no offset.
        if(startFlag){
            pop.showAsDropDown(cs_time_start, 0, 0);
        }else{
            pop.showAsDropDown(cs_time_end, 0, 0);
        }

        ListView csal_listview = (ListView) menu.findViewById(R.id.csal_listview);

        Adapter adapter = new Adapter();
        csal_listview.setAdapter(adapter);
    }

    /**
     * Minute popup, dismissed from FenAdapter's row click.
     */
    private PopupWindow fenpop;
    
    /**
     * Minute rows, only "00" and "30".
     */
    private List<Map<String, String>> mapList2 = new ArrayList<Map<String, String>>();
    
    private void initFenMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("time", "00");
        mapList2.add(map);
        
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("time", "30");
        mapList2.add(map2);
    }
    
    /**
     * Opened only from an hour row click, so the target field's tag always holds an hour by the
     * time a minute is picked.
     */
    private void showFenPop() {
        View menu = LayoutInflater.from(CreateSpaceTime.this).inflate(R.layout.create_space_addr_list, null);
        
        fenpop = new PopupWindow(menu, cs_time_start.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT, false);
        fenpop.setFocusable(true);
        fenpop.setAnimationStyle(R.style.show_pop_anim);
        
        if(startFlag){
            fenpop.showAsDropDown(cs_time_start, 0, 0);
        }else{
            fenpop.showAsDropDown(cs_time_end, 0, 0);
        }

        ListView csal_listview = (ListView) menu.findViewById(R.id.csal_listview);

        FenAdapter adapter = new FenAdapter();
        csal_listview.setAdapter(adapter);
    }

    /**
     * Lists the minute choices; a row click appends the minute to the field's stored hour.
     */
    class FenAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mapList2.size();
        }
        
        @Override
        public Object getItem(int i) {
            return mapList2.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            // Reuses recycled rows through the holder, inflating only when no view is given.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CreateSpaceTime.this).inflate(R.layout.create_space_addr_list_item, null);
                holder.csali_text = (TextView) convertView.findViewById(R.id.csali_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.csali_text.setText(mapList2.get(position).get("time") + " 分");

            // A new listener is set on every bind so that a recycled row picks up its current
            // position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(startFlag){
                        // Builds the label from the hour tag, e.g. tag "09" and minute "30" show
                        // "09:30".
                        cs_time_start.setText(cs_time_start.getTag().toString()+":"+mapList2.get(position).get("time"));
                        pickStartFen=mapList2.get(position).get("time");
                    }else{
                        cs_time_end.setText(cs_time_end.getTag().toString()+":"+mapList2.get(position).get("time"));
                        pickEndFen=mapList2.get(position).get("time");
                    }
                    fenpop.dismiss();
                }
            });

            return convertView;
        }

        private final class ViewHolder {
            TextView csali_text;
        }
    }
    
    /**
     * Lists the 24 hours; a row click records the hour and chains to the minute popup.
     */
    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mapList.size();
        }
        
        @Override
        public Object getItem(int i) {
            return mapList.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CreateSpaceTime.this).inflate(R.layout.create_space_addr_list_item, null);
                holder.csali_text = (TextView) convertView.findViewById(R.id.csali_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.csali_text.setText(mapList.get(position).get("time") + " 时");

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(startFlag){
                        // Picking an hour resets the label to ":00" and stores the hour in the
                        // tag. The picked minute is reset to "00" until a minute is picked from
                        // the list opened next.
                        cs_time_start.setText(mapList.get(position).get("time")+":00");
                        cs_time_start.setTag(mapList.get(position).get("time"));
                        pickStartFen="00";
                    }else{
                        cs_time_end.setText(mapList.get(position).get("time")+":00");
                        cs_time_end.setTag(mapList.get(position).get("time"));
                        pickEndFen="00";
                    }
                    // The minute popup is shown before the hour popup is dismissed; both anchor to
                    // the same field through startFlag.
                    showFenPop();
                    pop.dismiss();
                }
            });

            return convertView;
        }

        private final class ViewHolder {
            TextView csali_text;
        }
    }
    
    @Override  
    public void onBackPressed() {  
        super.onBackPressed();  
        // Discards unsaved picks and mirrors the entry slide on exit.
        overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right); 
    } 
}
