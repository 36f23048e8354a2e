/*
 * Shows the movie activities for the chosen city in a two-page ViewPager: page 0 lists them newest
 * first and page 1 lists them by nearness. Each page is a pull-to-refresh list, filled by its own
 * AsyncTask. The task builds a GET URL from the city id and the app-wide coordinates, turns the
 * JSON "list" into one map per item, and then either replaces or appends to that page's adapter.
 * The tasks share several activity fields: the page counters, the nextpage strings and formhash,
 * plus selector, which sends the list callbacks to the right task. onCreate must set the city and
 * build the list views before the first requests. onResume reloads both lists when the stored city
 * changes or when MyApplication.orderstatus is no longer "-1", and a tab indicator image slides
 * with a TranslateAnimation whenever the page changes.
 */
package com.mp.fanpian.see;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.createactivity.CreateActivity;
import com.mp.fanpian.userinfo.Login;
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

/**
 * Every list registers this activity as its refresh and load-more listener. Those callbacks take
 * no arguments, so onRefresh and onLoadMore use the selector field to tell which list fired.
 */
public class SeeAllMovie extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener {

    /**
     * Built during field initialization with this activity as its context. It is used for the
     * network check before each request and again at refresh and load-more time.
     */
    private CommonUtil commonUtil = new CommonUtil(this);
    /**
     * Created in onCreate before any task is executed, because every task's doInBackground sends
     * its request through it.
     */
    private JSONParser jp;

    private ImageView see_all_back;

    /**
     * see_all_movie_nodata is one label shared by both pages. The last refresh that is allowed to
     * touch it decides whether it is visible.
     */
    private TextView see_all_city, see_all_movie_nodata, see_all_movie_create;

    /**
     * Loading overlay. The first refresh that finds it visible fades it out. onResume hides it
     * outright before reloading, so later results skip the fade.
     */
    private RelativeLayout see_all_pro;

    private RelativeLayout see_all_title_layout;

    private EasyProgress see_all_progress;

    /**
     * One list per ordering: content_listview is newest, content_listview1 is nearest, and
     * content_listview2 is the week filter. Only the first two are added to the pager's views.
     */
    private DragListViewNoFooter content_listview;
    private DragListViewNoFooter content_listview1;
    private DragListViewNoFooter content_listview2;

    /**
     * Each adapter is created lazily by the first successful refresh of its list. A load-more
     * result is appended to the existing adapter, so that adapter must already exist.
     */
    private SeeAllAdapter seeAllAdapter;
    private SeeAllAdapter seeAllAdapter1;
    private SeeAllAdapter seeAllAdapter2;

    /**
     * Request modes passed to the tasks. DRAG_INDEX resets its counter to page 1 and replaces the
     * list; DRAG_MORE requests the next page and appends to the list.
     */
    private int DRAG_INDEX = 1, DRAG_MORE = 2;
    /**
     * The last page number requested for each list. A task sets it in the background before
     * building its URL.
     */
    private int page = 1;
    private int page1 = 1;
    private int page2 = 1;
    private List<Map<String, Object>> mapList2 = new ArrayList<Map<String, Object>>();
    /**
     * The nextpage value from each list's latest response, kept as a string. When it equals "0"
     * the task passes true to onLoadMoreComplete; any other value passes false.
     */
    private String nextpage = "";
    private String nextpage1 = "";
    private String nextpage2 = "";
    /**
     * One field shared by all tasks and overwritten by every response that parses up to the
     * formhash key. Only GetMovieData hands it to an adapter (seeAllAdapter).
     */
    private String formhash = "";

    /**
     * 头标
     **/
    private ImageView image;
    /**
     * Decoded only to read its width. That width sets offset here and the step distances in
     * MyPageChangeListener.
     */
    private Bitmap bmpW;
    /**
     * Left margin that centres the indicator bitmap inside a half-screen tab cell; initViewPager
     * has the formula and a worked example.
     */
    private int offset;
    private ViewPager viewPager;
    private List<View> listViews;

    private TextView t1, t2, t3;

    /**
     * The city currently shown. onResume compares it with the stored preference to detect a
     * change, and currCityid goes into every request URL.
     */
    private String currCity = "";
    private String currCityid = "";

    /**
     * The page the indicator currently sits on. onPageSelected reads it as the animation's
     * starting point before replacing it with the new page.
     */
    private int currIndex = 0;

    /**
     * The active tab index, set by DoClick and onPageSelected. onRefresh and onLoadMore route by
     * it, and GetMovieData1 updates the no-data label only while it is 1.
     */
    private int selector = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.getNight(this);
        setContentView(R.layout.see_all_movie);
        // The reverse animation pair is used in onBackPressed and on the back button, so leaving
        // mirrors the entry.
        this.overridePendingTransition(R.anim.right_to_center,
                R.anim.center_to_left);

        jp = new JSONParser(this);

        // The order matters here. initAttr sets currCityid, which the request URLs read, and
        // initViewPager creates the list views that onPostExecute animates and fills; both must
        // run before the tasks start.
        initAttr();

        initViewPager();

        // Only the two pages placed in the pager are requested here. With no network nothing is
        // requested at this point.
        if (commonUtil.isNetworkAvailable()) {
            // 获取电影列表
            new GetMovieData(DRAG_INDEX).execute();
            new GetMovieData1(DRAG_INDEX).execute();
        }

    }

	/*
	 * 为滑动提供服务
	 */

    private void initViewPager() {
        // Builds the two pager pages from separate layouts, registers this activity for their list
        // callbacks, and sizes and positions the tab indicator.
        t1 = (TextView) findViewById(R.id.t1);
        t2 = (TextView) findViewById(R.id.t2);
        t3 = (TextView) findViewById(R.id.t3);
        image = (ImageView) findViewById(R.id.image);
        viewPager = (ViewPager) findViewById(R.id.see_all_viewPager);
        listViews = new ArrayList<View>();
        LayoutInflater mInflater = LayoutInflater.from(this);

        // 按最新排序
        View content = mInflater.inflate(R.layout.cotent, null);
        content_listview = (DragListViewNoFooter) content
                .findViewById(R.id.content_listview);
        // Each list reports pull-down and scroll-to-end events back to this activity.
        content_listview.setOnRefreshListener(this);

        // 离我最近
        View content1 = mInflater.inflate(R.layout.cotent1, null);
        content_listview1 = (DragListViewNoFooter) content1
                .findViewById(R.id.content_listview1);
        content_listview1.setOnRefreshListener(this);

        // 本周新片
        View content2 = mInflater.inflate(R.layout.cotent2, null);
        content_listview2 = (DragListViewNoFooter) content2
                .findViewById(R.id.content_listview2);
        content_listview2.setOnRefreshListener(this);

        // The position in listViews is the page index: 0 is newest and 1 is nearest. DoClick
        // indices, the onPageSelected cases and the selector values all follow this numbering.
        listViews.add(content);
        listViews.add(content1);

        // 给t1 t2 设置监听
        t1.setOnClickListener(new DoClick(0));
        // Only t1 and t2 get click handlers, one for each page in the pager.
        t2.setOnClickListener(new DoClick(1));

        // 获取动画图片的宽度值
        bmpW = BitmapFactory.decodeResource(getResources(),
                R.drawable.notification);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Worked example: with screenW 1080 and a 40 px bitmap, offset is (540 - 40) / 2 = 250, so
        // the bitmap starts 250 px into the 540 px first cell and sits centred in it.
        offset = ((screenW / 2) - bmpW.getWidth()) / 2;// 计算移动的偏移量
        Matrix matrix = new Matrix();
        // The matrix shifts the drawn bitmap inside the ImageView, not the view itself, which
        // places it at the page 0 position.
        matrix.postTranslate(offset, 0);
        image.setImageMatrix(matrix);// 设置动画初始位置
        // 改变image的宽度
        ViewGroup.LayoutParams para = image.getLayoutParams();
        // Sets the indicator view to half the screen width, one cell per page. The change is made
        // on the view's existing params object.
        para.width = screenW / 2;
        pagerAdapter adapter = new pagerAdapter(listViews);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // This listener must be built here, after offset and bmpW are set, because its distance
        // fields are computed when it is constructed.
        viewPager.setOnPageChangeListener(new MyPageChangeListener());

    }

    /**
     * Binds the header views and picks the city. The stored "selectcity" preference is used when
     * its city is non-empty; otherwise the app-wide city and id from MyApplication are used.
     */
    private void initAttr() {
        see_all_back = (ImageView) this.findViewById(R.id.see_all_back);

        see_all_pro = (RelativeLayout) this.findViewById(R.id.see_all_pro);

        see_all_progress = (EasyProgress) this
                .findViewById(R.id.see_all_progress);

        see_all_title_layout = (RelativeLayout) this
                .findViewById(R.id.see_all_title_layout);

        see_all_city = (TextView) this.findViewById(R.id.see_all_city);

        see_all_movie_nodata = (TextView) this
                .findViewById(R.id.see_all_movie_nodata);

        see_all_movie_create = (TextView) this
                .findViewById(R.id.see_all_movie_create);

        SharedPreferences selectcity = getSharedPreferences("selectcity",
                Context.MODE_PRIVATE);

        if (selectcity.getString("city", "").equals("")) {

            currCity = MyApplication.cityname;
            currCityid = MyApplication.cityid;

        } else {
            currCity = selectcity.getString("city", "");
            // The default for cityid is currCityid, which still holds its field initializer at
            // this point.
            currCityid = selectcity.getString("cityid", currCityid);
        }
        see_all_city.setText(currCity);

        see_all_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes first, then applies the reversed transition so the exit slides the
                // opposite way from the entry.
                finish();

                overridePendingTransition(R.anim.left_to_center,
                        R.anim.center_to_right);

            }
        });

        see_all_city.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // On return, onResume compares the "selectcity" preference with currCity, so a
                // different stored city reloads both lists.
                Intent intent = new Intent(SeeAllMovie.this, SelectCity.class);
                startActivity(intent);

            }
        });

        see_all_movie_create.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences userinfo = getSharedPreferences("userinfo",
                        Context.MODE_PRIVATE);

                // The user counts as logged in only when "userinfo" holds a non-empty uid. Without
                // one, Login opens instead of CreateActivity.
                if (userinfo.getString("uid", "").equals("")) {
                    // 没登录跳转登录
                    Intent intent = new Intent(SeeAllMovie.this, Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SeeAllMovie.this,
                            CreateActivity.class);
                    startActivity(intent);
                }

            }
        });

        see_all_title_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the title bar jumps the visible page's list back to its first row. The
                // child-count check skips a list that has no rows laid out yet.
                if (viewPager.getCurrentItem() == 0) {
                    if (content_listview.getChildCount() > 0) {
                        content_listview.setSelection(0);
                    }
                } else if (viewPager.getCurrentItem() == 1) {
                    if (content_listview1.getChildCount() > 0) {
                        content_listview1.setSelection(0);
                    }
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        // The animation pair is applied after super so this closing transition is used in place of
        // the default one.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_center,
                R.anim.center_to_right);
    }

    @Override
    public void onResume() {

        super.onResume();

        SharedPreferences selectcity = getSharedPreferences("selectcity",
                Context.MODE_PRIVATE);

        // Reloads only when the stored city is non-empty and differs from currCity, for example
        // after picking another city on SelectCity. Returning with the same city changes nothing.
        if (!selectcity.getString("city", "").equals(currCity)
                && !selectcity.getString("city", "").equals("")) {

            currCity = selectcity.getString("city", "");
            currCityid = selectcity.getString("cityid", "");

            if (commonUtil.isNetworkAvailable()) {
                // Hides both loading views before the reload, so onPostExecute skips the overlay
                // fade and simply refreshes the lists.
                see_all_pro.setVisibility(View.GONE);
                see_all_progress.setVisibility(View.GONE);
                new GetMovieData(DRAG_INDEX).execute();
                new GetMovieData1(DRAG_INDEX).execute();
            }
            see_all_city.setText(currCity);

        }

        // Any value other than "-1" triggers a reload of both lists. The flag is reset to "-1"
        // even without network, so one change causes at most one reload attempt.
        if (!MyApplication.orderstatus.equals("-1")) {// 下单过后返回数据改变
            // 获取电影列表
            if (commonUtil.isNetworkAvailable()) {
                see_all_pro.setVisibility(View.GONE);
                see_all_progress.setVisibility(View.GONE);
                new GetMovieData(DRAG_INDEX).execute();
                new GetMovieData1(DRAG_INDEX).execute();
            }

            MyApplication.orderstatus = "-1";
        }
        // Paired with MobclickAgent.onPause in onPause to bracket the analytics session for this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the progress view at teardown if it is still showing.
        if (see_all_progress != null
                && see_all_progress.getVisibility() == View.VISIBLE) {
            see_all_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the newest-first page. doInBackground sets the page, requests it and parses items into
     * mapList off the UI thread. onPostExecute then runs on the UI thread and applies the result
     * to content_listview and seeAllAdapter.
     */
    class GetMovieData extends AsyncTask<String, String, String> {

        private int index;

        /**
         * Set to false only when the parser returns no JSON at all. A JSON structure error leaves
         * it true, so onPostExecute still applies whatever items were parsed.
         */
        boolean Net = true;

        /**
         * A fresh list for each task, holding only this response's rows. On refresh it becomes the
         * adapter's list object itself; on load-more its rows are appended to the adapter's list.
         */
        private List<Map<String, Object>> mapList;

        public GetMovieData(int index) {
            this.index = index;
        }

        protected String doInBackground(String... args) {

            // Remembers the page so a failed request can be undone. For example, with page 3 a
            // DRAG_MORE moves to 4; if no JSON comes back, page returns to 3 and the next scroll
            // asks for page 4 again.
            final int oldPage = page;
            if (index == DRAG_INDEX) {
                page = 1;
            } else {
                page += 1;
            }

            mapList = new ArrayList<Map<String, Object>>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The query carries the city id, MyApplication.mybig as longitude, mysmall as
            // latitude, orderby=new and the page. The params list stays empty because everything
            // travels in the GET URL.
            String GetDataUrl = CommonUtil.SERVER_IP
                    + "forum.php?mod=movieactivity&cityid=" + currCityid
                    + "&longitude=" + MyApplication.mybig + "&latitude="
                    + MyApplication.mysmall
                    + "&orderby=new&androidflag=1&page=" + page;

            JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);

            if (json == null) {
                Net = false;
                page = oldPage;
                return null;
            } else {

                try {

                    JSONObject Data = json.getJSONObject("data");

                    // toString accepts nextpage whether the server sends it as a number or a
                    // string; onPostExecute compares the result with "0".
                    nextpage = Data.get("nextpage").toString();

                    formhash = Data.getString("formhash");

                    // A missing data, nextpage, formhash or list key ends up in the outer catch
                    // before any item is parsed, so mapList stays empty.
                    JSONArray movieArrays = Data.getJSONArray("list");

                    for (int i = 0; i < movieArrays.length(); i++) {
                        // The per-item try means one malformed item is skipped and the loop
                        // continues with the next one.
                        try {

                        JSONObject jsonObj = movieArrays.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();

                        map.put("tid", jsonObj.get("tid"));
                        map.put("authorid", jsonObj.get("authorid"));
                        map.put("author", jsonObj.get("author"));
                        map.put("dateline", jsonObj.get("dateline"));
                        map.put("subject", jsonObj.get("subject"));
                        map.put("distance", jsonObj.get("distance"));
                        map.put("replies", jsonObj.get("replies"));
                        map.put("city", jsonObj.get("city"));
                        // The image value in the response is appended to CommonUtil.SERVER_IP to
                        // form the address stored for the item.
                        map.put("image", CommonUtil.SERVER_IP
                                + jsonObj.get("image"));
                        map.put("movieactivityaddress",
                                jsonObj.get("movieactivityaddress"));
                        map.put("mapapimark", jsonObj.get("mapapimark"));
                        map.put("movieactivityspacetype",
                                jsonObj.get("movieactivityspacetype"));
                        // The user's order state is nested under myactivitystatus; it is flattened
                        // into the orderstatus and orderid keys of the item map.
                        JSONObject myactivitystatus = jsonObj
                                .getJSONObject("myactivitystatus");
                        map.put("orderstatus", myactivitystatus
                                .get("orderstatus"));
                        map.put("orderid", myactivitystatus.get("orderid"));
                        map.put("movieactivitynumremain",
                                jsonObj.get("movieactivitynumremain"));
                        map.put("movieactivitystarttime",
                                jsonObj.get("movieactivitystarttime"));
                        map.put("moviespacetitle",
                                jsonObj.get("moviespacetitle"));
                        map.put("movieactivitytelephone",
                                jsonObj.get("movieactivitytelephone"));
                        map.put("movieactivityprice",
                                jsonObj.get("movieactivityprice"));

                        JSONArray relatemoviesArray = jsonObj
                                .getJSONArray("relatemovies");

                        // Only the first related movie is used. An empty relatemovies array, like
                        // any missing key in an item, throws JSONException and skips that item;
                        // the other items stay in the list.
                        map.put("moviename", relatemoviesArray.getJSONObject(0)
                                .get("itemtitle"));
                        map.put("movieid",
                                relatemoviesArray.getJSONObject(0).get("tid"));
                        map.put("moviescore",
                                relatemoviesArray.getJSONObject(0).get(
                                        "itemratingaverage"));

                        // Only items whose every lookup succeeded reach mapList.
                        mapList.add(map);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    // A load-more whose response lacked the expected structure and produced no
                    // items steps page back by one. For example, 4 goes back to 3, so the same
                    // page is requested next time.
                    if (index == DRAG_MORE && mapList.isEmpty()) {
                        page -= 1;
                    }

                }
            }

            // The return value is always null. The result reaches onPostExecute through Net,
            // mapList and the shared fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // The progress view is hidden on every outcome, including network failure.
            see_all_progress.setVisibility(View.GONE);

            if (Net) {

                if (index == DRAG_INDEX) {

                    // On refresh this task always sets the no-data label from its own item count,
                    // whichever tab is selected.
                    if (mapList.size() == 0) {
                        see_all_movie_nodata.setVisibility(View.VISIBLE);
                    } else {
                        see_all_movie_nodata.setVisibility(View.GONE);
                    }

                    // The overlay fade runs only when the overlay is still visible, which in
                    // practice is the first completed load.
                    if (see_all_pro.getVisibility() == View.VISIBLE) {
                        Animation anim = AnimationUtils.loadAnimation(
                                SeeAllMovie.this, R.anim.alpha_have_none);
                        see_all_pro.setAnimation(anim);
                        see_all_pro.startAnimation(anim);
                        see_all_pro.setVisibility(View.GONE);

                    }

                    // The list is faded in only if it is currently GONE; later refreshes leave its
                    // visibility alone.
                    if (content_listview.getVisibility() == View.GONE) {
                        Animation anim = AnimationUtils.loadAnimation(
                                SeeAllMovie.this, R.anim.alpha_none_have);
                        content_listview.setAnimation(anim);
                        content_listview.startAnimation(anim);

                        content_listview.setVisibility(View.VISIBLE);
                    }

                    // The first refresh creates the adapter and attaches it to the list. Later
                    // refreshes swap in the new list and notify. formhash is handed over in both
                    // cases.
                    if (seeAllAdapter == null) {
                        seeAllAdapter = new SeeAllAdapter(SeeAllMovie.this,
                                mapList);
                        content_listview.setAdapter(seeAllAdapter);
                        seeAllAdapter.formhash = formhash;

                    } else {
                        seeAllAdapter.mList = mapList;
                        seeAllAdapter.notifyDataSetChanged();
                        seeAllAdapter.formhash = formhash;
                    }

                    // Ends the pull-down state first, then sets the load-more state from nextpage,
                    // so a fresh page 1 shows the right footer state.
                    content_listview.onRefreshComplete();
                    if (nextpage.equals("0")) {

                        content_listview.onLoadMoreComplete(true);
                    } else {
                        content_listview.onLoadMoreComplete(false);
                    }

                } else {

                    // Appends to the adapter's current rows. This relies on an earlier refresh
                    // having created seeAllAdapter.
                    seeAllAdapter.mList.addAll(mapList);
                    seeAllAdapter.notifyDataSetChanged();
                    seeAllAdapter.formhash = formhash;

                    if (nextpage.equals("0")) {
                        content_listview.onLoadMoreComplete(true);
                    } else {
                        content_listview.onLoadMoreComplete(false);
                    }

                }

            } else {

                // When no response came back, the task ends whichever indicator its mode started,
                // passes false for load-more, then calls CommonUtil.setNetworkMethod.
                if (index == DRAG_INDEX) {
                    content_listview.onRefreshComplete();
                } else {
                    content_listview.onLoadMoreComplete(false);
                }
                CommonUtil.setNetworkMethod(SeeAllMovie.this);
            }

        }

    }

    /**
     * Loads the nearest-first page with the same flow as GetMovieData, using page1, nextpage1,
     * mapList1, content_listview1 and seeAllAdapter1. It differs in that it never hands formhash
     * to its adapter and only changes the no-data label while selector is 1.
     */
    class GetMovieData1 extends AsyncTask<String, String, String> {
        private int index;

        boolean Net = true;

        private List<Map<String, Object>> mapList1;

        public GetMovieData1(int index) {
            this.index = index;
        }

        protected String doInBackground(String... args) {

            // The same rollback scheme as GetMovieData applies to page1. For example, page1 2
            // becomes 3 on DRAG_MORE and returns to 2 if the request fails.
            final int oldPage = page1;
            if (index == DRAG_INDEX) {
                page1 = 1;
            } else {
                page1 += 1;
            }

            mapList1 = new ArrayList<Map<String, Object>>();

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Identical to GetMovieData's URL except for orderby=near and the page1 counter.
            String GetDataUrl = CommonUtil.SERVER_IP
                    + "forum.php?mod=movieactivity&cityid=" + currCityid
                    + "&longitude=" + MyApplication.mybig + "&latitude="
                    + MyApplication.mysmall
                    + "&orderby=near&androidflag=1&page=" + page1;

            JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);

            if (json == null) {
                Net = false;
                page1 = oldPage;
                return null;
            } else {

                try {

                    JSONObject Data = json.getJSONObject("data");

                    nextpage1 = Data.get("nextpage").toString();

                    // Writes the shared formhash field. seeAllAdapter1 does not receive it; the
                    // next GetMovieData completion passes along the value current at that time.
                    formhash = Data.getString("formhash");

                    JSONArray movieArrays = Data.getJSONArray("list");

                    for (int i = 0; i < movieArrays.length(); i++) {
                        try {

                        JSONObject jsonObj = movieArrays.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();

                        map.put("tid", jsonObj.get("tid"));
                        map.put("authorid", jsonObj.get("authorid"));
                        map.put("author", jsonObj.get("author"));
                        map.put("dateline", jsonObj.get("dateline"));
                        map.put("subject", jsonObj.get("subject"));
                        map.put("distance", jsonObj.get("distance"));
                        map.put("replies", jsonObj.get("replies"));
                        map.put("city", jsonObj.get("city"));
                        map.put("image", CommonUtil.SERVER_IP
                                + jsonObj.get("image"));
                        map.put("movieactivityaddress",
                                jsonObj.get("movieactivityaddress"));
                        map.put("mapapimark", jsonObj.get("mapapimark"));
                        map.put("movieactivityspacetype",
                                jsonObj.get("movieactivityspacetype"));
                        JSONObject myactivitystatus = jsonObj
                                .getJSONObject("myactivitystatus");
                        map.put("orderstatus", myactivitystatus
                                .get("orderstatus"));
                        map.put("orderid", myactivitystatus.get("orderid"));
                        map.put("movieactivitynumremain",
                                jsonObj.get("movieactivitynumremain"));
                        map.put("movieactivitystarttime",
                                jsonObj.get("movieactivitystarttime"));
                        map.put("moviespacetitle",
                                jsonObj.get("moviespacetitle"));
                        map.put("movieactivitytelephone",
                                jsonObj.get("movieactivitytelephone"));
                        map.put("movieactivityprice",
                                jsonObj.get("movieactivityprice"));

                        JSONArray relatemoviesArray = jsonObj
                                .getJSONArray("relatemovies");

                        map.put("moviename", relatemoviesArray.getJSONObject(0)
                                .get("itemtitle"));
                        map.put("movieid",
                                relatemoviesArray.getJSONObject(0).get("tid"));
                        map.put("moviescore",
                                relatemoviesArray.getJSONObject(0).get(
                                        "itemratingaverage"));

                        mapList1.add(map);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    // Same rule as GetMovieData: a structurally bad load-more that produced no
                    // items moves page1 back by one.
                    if (index == DRAG_MORE && mapList1.isEmpty()) {
                        page1 -= 1;
                    }

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            see_all_progress.setVisibility(View.GONE);

            if (Net) {

                if (index == DRAG_INDEX) {

                    // Changes the label only while tab 1 is selected, so a load of this list that
                    // finishes while tab 0 shows does not override tab 0's label. With any other
                    // selector the label keeps its current state.
                    if (selector == 1 && mapList1.size() == 0) {
                        see_all_movie_nodata.setVisibility(View.VISIBLE);
                    } else if (selector == 1) {
                        see_all_movie_nodata.setVisibility(View.GONE);
                    }

                    if (see_all_pro.getVisibility() == View.VISIBLE) {
                        Animation anim = AnimationUtils.loadAnimation(
                                SeeAllMovie.this, R.anim.alpha_have_none);
                        see_all_pro.setAnimation(anim);
                        see_all_pro.startAnimation(anim);
                        see_all_pro.setVisibility(View.GONE);

                    }

                    if (content_listview1.getVisibility() == View.GONE) {
                        Animation anim = AnimationUtils.loadAnimation(
                                SeeAllMovie.this, R.anim.alpha_none_have);
                        content_listview1.setAnimation(anim);
                        content_listview1.startAnimation(anim);

                        content_listview1.setVisibility(View.VISIBLE);
                    }

                    // First refresh creates and attaches seeAllAdapter1; later refreshes replace
                    // its mList and notify.
                    if (seeAllAdapter1 == null) {
                        seeAllAdapter1 = new SeeAllAdapter(SeeAllMovie.this,
                                mapList1);
                        content_listview1.setAdapter(seeAllAdapter1);

                    } else {
                        seeAllAdapter1.mList = mapList1;
                        seeAllAdapter1.notifyDataSetChanged();
                    }

                    content_listview1.onRefreshComplete();
                    if (nextpage1.equals("0")) {

                        content_listview1.onLoadMoreComplete(true);
                    } else {
                        content_listview1.onLoadMoreComplete(false);
                    }

                } else {

                    // Appends to the adapter's rows. This relies on a prior refresh having created
                    // seeAllAdapter1.
                    seeAllAdapter1.mList.addAll(mapList1);
                    seeAllAdapter1.notifyDataSetChanged();

                    if (nextpage1.equals("0")) {
                        content_listview1.onLoadMoreComplete(true);
                    } else {
                        content_listview1.onLoadMoreComplete(false);
                    }

                }

            } else {
                // When no response came back, ends the matching indicator on content_listview1,
                // then calls setNetworkMethod.
                if (index == DRAG_INDEX) {
                    content_listview1.onRefreshComplete();
                } else {
                    content_listview1.onLoadMoreComplete(false);
                }
                CommonUtil.setNetworkMethod(SeeAllMovie.this);
            }

        }
    }

    /**
     * Loads the week-filtered list (orderby=new with datesel=week) into content_listview2 through
     * page2, nextpage2, the mapList2 field and seeAllAdapter2. Items are parsed without a per-item
     * try.
     */
    class GetMovieData2 extends AsyncTask<String, String, String> {
        private int index;

        boolean Net = true;

        public GetMovieData2(int index) {
            this.index = index;
        }

        protected String doInBackground(String... args) {

            if (index == DRAG_INDEX) {
                page2 = 1;
            } else {
                page2 += 1;
            }

            // mapList2 is an activity field replaced on every run, not a field of the task.
            mapList2 = new ArrayList<Map<String, Object>>();

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            String GetDataUrl = CommonUtil.SERVER_IP
                    + "forum.php?mod=movieactivity&cityid=" + currCityid
                    + "&longitude=" + MyApplication.mybig + "&latitude="
                    + MyApplication.mysmall
                    + "&orderby=new&datesel=week&androidflag=1&page=" + page2;

            JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);

            if (json == null) {
                Net = false;
                return null;
            } else {

                try {

                    JSONObject Data = json.getJSONObject("data");

                    nextpage2 = Data.get("nextpage").toString();

                    formhash = Data.getString("formhash");

                    JSONArray movieArrays = Data.getJSONArray("list");

                    // Any failed lookup on an item jumps to the outer catch and ends the loop;
                    // items added before it stay in mapList2.
                    for (int i = 0; i < movieArrays.length(); i++) {

                        JSONObject jsonObj = movieArrays.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();

                        map.put("tid", jsonObj.get("tid"));
                        map.put("authorid", jsonObj.get("authorid"));
                        map.put("author", jsonObj.get("author"));
                        map.put("dateline", jsonObj.get("dateline"));
                        map.put("subject", jsonObj.get("subject"));
                        map.put("distance", jsonObj.get("distance"));
                        // This mapping has no "city" key, unlike the other two tasks.
                        map.put("replies", jsonObj.get("replies"));
                        map.put("image", CommonUtil.SERVER_IP
                                + jsonObj.get("image"));
                        map.put("movieactivityaddress",
                                jsonObj.get("movieactivityaddress"));
                        map.put("mapapimark", jsonObj.get("mapapimark"));
                        map.put("movieactivityspacetype",
                                jsonObj.get("movieactivityspacetype"));
                        JSONObject myactivitystatus = jsonObj
                                .getJSONObject("myactivitystatus");
                        map.put("orderstatus", myactivitystatus
                                .get("orderstatus"));
                        map.put("orderid", myactivitystatus.get("orderid"));
                        map.put("movieactivitynumremain",
                                jsonObj.get("movieactivitynumremain"));
                        map.put("movieactivitystarttime",
                                jsonObj.get("movieactivitystarttime"));
                        map.put("moviespacetitle",
                                jsonObj.get("moviespacetitle"));
                        map.put("movieactivitytelephone",
                                jsonObj.get("movieactivitytelephone"));
                        map.put("movieactivityprice",
                                jsonObj.get("movieactivityprice"));

                        JSONArray relatemoviesArray = jsonObj
                                .getJSONArray("relatemovies");

                        map.put("moviename", relatemoviesArray.getJSONObject(0)
                                .get("itemtitle"));
                        map.put("movieid",
                                relatemoviesArray.getJSONObject(0).get("tid"));
                        map.put("moviescore",
                                relatemoviesArray.getJSONObject(0).get(
                                        "itemratingaverage"));

                        mapList2.add(map);

                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            see_all_progress.setVisibility(View.GONE);

            if (Net) {

                if (index == DRAG_INDEX) {

                    if (mapList2.size() == 0) {
                        see_all_movie_nodata.setVisibility(View.VISIBLE);
                    } else {
                        see_all_movie_nodata.setVisibility(View.GONE);
                    }

                    if (see_all_pro.getVisibility() == View.VISIBLE) {
                        Animation anim = AnimationUtils.loadAnimation(
                                SeeAllMovie.this, R.anim.alpha_have_none);
                        see_all_pro.setAnimation(anim);
                        see_all_pro.startAnimation(anim);
                        see_all_pro.setVisibility(View.GONE);

                    }

                    if (content_listview2.getVisibility() == View.GONE) {
                        Animation anim = AnimationUtils.loadAnimation(
                                SeeAllMovie.this, R.anim.alpha_none_have);
                        content_listview2.setAnimation(anim);
                        content_listview2.startAnimation(anim);

                        content_listview2.setVisibility(View.VISIBLE);
                    }

                    // The first refresh creates seeAllAdapter2; later ones swap its list and
                    // notify. formhash is not passed to this adapter.
                    if (seeAllAdapter2 == null) {
                        seeAllAdapter2 = new SeeAllAdapter(SeeAllMovie.this,
                                mapList2);
                        content_listview2.setAdapter(seeAllAdapter2);

                    } else {
                        seeAllAdapter2.mList = mapList2;
                        seeAllAdapter2.notifyDataSetChanged();
                    }

                    content_listview2.onRefreshComplete();
                    if (nextpage2.equals("0")) {

                        content_listview2.onLoadMoreComplete(true);
                    } else {
                        content_listview2.onLoadMoreComplete(false);
                    }

                } else {

                    // Appends to seeAllAdapter2's rows, which requires a refresh to have created
                    // it first.
                    seeAllAdapter2.mList.addAll(mapList2);
                    seeAllAdapter2.notifyDataSetChanged();

                    if (nextpage2.equals("0")) {
                        content_listview2.onLoadMoreComplete(true);
                    } else {
                        content_listview2.onLoadMoreComplete(false);
                    }

                }

            } else {
                // When no JSON came back, this branch only calls setNetworkMethod.
                CommonUtil.setNetworkMethod(SeeAllMovie.this);
            }

        }
    }

    /**
     * Click handler for a tab header: it moves the pager to its index, gives the selected tab the
     * first colour and the others the second, and records the index in selector.
     */
    class DoClick implements View.OnClickListener {

        int index;

        public DoClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View arg0) {
            // ViewPager calls onPageSelected only when the page actually changes. The direct
            // recolour and selector update below also cover a tap on the tab that is already
            // showing.
            viewPager.setCurrentItem(index);
            if (index == 0) {
                t1.setTextColor(Color.parseColor("#b92a25"));
                t2.setTextColor(Color.parseColor("#666666"));
                t3.setTextColor(Color.parseColor("#666666"));
            } else if (index == 1) {
                t1.setTextColor(Color.parseColor("#666666"));
                t2.setTextColor(Color.parseColor("#b92a25"));
                t3.setTextColor(Color.parseColor("#666666"));
            } else {
                t1.setTextColor(Color.parseColor("#666666"));
                t2.setTextColor(Color.parseColor("#666666"));
                t3.setTextColor(Color.parseColor("#b92a25"));
            }

            selector = index;

        }
    }

    /**
     * Serves the fixed list of prebuilt page views; each page's key object is the view itself.
     */
    class pagerAdapter extends PagerAdapter {
        private List<View> mlistView;

        public pagerAdapter(List<View> mlistView) {
            this.mlistView = mlistView;
        }

        @Override
        public int getCount() {
            return mlistView.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // An identity check is enough because instantiateItem returns the page view as its
            // key.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mlistView.get(position), 0);

            // Returns the same view added above, which isViewFromObject then matches.
            return mlistView.get(position);
        }

        /**
         * Removes the page view from the pager; the view stays in mlistView and is added back by
         * instantiateItem when needed.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView(mlistView.get(position));

        }

    }

    /**
     * Slides the tab indicator between pages and keeps the tab colours and selector in step with
     * the visible page.
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * The distance between adjacent indicator positions is one margin on each side plus the
         * bitmap width. For example, with offset 250 and width 40 that gives one = 540 (half of a
         * 1080 screen) and two = 1080.
         */
        int one = (offset * 2) + bmpW.getWidth();
        int two = one * 2;

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;
            switch (arg0) {
                case 0:
                    // Start positions follow the old page: 0 for page 0, one for page 1 and two
                    // for page 2. For example, going 1 → 0 slides from 540 back to 0.
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }

                    t1.setTextColor(Color.parseColor("#b92a25"));
                    t2.setTextColor(Color.parseColor("#666666"));
                    t3.setTextColor(Color.parseColor("#666666"));

                    selector = 0;

                    break;
                case 1:
                    if (currIndex == 0) {
                        // Going 0 → 1 slides from 0 to one, which is 540 in the worked example.
                        animation = new TranslateAnimation(0, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }

                    t1.setTextColor(Color.parseColor("#666666"));
                    t2.setTextColor(Color.parseColor("#b92a25"));
                    t3.setTextColor(Color.parseColor("#666666"));

                    selector = 1;

                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, two, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    }

                    t1.setTextColor(Color.parseColor("#666666"));
                    t2.setTextColor(Color.parseColor("#666666"));
                    t3.setTextColor(Color.parseColor("#b92a25"));

                    selector = 2;

                    break;

            }
            // currIndex is updated only after the switch, so each case above could read the page
            // being left.
            currIndex = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            // The slide lasts 300 ms.
            animation.setDuration(300);
            image.startAnimation(animation);

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    /**
     * Pull-down callback shared by all lists. selector picks which task to start, and without
     * network the refresh state ends at once so the list does not stay in its pull-down state.
     */
    @Override
    public void onRefresh() {
        if (selector == 0) {

            if (commonUtil.isNetworkAvailable()) {
                new GetMovieData(DRAG_INDEX).execute();
            } else {
                content_listview.onRefreshComplete();
            }
        } else if (selector == 1) {

            if (commonUtil.isNetworkAvailable()) {
                new GetMovieData1(DRAG_INDEX).execute();
            } else {
                content_listview1.onRefreshComplete();
            }
        }
        else {

            commonUtil.isNetworkAvailable();
        }

    }

    /**
     * Scroll-to-end callback shared by all lists. It is routed like onRefresh but starts DRAG_MORE
     * tasks, and without network it calls onLoadMoreComplete(false) on the active list.
     */
    @Override
    public void onLoadMore() {
        if (selector == 0) {
            if (commonUtil.isNetworkAvailable()) {
                new GetMovieData(DRAG_MORE).execute();
            } else {
                content_listview.onLoadMoreComplete(false);
            }
        } else if (selector == 1) {

            if (commonUtil.isNetworkAvailable()) {
                new GetMovieData1(DRAG_MORE).execute();
            } else {
                content_listview1.onLoadMoreComplete(false);
            }
        }
        else {

            commonUtil.isNetworkAvailable();
        }

    }

}
