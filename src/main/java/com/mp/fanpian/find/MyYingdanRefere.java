/*
 * Shows a paged list titled 最近更新, fetched from the server's followthreadlast collection endpoint.
 * onCreate builds the views and starts the first load. Pull-to-refresh and load-more each run a
 * GetShowData task, which parses the JSON into one map per item off the UI thread. Its
 * onPostExecute then either builds a new adapter (refresh) or appends to the existing one
 * (load-more). The fields page, nextpage and formhash are shared by these tasks. onResume reloads
 * when the stored uid has changed, and otherwise copies like or seen changes left in MyApplication
 * statics back into the clicked row.
 */
package com.mp.fanpian.find;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.right.IndexFind2Adapter;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyYingdanRefere extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener{
	/**
	 * Created during field initialization, before onCreate runs; this class only uses its network
	 * check.
	 */
	private CommonUtil commonUtil=new CommonUtil(this);
    /**
     * DRAG_INDEX and DRAG_MORE tell GetShowData whether it is a refresh that replaces the list or
     * a load-more that appends to it.
     */
    private int DRAG_INDEX=1;
    private int DRAG_MORE=2;
    /**
     * Last page number requested; doInBackground moves it before each request.
     */
    private int page=1;
    /**
     * Server's nextpage string from the last parsed response; "0" makes onPostExecute pass true to
     * onLoadMoreComplete.
     */
    private String nextpage="1";
    /**
     * Overwritten by each parsed response and passed to the adapter only when a refresh builds it.
     */
    private String formhash="";
    private DragListViewNoFooter showing_listview;
    private IndexFind2Adapter indexFind2Adapter;
    private EasyProgress showing_progress;
    private RelativeLayout showing_pro;
    private ImageView showing_share,showing_back,showing_followed;
    private RelativeLayout showing_share2,showing_title_layout;
    private TextView showing_follow_text,showing_title;
    /**
     * Of these, uid is the one read here: onResume compares it with the stored uid to decide
     * whether to reload.
     */
    private String type="1",ctid="",title="",uid="";
    private JSONParser jp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	CommonUtil.getNight(this);
    	setContentView(R.layout.showing);
    	overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
    	// Must exist before the first GetShowData runs, since doInBackground sends every request
    	// through it.
    	jp=new JSONParser(this);
    	initAttr();
    	// Without a network the progress views are hidden and no adapter is created until a later
    	// refresh succeeds.
    	if(commonUtil.isNetworkAvailable())
			new GetShowData(DRAG_INDEX).execute();
    	else{
			showing_pro.setVisibility(View.GONE);
			showing_progress.setVisibility(View.GONE);
    	}
    }
    
    private void initAttr(){
    	// Baseline for onResume's user-change check; "" when no uid is stored.
    	uid=this.getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		showing_listview=(DragListViewNoFooter) findViewById(R.id.showing_listview);
		// This activity receives the list's refresh and load-more callbacks.
		showing_listview.setOnRefreshListener(this);
		showing_pro=(RelativeLayout) findViewById(R.id.showing_pro);
		showing_progress=(EasyProgress) findViewById(R.id.showing_progress);
		showing_title_layout=(RelativeLayout) findViewById(R.id.showing_title_layout);
		// The title bar is shown, while the share and follow controls of the shared layout are
		// hidden.
		showing_title_layout.setVisibility(View.VISIBLE);
        showing_share=(ImageView)findViewById(R.id.showing_share);
        showing_share2=(RelativeLayout)findViewById(R.id.showing_share2);
        showing_share.setVisibility(View.GONE);
        showing_share2.setVisibility(View.GONE);
        showing_follow_text=(TextView)findViewById(R.id.showing_follow_text);
        showing_follow_text.setVisibility(View.GONE);
        showing_back=(ImageView)findViewById(R.id.showing_back);
        showing_title=(TextView)findViewById(R.id.showing_title);
        showing_followed=(ImageView)findViewById(R.id.showing_followed);
        showing_title.setText("最近更新");
        showing_title.setTextSize(18);
        // The back button closes with the same reverse animation as onBackPressed.
        showing_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
	}
    
  	@Override
  	public void onBackPressed() {
  		super.onBackPressed();
  		// Set after super.onBackPressed so that the exit uses the reverse of the opening
  		// animation.
  		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
  	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	SharedPreferences sp=this.getSharedPreferences("userinfo", MODE_PRIVATE);
    	// A different stored uid reloads the list from page 1; the MyApplication click markers are
    	// not read or reset in this branch.
    	if(!uid.equals(sp.getString("uid", ""))){
    		uid=sp.getString("uid", "");
    		if(commonUtil.isNetworkAvailable())
				new GetShowData(DRAG_INDEX).execute();
    	}else{
	        if(indexFind2Adapter!=null){
	        	// The markers use "-1" (and -1 for clickCount) to mean no change. Like state wins:
	        	// if both are set, only isliked and liketimes are written. Example: clickisLiked
	        	// "1" and clickCount 5 set the row at clickPosition to isliked "1" and liketimes
	        	// "5".
	        	if(!MyApplication.clickisLiked.equals("-1")){
	                indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("isliked",MyApplication.clickisLiked+"");
	                indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("liketimes",MyApplication.clickCount+"");
	        	}else if(!MyApplication.clickIsseen.equals("-1")){
	                indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("isseen",MyApplication.clickIsseen);
	                indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("scoreold",MyApplication.clickScore);
	        	}
	        	// The markers are reset so that the same change is not applied again on the next
	        	// resume.
	        	MyApplication.clickisLiked="-1";
	        	MyApplication.clickCount=-1;
	        	MyApplication.clickIsseen="-1";
	        	MyApplication.clickScore="0";
	        	indexFind2Adapter.notifyDataSetChanged();
	        }
    	}
		// Umeng analytics session start, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}
    
    @Override
	public void onRefresh() {
		// Without a network the refresh header is simply closed and no request is made.
		if(commonUtil.isNetworkAvailable())
			new GetShowData(DRAG_INDEX).execute();
		else
			showing_listview.onRefreshComplete();
	}

	@Override
	public void onLoadMore() {
		// Without a network, load-more is ended with false, so the list still allows another
		// attempt.
		if(commonUtil.isNetworkAvailable())
			new GetShowData(DRAG_MORE).execute();
		else
			showing_listview.onLoadMoreComplete(false);
	}
	
    public void onPause(){
    	super.onPause();
		MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
       	if(showing_progress!=null && showing_progress.getVisibility()==View.VISIBLE){
       		showing_progress.setVisibility(View.GONE);
       	}
    }
	
	/**
	 * Runs one fetch per instance; index selects refresh or append. mapList is filled in
	 * doInBackground and read in onPostExecute on the UI thread.
	 */
	class GetShowData extends AsyncTask<String, String, String> {
		private int index;
		/**
		 * Set to false only when the request returns null; a JSONException leaves it true, so a
		 * partly parsed page is still shown.
		 */
		boolean Net=true;
		private List<Map<String, Object>> mapList;
		public GetShowData(int index){
			this.index=index;
		}
		protected String doInBackground(String... args) {
	    	// page is moved before the request is sent. A refresh always restarts at 1, and
	    	// load-more asks for the page after the last one asked for. A load-more that returns
	    	// null rolls page back.
	    	if(index==DRAG_INDEX)
		    	page=1;
	    	else
	    		page++;
			// A new list on each run, so a refresh's adapter and a load-more's appended rows never
			// share this list object.
			mapList=new ArrayList<Map<String,Object>>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // All parameters travel in the query string, so params is sent empty.
            String GetDataUrl=CommonUtil.SERVER_IP+"forum.php?mod=collection&action=followthreadlast&op=getlist&androidflag=1&page="+page;
            JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET",params);
            // A refresh needs no rollback because it always restarts at page 1.
            if(json==null){
            	Net=false;
            	if(index==DRAG_MORE)
            		page--;
            }else
				try {
	    	    	JSONObject data=json.getJSONObject("data");
	    	    	// These are stored before the list is parsed, so they keep the new values even
	    	    	// if a later item fails to parse.
	    	    	formhash=data.getString("formhash");
	    	    	nextpage=data.getString("nextpage");
	    	    	JSONArray list=data.getJSONArray("list");
					// Each entry becomes one map holding its "type". The remaining keys depend on
					// that type, and an unrecognized type yields a map with only "type" in it.
					for(int i=0; i < list.length(); i++) {
				    	JSONObject c = list.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("type",c.get("type"));
						JSONObject itemdata=c.getJSONObject("itemdata");
						// The threadarticle and acinecism branches store identical keys. width and
						// height are stored only for these and for the video kinds.
						if(c.getString("type").equals("threadarticle")){
							map.put("tid",itemdata.get("tid"));
							map.put("authorid",itemdata.get("authorid"));
							map.put("author",itemdata.get("author"));
							map.put("dateline",itemdata.get("dateline"));
							map.put("subject",itemdata.get("subject"));
							map.put("replies",itemdata.get("replies"));
							map.put("liketimes",itemdata.get("liketimes"));
							map.put("special",itemdata.get("special"));
							map.put("isliked",itemdata.get("isliked"));//1已赞,0未赞
							map.put("width",itemdata.get("width"));
							map.put("height",itemdata.get("height"));
							// Image paths come back relative and are prefixed with SERVER_IP; get
							// returns an Object, which is concatenated through its string form.
							map.put("image",CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("intro",itemdata.get("intro"));
							map.put("movietid",itemdata.get("movietid"));
						}else if(c.getString("type").equals("acinecism")){
							map.put("tid",itemdata.get("tid"));
							map.put("authorid",itemdata.get("authorid"));
							map.put("author",itemdata.get("author"));
							map.put("dateline",itemdata.get("dateline"));
							map.put("subject",itemdata.get("subject"));
							map.put("replies",itemdata.get("replies"));
							map.put("liketimes",itemdata.get("liketimes"));
							map.put("special",itemdata.get("special"));
							map.put("isliked",itemdata.get("isliked"));//1已赞,0未赞
							map.put("width",itemdata.get("width"));
							map.put("height",itemdata.get("height"));
							map.put("image",CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("intro",itemdata.get("intro"));
							map.put("movietid",itemdata.get("movietid"));
						}else if(c.getString("type").equals("threadgallery")){
							map.put("tid",itemdata.get("tid"));
							map.put("authorid",itemdata.get("authorid"));
							map.put("author",itemdata.get("author"));
							map.put("dateline",itemdata.get("dateline"));
							map.put("subject",itemdata.get("subject"));
							map.put("replies",itemdata.get("replies"));
							map.put("liketimes",itemdata.get("liketimes"));
							map.put("special",itemdata.get("special"));
							map.put("isliked",itemdata.get("isliked"));//1已赞,0未赞
							map.put("image",CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("intro",itemdata.get("intro"));
							map.put("imagecount",itemdata.get("imagecount"));
							// Each url is prefixed with SERVER_IP and followed by a comma, so two
							// urls "a.jpg" and "b.jpg" give SERVER_IP+"a.jpg,"+SERVER_IP+"b.jpg,";
							// an empty imagelist gives "".
							JSONArray imagelist=itemdata.getJSONArray("imagelist");
							String imageUrl="";
							for(int j=0;j<imagelist.length();j++) {
								imageUrl+=CommonUtil.SERVER_IP+imagelist.getJSONObject(j).getString("url")+",";
							}
							map.put("imageurl",imageUrl);
							map.put("movietid",itemdata.get("movietid"));
						}else if(c.getString("type").equals("movielines")){
							map.put("tid",itemdata.get("tid"));
							map.put("authorid",itemdata.get("authorid"));
							map.put("author",itemdata.get("author"));
							map.put("dateline",itemdata.get("dateline"));
							map.put("subject",itemdata.get("subject"));
							map.put("replies",itemdata.get("replies"));
							map.put("liketimes",itemdata.get("liketimes"));
							map.put("special",itemdata.get("special"));
							map.put("isliked",itemdata.get("isliked"));//1已赞,0未赞
							map.put("image",CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("intro",itemdata.get("intro"));
							map.put("movietid",itemdata.get("movietid"));
						}else if(c.getString("type").equals("threadmusic")){
							map.put("tid",itemdata.get("tid"));
							map.put("authorid",itemdata.get("authorid"));
							map.put("author",itemdata.get("author"));
							map.put("dateline",itemdata.get("dateline"));
							map.put("subject",itemdata.get("subject"));
							map.put("replies",itemdata.get("replies"));
							map.put("liketimes",itemdata.get("liketimes"));
							map.put("special",itemdata.get("special"));
							map.put("isliked",itemdata.get("isliked"));//1已赞,0未赞
							map.put("image",CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("intro",itemdata.get("intro"));
							map.put("musicurl",itemdata.get("musicurl"));
							map.put("movietid",itemdata.get("movietid"));
						}else if(c.getString("type").equals("threadvideo")||c.getString("type").equals("movieclip")){
							map.put("tid",itemdata.get("tid"));
							map.put("authorid",itemdata.get("authorid"));
							map.put("author",itemdata.get("author"));
							map.put("dateline",itemdata.get("dateline"));
							map.put("subject",itemdata.get("subject"));
							map.put("replies",itemdata.get("replies"));
							map.put("liketimes",itemdata.get("liketimes"));
							map.put("special",itemdata.get("special"));
							map.put("isliked",itemdata.get("isliked"));//1已赞,0未赞
							map.put("width",itemdata.get("width"));
							map.put("height",itemdata.get("height"));
							map.put("image",CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("intro",itemdata.get("intro"));
							map.put("videourl",itemdata.get("videourl"));
							map.put("movietid",itemdata.get("movietid"));
						}else if(c.getString("type").equals("collection")){
							map.put("ctid",itemdata.get("ctid"));
							map.put("name",itemdata.get("name"));
							map.put("threadnum",itemdata.get("threadnum"));
							map.put("image",CommonUtil.SERVER_IP+itemdata.get("image"));
							map.put("desc",itemdata.get("desc"));
						}else if(c.getString("type").equals("channel")){
							map.put("ctid",itemdata.get("ctid"));
							map.put("name",itemdata.get("name"));
							map.put("threadnum",itemdata.get("threadnum"));
							map.put("desc",itemdata.get("desc"));
							map.put("image",CommonUtil.SERVER_IP+itemdata.get("image"));
						}else if(c.getString("type").equals("movie")){
							map.put("tid",itemdata.get("tid"));
							map.put("subject",itemdata.get("subject"));
							map.put("replies",itemdata.get("replies"));
							map.put("liketimes",itemdata.get("liketimes"));
							map.put("author",itemdata.get("author"));
							map.put("authorid",itemdata.get("authorid"));
							map.put("dateline",itemdata.get("dateline"));
							map.put("special",itemdata.get("special"));
							// The movie intro is stored under "message". isseen and scoreold are
							// the values onResume may overwrite, and image comes from moviedata
							// rather than from itemdata.
							map.put("message",itemdata.get("intro"));
							map.put("isliked",itemdata.get("isliked"));
							map.put("isseen",itemdata.get("isseen"));
							map.put("scoreold",itemdata.get("scoreold"));
							JSONObject moviedata=itemdata.getJSONObject("moviedata");
							map.put("image",CommonUtil.SERVER_IP+moviedata.get("image"));
							map.put("title",moviedata.get("title"));
							map.put("original_title",moviedata.get("original_title"));
							map.put("pubdate",moviedata.get("pubdate"));
							map.put("itemratingaverage",moviedata.get("itemratingaverage"));
							map.put("itemratingcount",moviedata.get("itemratingcount"));
							map.put("itemsummary",moviedata.get("itemsummary"));
							map.put("itemruntime",moviedata.get("itemruntime"));
							map.put("directors",moviedata.get("directors"));
							map.put("casts",moviedata.get("casts"));
							map.put("trailerurl",moviedata.get("trailerurl"));
							map.put("movietid",itemdata.get("movietid"));
						}
						// Added for every entry, including types no branch matched.
						mapList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A load-more rolls page back only when no item was parsed. If some were, page
					// stays advanced and the partial items are appended in onPostExecute.
					if(index==DRAG_MORE&&mapList.isEmpty())
						page--;
				}
            // The result is ignored; onPostExecute reads mapList, Net and the shared fields
            // instead.
            return null;
        }
        protected void onPostExecute(String file_url){
        	super.onPostExecute(file_url);
    		showing_progress.setVisibility(View.VISIBLE);
        	if(Net){
    	    	// A refresh replaces the adapter with a new one over this run's mapList, dropping
    	    	// all earlier rows.
    	    	if(index==DRAG_INDEX){
			        showing_pro.setVisibility(View.GONE);
	    	    	indexFind2Adapter=new IndexFind2Adapter(MyYingdanRefere.this,mapList,formhash, "","","最近更新页");
	    	    	showing_listview.setAdapter(indexFind2Adapter);
	    	    	showing_listview.onRefreshComplete();
					// Passes true to onLoadMoreComplete when the server reports nextpage "0", and
					// false otherwise.
					if(nextpage.equals("0"))
						showing_listview.onLoadMoreComplete(true);
					else
						showing_listview.onLoadMoreComplete(false);
    	    	}else{
    	    		// Appends the new rows to the adapter's own list and redraws.
    	    		indexFind2Adapter.mList.addAll(mapList);
    	    		indexFind2Adapter.notifyDataSetChanged();
					if(nextpage.equals("0"))
						showing_listview.onLoadMoreComplete(true);
					else
						showing_listview.onLoadMoreComplete(false);
    	    	}
    	    }else{
    	    	// On a failed request only the spinner that started this task is closed; load-more
    	    	// passes false so it can be tried again.
    	    	if(index==DRAG_INDEX)
    	    		showing_listview.onRefreshComplete();
    	    	else
    	    		showing_listview.onLoadMoreComplete(false);
    	    	Toast.makeText(MyYingdanRefere.this, "网络连接异常", Toast.LENGTH_SHORT).show();
    	    }
        }
	}
}
