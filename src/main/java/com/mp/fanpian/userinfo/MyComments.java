/*
 * Shows a paged, pull-to-refresh list of threads a user has replied to, and lets the owner toggle
 * a management mode and share the list. The list belongs to the signed-in user, or to another user
 * when a uid extra is passed. When online, onCreate wires the views and starts GetFormhash and a
 * first-page GetShowData together, and the list's refresh and load-more callbacks start further
 * GetShowData tasks. Each task turns one server page into row maps off the main thread, then on
 * the main thread either replaces the adapter or appends to it. The page counter, nextpage,
 * formhash and shareImage are activity fields written by these background tasks and read by later
 * tasks and click handlers.
 */
package com.mp.fanpian.userinfo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.scroll.ScrollPage;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DragListViewNoFooter;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's refresh and load-more listener, and each callback maps to one GetShowData
 * mode.
 */
public class MyComments extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener {
    private CommonUtil commonUtil = new CommonUtil(this);
    /**
     * DRAG_INDEX and DRAG_MORE tag a GetShowData task as a first-page reload or an append, and
     * page is the last page requested, starting at 1.
     */
    private int DRAG_INDEX = 1,DRAG_MORE = 2,page = 1;
    private RelativeLayout my_likes_title_layout,my_likes_pro;
    private LinearLayout my_likes_nodata_layout;
    private TextView my_likes_nodata,my_likes_title,my_likes_controll;
    private ImageView my_likes_back,my_likes_share;
    private MyCommentAdapter myCommentAdapter;
    private DragListViewNoFooter my_likes_listview;
    private EasyProgress my_likes_progress;
    private JSONParser jp;
    /**
     * fromuid stays empty for the signed-in user's own list, nextpage holds the server's nextpage
     * string where "0" marks the last page, and shareImage comes from the first row of page 1.
     */
    private String nextpage = "",formhash = "",uid="",fromuid = "",shareImage = "";
    View my_likes_footer_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.getNight(this);
        setContentView(R.layout.my_likes);
        overridePendingTransition(R.anim.right_to_center,R.anim.center_to_left);
        jp = new JSONParser(this);
        initAttr();
        // When offline neither task runs and no adapter is set. Both tasks otherwise run at once,
        // so the adapter gets whichever formhash the field holds when the first page is applied.
        if(commonUtil.isNetworkAvailable()){
            new GetFormhash().execute();
            new GetShowData(DRAG_INDEX).execute();
        }
    }
    private void initAttr(){
        uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid","");
        // A uid extra switches the page to that user's list, and without it fromuid keeps its
        // empty default.
        if(this.getIntent().getStringExtra("uid")!=null){
            fromuid = this.getIntent().getStringExtra("uid");
        }
        // This intent value can later be overwritten by GetFormhash in the background.
        formhash = this.getIntent().getStringExtra("formhash");
        my_likes_listview = (DragListViewNoFooter) findViewById(R.id.my_likes_listview);
        my_likes_listview.setOnRefreshListener(this);
        // The footer is added here, before any adapter exists, and GetShowData later shows it only
        // when the last page is reached.
        initFooter();
        my_likes_back = (ImageView) findViewById(R.id.my_likes_back);
        my_likes_pro = (RelativeLayout) findViewById(R.id.my_likes_pro);
        my_likes_progress = (EasyProgress) findViewById(R.id.my_likes_progress);
        my_likes_nodata = (TextView) findViewById(R.id.my_likes_nodata);
        my_likes_nodata_layout = (LinearLayout) findViewById(R.id.my_likes_nodata_layout);
        my_likes_title = (TextView) findViewById(R.id.my_likes_title);
        my_likes_title.setText("看过");
        my_likes_share = (ImageView) findViewById(R.id.my_likes_share);
        my_likes_controll = (TextView) findViewById(R.id.my_likes_controll);
        my_likes_title_layout = (RelativeLayout) findViewById(R.id.my_likes_title_layout);
        my_likes_title_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                my_likes_listview.smoothScrollToPosition(0);
            }
        });
        // Flips the adapter's controllState and redraws the rows, with the label changed to match.
        // Taps before the first page has built an adapter do nothing.
        my_likes_controll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(myCommentAdapter!=null){
                    if(myCommentAdapter.controllState){
                        my_likes_controll.setText("管理");
                        myCommentAdapter.controllState = false;
                        myCommentAdapter.notifyDataSetChanged();
                    }else{
                        my_likes_controll.setText("完成");
                        myCommentAdapter.controllState = true;
                        myCommentAdapter.notifyDataSetChanged();
                    }

                }
            }
        });
        my_likes_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ZhugeSDK.getInstance().onEvent(MyComments.this, "V3.1_看过页点击退出按钮");
                finish();
                MyComments.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
            }
        });
    }
    private void initFooter() {
        View footer_list = LayoutInflater.from(this).inflate(R.layout.my_likes_footer, null);
        my_likes_footer_view = footer_list.findViewById(R.id.my_likes_footer_view);
        my_likes_listview.addFooterView(footer_list);
    }

    @Override
    public void onBackPressed() {
        // The analytics event and the exit animation run after super, once the activity has
        // already begun finishing.
        super.onBackPressed();
        ZhugeSDK.getInstance().onEvent(this, "V3.1_看过页点击系统退出按钮");
        overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ZhugeSDK.getInstance().init(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    public void onRefresh() {
        // When offline the refresh indicator is still ended, so the list does not stay in its
        // refreshing state.
        if(commonUtil.isNetworkAvailable()){
            new GetShowData(DRAG_INDEX).execute();
        }else{
            my_likes_listview.onRefreshComplete();
        }
    }
    @Override
    public void onLoadMore() {
        if(commonUtil.isNetworkAvailable()){
            new GetShowData(DRAG_MORE).execute();
        }else{
            // Passing false, the same value used when more pages remain, leaves load-more open for
            // a later retry.
            my_likes_listview.onLoadMoreComplete(false);
        }
    }
    /**
     * Fetches a fresh formhash and stores it in the shared field. A null response or a missing key
     * leaves the previous value, and with no onPostExecute nothing on screen reacts to it.
     */
    class GetFormhash extends AsyncTask<String, String, String> {
        boolean Net = true;
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String GetDataUrl_ding = CommonUtil.SERVER_IP+"api/appversion/android.php?androidflag=1";
            JSONObject json = jp.makeHttpRequest(GetDataUrl_ding, "GET",params);
            if(json==null){
                Net = false;
            }else{
                try {
                    JSONObject c = json.getJSONObject("data");
                    formhash = c.getString("formhash");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
    /**
     * Loads one page in the mode given at construction. doInBackground fills mapList and sets Net,
     * and onPostExecute applies the result to the list.
     */
    class GetShowData extends AsyncTask<String, String, String> {
        boolean Net = true;
        private int index;
        private List<Map<String, Object>> mapList;
        public GetShowData(int index) {
            this.index = index;
        }
        protected String doInBackground(String... args) {
            // The page is adjusted before the request: a refresh resets it to 1 and load-more
            // advances it, e.g. 2 becomes 3. Failures below roll the increment back, so the same
            // page is asked for again.
            if(index==DRAG_INDEX){
                page = 1;
            }else{
                page++;
            }
            mapList = new ArrayList<Map<String, Object>>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String GetDataUrl = "";
            // The own list is requested without a uid parameter, while another user's list adds
            // uid=fromuid.
            if(fromuid.equals("")){
                GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&do=threadreply&from=space&androidflag=1&"+"page="+page;
            }else{
                GetDataUrl = CommonUtil.SERVER_IP+"home.php?mod=space&do=threadreply&from=space&androidflag=1&"+"uid="+fromuid+"&page="+page;
            }
            // With neither a stored uid nor a fromuid no request is made. Net stays true and
            // mapList stays empty, so onPostExecute shows the empty state.
            if(!uid.equals("")||!fromuid.equals("")){
                JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET",params);
                if(json==null){
                    Net = false;
                    // Undoing the increment keeps page pointing at the last page actually loaded.
                    if(index==DRAG_MORE){
                        page--;
                    }
                }else{
                    try {
                        JSONObject c = json.getJSONObject("data");
                        // nextpage is stored before the list is parsed, so it is already updated
                        // even if parsing the rows fails.
                        nextpage = c.getString("nextpage");
                        JSONArray jArray = c.getJSONArray("list");
                        for(int i=0;i<jArray.length();i++){
                            JSONObject item = jArray.getJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("from","comment");
                            map.put("tid",item.get("tid"));
                            map.put("subject",item.get("subject"));
                            map.put("replies",item.get("replies"));
                            map.put("liketimes",item.get("liketimes"));
                            map.put("collections",item.get("collections"));
                            map.put("author", item.get("author"));
                            map.put("authorid",item.get("authorid"));
                            map.put("dateline",item.get("dateline"));
                            map.put("special",item.get("special"));
                            map.put("message",item.get("message"));
                            map.put("isliked",item.get("isliked"));
                            // long replies are cut to 30 characters
                             if(item.get("replycontent").toString().length()>30){
                                 // A 45-character reply is stored as its first 30 characters plus
                                 // "...", 33 in all. Shorter replies keep the raw JSON value.
                                 map.put("replycontent",item.get("replycontent").toString().substring(0,30)+"...");
                             }else{
                                 map.put("replycontent",item.get("replycontent"));
                             }
                            map.put("movierating",item.get("movierating"));
                            JSONObject moviedata = item.getJSONObject("moviedata");
                            // Only the first row of the first page sets the share image, so
                            // appended pages never change it.
                            if(page==1&&i==0){
                                shareImage = CommonUtil.SERVER_IP+moviedata.get("image");
                            }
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
                            mapList.add(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure keeps the rows already built. Load-more rolls page back
                        // only when no row was read, so a partly read page counts as loaded.
                        if(index==DRAG_MORE && mapList.isEmpty()){
                            page--;
                        }
                    }
                }
            }
            return null;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The spinner is hidden for every outcome, success or failure.
            my_likes_progress.setVisibility(View.GONE);
            if(Net){
                if(index==DRAG_INDEX){
                    // An empty first page hides sharing and management and shows the no-data
                    // layout instead.
                    if(mapList.size()==0){
                        my_likes_share.setVisibility(View.GONE);
                        my_likes_controll.setVisibility(View.GONE);
                        // Another user's list, meaning a non-empty fromuid that differs from the
                        // own uid, gets a plain message. The own list gets a message that opens
                        // ScrollPage when tapped.
                        if(!fromuid.equals("")&&!fromuid.equals(uid)){
                            my_likes_nodata.setText("TA还没有看过的电影记录");
                        }else{
                            my_likes_nodata.setText(Html.fromHtml("你还没有看过的记录"));
                            my_likes_nodata.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(MyComments.this, ScrollPage.class);
                                    MyComments.this.startActivity(intent);
                                }
                            });
                        }
                        my_likes_nodata_layout.setVisibility(View.VISIBLE);
                    }else{
                        // Management is offered only on the own list, including when fromuid
                        // equals the signed-in uid.
                        if(!fromuid.equals("")&&!fromuid.equals(uid)){
                            my_likes_controll.setVisibility(View.GONE);
                        }else{
                            my_likes_controll.setVisibility(View.VISIBLE);
                        }
                        my_likes_nodata_layout.setVisibility(View.GONE);
                        my_likes_share.setVisibility(View.VISIBLE);
                        my_likes_share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A mynumber extra shares the own list with a uid link, and
                                // otherwise a henumber extra shares the other user's list with a
                                // fromuid link. Both use the first-page image, and with neither
                                // extra the tap does nothing.
                                if(getIntent().getStringExtra("mynumber")!=null){
                                    String mynumber = getIntent().getStringExtra("mynumber");
                                    SharePopup sharePopup = new SharePopup(MyComments.this,"我看过的电影","这是我看过的" + mynumber +"部电影，拿去不谢。",shareImage,CommonUtil.SERVER_IP+"home.php?mod=space&do=threadreply&from=space&uid="+uid);
                                }else if(getIntent().getStringExtra("henumber")!=null){
                                    String henumber = getIntent().getStringExtra("henumber");
                                    String hename = getIntent().getStringExtra("username");
                                    SharePopup sharePopup = new SharePopup(MyComments.this,hename+"看过的电影","这是" +hename +"看过的" + henumber +"部电影，拿去不谢。",shareImage,CommonUtil.SERVER_IP+"home.php?mod=space&do=threadreply&from=space&uid="+fromuid);
                                }


                            }
                        });
                    }
                    my_likes_pro.setVisibility(View.GONE);
                    // Each refresh builds a new adapter over the fresh rows, so earlier appended
                    // pages are dropped.
                    myCommentAdapter = new MyCommentAdapter(MyComments.this,mapList,formhash,true,false);
                    my_likes_listview.setAdapter(myCommentAdapter);
                    my_likes_listview.onRefreshComplete();
                    // A nextpage of "0" ends load-more with true and shows the footer as the end
                    // marker. Any other value keeps load-more open and the footer hidden.
                    if(nextpage.equals("0")){
                        my_likes_listview.onLoadMoreComplete(true);
                        my_likes_footer_view.setVisibility(View.VISIBLE);
                    }else{
                        my_likes_listview.onLoadMoreComplete(false);
                        my_likes_footer_view.setVisibility(View.GONE);
                    }
                }else{
                    // Appending writes straight into the adapter's list, so this branch needs an
                    // adapter built by an earlier successful first-page load.
                    myCommentAdapter.mList.addAll(mapList);
                    myCommentAdapter.notifyDataSetChanged();
                    if(nextpage.equals("0")){
                        my_likes_listview.onLoadMoreComplete(true);
                        my_likes_footer_view.setVisibility(View.VISIBLE);
                    }else{
                        my_likes_listview.onLoadMoreComplete(false);
                        my_likes_footer_view.setVisibility(View.GONE);
                    }
                }
            }else{
                // A null response on either refresh or load-more ends here, and the list's refresh
                // or load-more is ended.
                if(index==DRAG_INDEX){
                    my_likes_listview.onRefreshComplete();
                }else{
                    my_likes_listview.onLoadMoreComplete(false);
                }
                CommonUtil.setNetworkMethod(MyComments.this);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the progress view if it is still showing when the activity is destroyed.
        if(my_likes_progress != null && my_likes_progress.getVisibility() == View.VISIBLE){
            my_likes_progress.setVisibility(View.GONE);
        }
    }
}
