/*
 * Shows the video cache screen as two lists, in-progress and completed, built from a JSON array
 * stored under "json" in the "download" preferences and from the files in
 * CommonUtil.DOWNLOAD_PATH. onCreate scans the directory first, then initAttr parses the stored
 * records into mapList, counts them by state and passes both lists to the two adapters. A receiver
 * registered for "com.mp.fanpian.find.downservice" then writes progress or completion into the
 * adapters' maps, refreshes and resizes both lists and updates the tab labels. The receiver is
 * unregistered in onDestroy.
 */
package com.mp.fanpian.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.service.FileInfo;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadActivity extends SwipeBackActivity {

	private ImageView download_back;//返回按钮
	private LinearLayout download_ing_layout;//缓存中layout
	private LinearLayout download_ed_layout;//已完成layout
	private TextView download_ing_text;//缓存中tag
	private TextView download_ed_text;//已完成tag
	private ListView download_ing_listview;//正在缓存列表
	private ListView download_ed_listview;//已完成列表
	private MyBroadcastReceiver myBroadcastReceiver;//下载广播接收者
	private DownLoadAdapter downLoadAdapter;//正在缓存适配器
	private DownLoadAdapter2 downLoadAdapter2;//已完成适配器
	/**
	 * Each map holds one stored record's nine fields; state "0" is counted as caching and "1" as
	 * completed.
	 */
	private List<Map<String,Object>> mapList = new ArrayList<Map<String, Object>>();//下载记录数据
	private List<Map<String,String>> nativeList = new ArrayList<Map<String, String>>();//已完成列表数据
	/**
	 * Set only by initAttr and moved by completion broadcasts; the tab labels are always rebuilt
	 * from these two counters.
	 */
	private int ingCount = 0;//正在缓存数量
	private int edCount = 0;//已完成数量
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.download);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		// Must run before initAttr, because GetNativeFile replaces the nativeList field with a new
		// list and initAttr hands that field to both adapters.
		GetNativeFile();
		initAttr();
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mp.fanpian.find.downservice");
		registerReceiver(myBroadcastReceiver,filter);
	}

	/**
	 * 记得解绑
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadcastReceiver);
	}

	private void initAttr(){
		download_back = (ImageView) findViewById(R.id.download_back);
		download_ing_layout = (LinearLayout) findViewById(R.id.download_ing_layout);
		download_ed_layout = (LinearLayout) findViewById(R.id.download_ed_layout);
		download_ing_text = (TextView) findViewById(R.id.download_ing_text);
		download_ed_text = (TextView) findViewById(R.id.download_ed_text);
		download_ing_listview = (ListView) findViewById(R.id.download_ing_listview);
		download_ed_listview = (ListView) findViewById(R.id.download_ed_listview);
		ingCount = 0;
		edCount = 0;
		
		download_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// When MyApplication.appStart is false, IndexTab is started before this screen
				// closes.
				if(!MyApplication.appStart){
					Intent intent = new Intent(DownLoadActivity.this,IndexTab.class);
					startActivity(intent);
				}
				ZhugeSDK.getInstance().onEvent(DownLoadActivity.this, "V3.1_缓存视频页点击退出按钮");
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		
		SharedPreferences sp = getSharedPreferences("download", Context.MODE_PRIVATE);
		JSONArray ja = null;
		// A missing or empty preference gives an empty array, and malformed JSON falls back to an
		// empty array too, so the screen shows zero items instead of failing.
		if(sp.getString("json", "").equals("")){
			ja = new JSONArray();
		}else{
			try {
				ja = new JSONArray(sp.getString("json", ""));
			} catch (JSONException e1) {
				e1.printStackTrace();
				ja = new JSONArray();
			}
		}
		// A record missing any of the nine keys makes get throw, and the whole record is skipped
		// because the map is added only at the end; a state other than "0" or "1" is still listed
		// but counted in neither label.
		for(int i = 0;i < ja.length();i++){
			try {
				JSONObject c = ja.getJSONObject(i);
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("position", c.get("position"));
				map.put("fileName", c.get("fileName"));
				map.put("fileUrl", c.get("fileUrl"));
				map.put("fileImage", c.get("fileImage"));
				map.put("count", c.get("count"));
				map.put("pause", c.get("pause"));
				map.put("length", c.get("length"));
				map.put("subject", c.get("subject"));
				map.put("state", c.get("state"));
				if(c.get("state").toString().equals("0")){
					ingCount ++;
				}else if(c.get("state").toString().equals("1")){
					edCount ++;
				}
				mapList.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		download_ing_text.setText("缓存中 (" + ingCount + ")");
		download_ed_text.setText("已完成 (" + edCount + ")");
		
		// Each adapter gets its list view, its label and its starting count alongside the shared
		// data lists.
		downLoadAdapter = new DownLoadAdapter(this,mapList,nativeList,download_ing_listview,download_ing_text,ingCount);
		download_ing_listview.setAdapter(downLoadAdapter);
		// Sizing each list to its full content height makes it show every row at once instead of
		// scrolling itself.
		setListViewHeightBasedOnChildren(download_ing_listview);
		downLoadAdapter2 = new DownLoadAdapter2(this,mapList,nativeList,download_ed_listview,download_ed_text,edCount);
		download_ed_listview.setAdapter(downLoadAdapter2);
		setListViewHeightBasedOnChildren(download_ed_listview);
		
	}
	
	//获取最新已完成视频列表数据
	private List<Map<String,String>> GetNativeFile(){
		nativeList = new ArrayList<Map<String,String>>();
		File f = new File(CommonUtil.DOWNLOAD_PATH);
		//遍历下载目录获取已获取到的文件列表
		File[] files = f.listFiles();
		if (files != null) {
			int count = files.length;
			for (int i = 0; i < count; i++) {
				File file = files[i];
				Map<String, String> map = new HashMap<String, String>();
				map.put("fileName", file.getName());
				map.put("filePath", file.getPath());
				// Subject is the name without its last extension, e.g. "movie.part.mp4" gives
				// "movie.part", and "readme" stays "readme".
				map.put("subject", file.getName().lastIndexOf(".") < 0 ? file.getName() : file.getName().substring(0,file.getName().lastIndexOf(".")));
				nativeList.add(map);
			}
		}
		return nativeList;
	}
	
	/**
	 * Measures every row with unspecified size and adds a divider between rows, e.g. three rows of
	 * 100 px with a 2 px divider give 300 + 2 * 2 = 304 px.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {   
		ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {     
            // pre-condition     
            return;     
        }  
        int totalHeight = 0;     
        for (int i = 0; i < listAdapter.getCount(); i++) {     
            View listItem = listAdapter.getView(i, null, listView);     
            listItem.measure(0, 0);  // 计算子项View 的宽高     
            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度     
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();     
        params.height = totalHeight     
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));     
        listView.setLayoutParams(params);
        
	} 

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); //统计时长
		ZhugeSDK.getInstance().init(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Like the back button, opens IndexTab when MyApplication.appStart is false, but logs a
		// separate event name.
		if(!MyApplication.appStart){
			Intent intent = new Intent(this,IndexTab.class);
			startActivity(intent);
		}
		ZhugeSDK.getInstance().onEvent(this, "V3.1_缓存视频页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}



	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String update = intent.getStringExtra("update");
			Object extra = intent.getSerializableExtra("fileInfo");
			// Broadcasts without an "update" string or a FileInfo extra are ignored.
			if(update == null || !(extra instanceof FileInfo)){
				return;
			}
			FileInfo fileInfo = (FileInfo) extra;
			// The position must be a valid index into both adapters' lists, since the completion
			// branch writes to both.
			int position = fileInfo.getPosition();
			if(position < 0 || position >= downLoadAdapter.mList.size()
					|| position >= downLoadAdapter2.mList.size()){
				return;
			}
			//判断是更新还是下载完成
			if(update.equals("true")){
				downLoadAdapter.mList.get(fileInfo.getPosition()).put("count",""+intent.getIntExtra("count", 0));
				downLoadAdapter.mList.get(fileInfo.getPosition()).put("length",""+fileInfo.getLength());
				downLoadAdapter.notifyDataSetChanged();
			}else{
				downLoadAdapter.mList.get(fileInfo.getPosition()).put("state","1");
				downLoadAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(download_ing_listview);
				downLoadAdapter2.mList.get(fileInfo.getPosition()).put("state", "1");
				// The directory is rescanned so the completed list picks up the finished file;
				// only the completed adapter's nList is replaced.
				downLoadAdapter2.nList = GetNativeFile();
				downLoadAdapter2.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(download_ed_listview);
				// The counters are shifted rather than recounted from the maps, so a second
				// completion broadcast for the same position moves them again.
				ingCount --;
				edCount ++;
				download_ing_text.setText("缓存中 (" + ingCount + ")");
				download_ed_text.setText("已完成 (" + edCount + ")");
				Toast.makeText(DownLoadActivity.this,fileInfo.getFileName()+"缓存完成",Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
}
