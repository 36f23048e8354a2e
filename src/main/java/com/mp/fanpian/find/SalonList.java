/*
 * Shows a paged list of salons loaded from the server as JSON, with the first two salons of page
 * one drawn as two square header cells above the list. onCreate builds the views and, when the
 * network is available, starts a GetSalonData refresh; the DragListViewNoFooter refresh and
 * load-more callbacks start further tasks with DRAG_INDEX or DRAG_MORE. Each task parses one page
 * into its own rows and headers lists in the background, then onPostExecute either replaces the
 * adapter's list or appends to it. The fields page, nextpage and formhash are shared between the
 * tasks and the activity, and page is stepped back when a request fails.
 */
package com.mp.fanpian.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.salon.SalonDetail;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalonList extends Activity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{
	
	private ImageView yingping_list_back;
	private TextView yingping_list_title;
	private CommonUtil commonUtil = new CommonUtil(this);
	private DragListViewNoFooter yingping_list_listview;
	/**
	 * Mode flags for GetSalonData: DRAG_INDEX reloads from page 1 and replaces the list, DRAG_MORE
	 * asks for the next page and appends it.
	 */
	private int DRAG_INDEX = 1;
	private int DRAG_MORE = 2;
	private JSONParser jp;
	/**
	 * Number of the page last requested; doInBackground sets it to 1 or increments it before
	 * building the URL, and onPostExecute decrements it again on failure.
	 */
	private int page = 1;
	private List<Map<String, Object>> mapList = new ArrayList<Map<String,Object>>();
	/**
	 * Salons shown in the two header cells; initHeaderData reads indexes 0 and 1, so this is only
	 * replaced by a list of at least two entries.
	 */
	private List<Map<String, Object>> headerList = new ArrayList<Map<String,Object>>();
	private String uid = "";
	private RelativeLayout yingping_list_pro;
	private EasyProgress yingping_list_progress;
	/**
	 * Copied from the last response; the value "0" marks that there are no further pages.
	 */
	private String nextpage = "";
	/**
	 * Token from the last response, handed to the adapter when it is first created.
	 */
	private String formhash="";
	private ImageLoader imageLoader;
	private SalonListAdapter salonListAdapter;
	private String ismymoviespace = "";
	private RelativeLayout yingping_list_title_layout;
	
	
	private ImageView salon_list_header_image1;
	private ImageView salon_list_header_image2;
	private RelativeLayout salon_list_header_layout1;
	private RelativeLayout salon_list_header_layout2;
	private TextView salon_list_header_text1;
	private TextView salon_list_header_text2;
	private View salon_list_header_view1;
	private View salon_list_header_view2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		
		setContentView(R.layout.yingping_list);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		imageLoader = ImageLoader.getInstance();
		jp = new JSONParser(this);
		initAttr();
		// The first load runs only with a network; otherwise nothing is fetched until the user
		// pulls to refresh.
		if(commonUtil.isNetworkAvailable()){
			new GetSalonData(DRAG_INDEX).execute();
		}
	}

	private void initAttr() {
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// Empty string when no uid has been stored.
		uid = sharedPreferences.getString("uid", "");
		
		yingping_list_listview = (DragListViewNoFooter)findViewById(R.id.yingping_list_listview);
		yingping_list_listview.setOnRefreshListener(this);
		
		yingping_list_back = (ImageView)findViewById(R.id.yingping_list_back);
		yingping_list_back.setVisibility(View.GONE);
		
		yingping_list_title = (TextView)findViewById(R.id.yingping_list_title);
		yingping_list_title.setText("沙龙");
		yingping_list_pro = (RelativeLayout)findViewById(R.id.yingping_list_pro);
		yingping_list_progress = (EasyProgress)findViewById(R.id.yingping_list_progress);
		yingping_list_title_layout = (RelativeLayout)findViewById(R.id.yingping_list_title_layout);
		// Tapping the title bar scrolls the list back to the top.
		yingping_list_title_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yingping_list_listview.smoothScrollToPosition(0);
			}
		});
		// The header is added here, before onPostExecute sets any adapter on the list.
		initHeader();
		
	}

	private void initHeader() {
		View header = LayoutInflater.from(this).inflate(R.layout.salon_list_header, null);
		salon_list_header_layout1 = (RelativeLayout)header.findViewById(R.id.salon_list_header_layout1);
		salon_list_header_layout2 = (RelativeLayout)header.findViewById(R.id.salon_list_header_layout2);
		salon_list_header_image1 = (ImageView)header.findViewById(R.id.salon_list_header_image1);
		salon_list_header_image2 = (ImageView)header.findViewById(R.id.salon_list_header_image2);
		salon_list_header_view1 = header.findViewById(R.id.salon_list_header_view1);
		salon_list_header_view2 = header.findViewById(R.id.salon_list_header_view2);
		salon_list_header_text1 = (TextView)header.findViewById(R.id.salon_list_header_text1);
		salon_list_header_text2 = (TextView)header.findViewById(R.id.salon_list_header_text2);
		
		// Screen width sizes the header: on a 1080-pixel-wide screen each cell and the view over
		// it become 540 by 540 pixels.
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        
        // header cells are square, half the screen width each
        ViewGroup.LayoutParams params1 = salon_list_header_layout1.getLayoutParams();
        params1.width = width/2;
        params1.height = width/2;
        ViewGroup.LayoutParams params2 = salon_list_header_layout2.getLayoutParams();
        params2.width = width/2;
        params2.height = width/2;
        ViewGroup.LayoutParams params3 = salon_list_header_view1.getLayoutParams();
        params3.width = width/2;
        params3.height = width/2;
        ViewGroup.LayoutParams params4 = salon_list_header_view2.getLayoutParams();
        params4.width = width/2;
        params4.height = width/2;
        
		yingping_list_listview.addHeaderView(header);
	}

	/**
	 * Callers must ensure headerList holds at least two entries, since indexes 0 and 1 are read
	 * directly. Each image is reset to a placeholder first so an older icon is not shown while the
	 * new one loads.
	 */
	private void initHeaderData() {
		salon_list_header_image1.setImageResource(R.drawable.empty_photo);
		imageLoader.loadImage(headerList.get(0).get("icon").toString(), salon_list_header_image1, true);
		salon_list_header_text1.setText(Html.fromHtml(headerList.get(0).get("name").toString()));
		// A click logs a ZhugeSDK analytics event carrying the salon name, then opens SalonDetail
		// with that salon's ctid.
		salon_list_header_layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("沙龙名", headerList.get(0).get("name").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(SalonList.this, "V3.1_沙龙页点击沙龙cell", json);
				Intent i = new Intent(SalonList.this,SalonDetail.class);
				i.putExtra("ctid", headerList.get(0).get("ctid").toString());
				startActivity(i);
			}
		});
		
		// Same steps for the second cell, using entry 1.
		salon_list_header_image2.setImageResource(R.drawable.empty_photo);
		imageLoader.loadImage(headerList.get(1).get("icon").toString(), salon_list_header_image2, true);
		salon_list_header_text2.setText(Html.fromHtml(headerList.get(1).get("name").toString()));
		salon_list_header_layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("沙龙名", headerList.get(1).get("name").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(SalonList.this, "V3.1_沙龙页点击沙龙cell", json);
				Intent i = new Intent(SalonList.this,SalonDetail.class);
				i.putExtra("ctid", headerList.get(1).get("ctid").toString());
				startActivity(i);
			}
		});
		
	}

	/**
	 * Loads one page of salons; index picks refresh or append mode. Net records whether both the
	 * request and the parse succeeded. rows and headers belong to this task, and the adapter only
	 * receives them in onPostExecute.
	 */
	class GetSalonData extends AsyncTask<String, String, String>{
		private int index;
		boolean Net = true;
		private List<Map<String, Object>> rows = new ArrayList<Map<String,Object>>();
		private List<Map<String, Object>> headers = new ArrayList<Map<String,Object>>();
		public GetSalonData(int index) {
			this.index = index;
		}
		@Override
		protected String doInBackground(String... arg) {
			// The page number changes before the request so the URL carries the new value; a
			// refresh always starts again at page 1.
			if(index == DRAG_INDEX){
				page = 1;
			}else{
				page ++;
			}
			mapList =  rows;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			StringBuilder stringBuilder = new StringBuilder();
			// GET URL with the page number in the query string; params stays empty.
			stringBuilder.append(CommonUtil.SERVER_IP).append("forum.php?mod=collection&op=channel&androidflag=1&").append("page=").append(page);
			JSONObject json = jp.makeHttpRequest(stringBuilder.toString(), "GET", params);
			// A null response or a JSON error below counts as a failure.
			if(json == null){
				Net = false;
				return null;
			}
			try {
				JSONObject data = json.getJSONObject("data");
				// Read with get(...).toString() so a number or a string value can both be compared
				// with "0" later.
				nextpage = data.get("nextpage").toString();
				formhash = data.getString("formhash");
				JSONArray list = data.getJSONArray("list");
					for ( int i = 0; i < list.length(); i++) {
						JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ctid", c.get("ctid"));
						map.put("name", c.get("name"));
						map.put("threadnum", c.get("threadnum"));
						map.put("follownum", c.get("follownum"));
						map.put("desc", c.get("desc"));
						map.put("founderuid", c.get("founderuid"));
						// Avatar URL derived from the founder's uid at middle size.
						map.put("founderimage", commonUtil.getImageUrl(c.get("founderuid").toString(), "middle"));
						map.put("founderusername", c.get("founderusername"));
						// The icon value from the server is prefixed with SERVER_IP to form the
						// URL loaded later.
						map.put("icon", CommonUtil.SERVER_IP+c.get("icon"));
						// the first two entries of the first page fill the header
						if(page == 1 && i < 2){
							// Example: page 1 with 10 entries gives 2 headers and 8 rows; any
							// later page puts all 10 into rows.
							headers.add(map);
						}else{
							rows.add(map);
						}
					}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error after some entries were added still counts as failure, so the
				// partly filled lists are never shown.
				Net = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress indicator is hidden whether the task succeeded or failed.
			yingping_list_progress.setVisibility(View.GONE);
			if(Net){
				if(index == DRAG_INDEX){
					// With fewer than two header entries (a first page of 0 or 1 salons) the
					// header is left as it was and those entries go back to the top of rows so
					// none are dropped.
					if(headers.size() >= 2){
						headerList = headers;
						initHeaderData();
					}else{
						rows.addAll(0, headers);
					}
					// On the first successful load the loading overlay fades out and the list
					// fades in; later refreshes skip both because the visibilities already match.
					if(yingping_list_pro.getVisibility()==View.VISIBLE){
						Animation _animation = AnimationUtils.loadAnimation(SalonList.this, R.anim.alpha_have_none);
						yingping_list_pro.setAnimation(_animation);
						yingping_list_pro.startAnimation(_animation);
						yingping_list_pro.setVisibility(View.GONE);
					}
					if(yingping_list_listview.getVisibility()==View.GONE){
						Animation _animation = AnimationUtils.loadAnimation(SalonList.this, R.anim.alpha_none_have);
						yingping_list_listview.setAnimation(_animation);
						yingping_list_listview.startAnimation(_animation);
						yingping_list_listview.setVisibility(View.VISIBLE);
					}
					// The adapter is created once; later refreshes swap in the new rows list and
					// redraw.
					if(salonListAdapter == null){
						salonListAdapter = new SalonListAdapter(SalonList.this, rows,formhash,"沙龙页");
						yingping_list_listview.setAdapter(salonListAdapter);
					}else{
						salonListAdapter.mList = rows;
						salonListAdapter.notifyDataSetChanged();
					}
					yingping_list_listview.onRefreshComplete();
					// onLoadMoreComplete gets true when nextpage is "0" and false for any other
					// value.
					if(nextpage.equals("0")){
						yingping_list_listview.onLoadMoreComplete(true);
					}else{
						yingping_list_listview.onLoadMoreComplete(false);
					}
				}else{
					// Append mode needs salonListAdapter to exist already, which happens after a
					// successful refresh.
					salonListAdapter.mList.addAll(rows);
					salonListAdapter.notifyDataSetChanged();
					if(nextpage.equals("0")){
						yingping_list_listview.onLoadMoreComplete(true);
					}else{
						yingping_list_listview.onLoadMoreComplete(false);
					}
				}
			}else{
				// Undoes the increment from doInBackground so the next load-more asks for the same
				// page; a failed request for page 3 leaves page at 2. After a failed refresh page
				// is 1 and stays 1.
				if(page>1){
					page--;
				}
				if(index == DRAG_INDEX){
					yingping_list_listview.onRefreshComplete();
				}
				yingping_list_listview.onLoadMoreComplete(false);
				CommonUtil.setNetworkMethod(SalonList.this);
			}
		}
		
	}

	@Override
	public void onRefresh() {
		// Without a network the refresh state is ended at once instead of waiting for a task.
		if(commonUtil.isNetworkAvailable()){
			new GetSalonData(DRAG_INDEX).execute();
		}else{
			yingping_list_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLoadMore() {
		if(commonUtil.isNetworkAvailable()){
			new GetSalonData(DRAG_MORE).execute();
		}else{
			// Likewise ends the load-more state at once when there is no network.
			yingping_list_listview.onLoadMoreComplete(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still visible when the activity is destroyed.
		if(yingping_list_progress!=null){
			if(yingping_list_progress.getVisibility()==View.VISIBLE){
				yingping_list_progress.setVisibility(View.GONE);
			}
		}
	}
	
	
}
