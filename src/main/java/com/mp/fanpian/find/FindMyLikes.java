/*
 * Shows a pull-to-refresh, load-more list of liked posts, collections and channels. These belong
 * to the current user, or to the user whose "uid" arrives in the launching Intent. onCreate builds
 * the views in initAttr and starts the first GetYingpingData load, and onRefresh and onLoadMore
 * start later ones. Each task fetches one page in the background and applies it to the
 * IndexFind2Adapter in onPostExecute. The activity fields page, nextpage, formhash and uid are
 * shared by every task, and onResume copies a like change left in MyApplication back into the row
 * that was last clicked.
 */
package com.mp.fanpian.find;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class FindMyLikes extends SwipeBackActivity implements DragListViewNoFooter.OnRefreshLoadingMoreListener {
    private CommonUtil commonUtil = new CommonUtil(this);
    private DragListViewNoFooter find_my_likes_listview;
    /**
     * Task modes: DRAG_INDEX reloads from page 1 and replaces the rows; DRAG_MORE fetches the
     * following page and appends it.
     */
    private int DRAG_INDEX = 1;
    private int DRAG_MORE = 2;
    /**
     * Page number of the latest request, starting at 1; it is changed only inside
     * GetYingpingData.doInBackground.
     */
    private int page = 1;
    private ImageView find_my_likes_back;
    private List<Map<String, Object>> mapList = new ArrayList();
    private EasyProgress find_my_likes_progress;
    private RelativeLayout find_my_likes_pro;
    private TextView find_my_likes_nodata;
    private RelativeLayout find_my_likes_title_layout;
    private TextView find_my_likes_title;
    private LinearLayout find_my_likes_nodata_layout;
    /**
     * Empty means the viewer's own likes; initAttr sets it from the "uid" extra, and it is then
     * added to the request URL and picks the empty-list text.
     */
    private String uid = "";
    /**
     * Latest "nextpage" value from the server; "0" tells the list that no further page can be
     * loaded.
     */
    private String nextpage = "";
    /**
     * Overwritten by each response and handed to the adapter when the adapter is first created.
     */
    private String formhash = "";
    /**
     * Created by the first successful refresh; later refreshes swap its mList, and load-more
     * appends to it.
     */
    private IndexFind2Adapter indexFind2Adapter;
    private JSONParser jp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.getNight(FindMyLikes.this);
        setContentView(R.layout.find_my_likes);
        overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
        this.jp = new JSONParser(this);

        initAttr();
        // Without a network no first load is started here, so the data can only arrive through a
        // later pull-to-refresh.
        if (commonUtil.isNetworkAvailable()) {
            new GetYingpingData(DRAG_INDEX).execute();
        }
    }

    private void initAttr() {
        find_my_likes_listview = (DragListViewNoFooter) findViewById(R.id.find_my_likes_listview);
        find_my_likes_listview.setOnRefreshListener(this);

        find_my_likes_back = (ImageView) findViewById(R.id.find_my_likes_back);

        find_my_likes_title = (TextView) findViewById(R.id.find_my_likes_title);
        find_my_likes_nodata_layout = (LinearLayout) findViewById(R.id.find_my_likes_nodata_layout);
        find_my_likes_nodata = (TextView) findViewById(R.id.find_my_likes_nodata);
        // When the "uid" extra is present, the screen shows another user's likes: the title
        // changes, and the stored uid changes both the URL and the empty-list message.
        if (getIntent().getStringExtra("uid") != null) {
            find_my_likes_title.setText("TA赞过的");
            uid = getIntent().getStringExtra("uid");
        } else {
            find_my_likes_title.setText("我赞过的");
        }
        find_my_likes_pro = (RelativeLayout) findViewById(R.id.find_my_likes_pro);
        find_my_likes_progress = (EasyProgress) findViewById(R.id.find_my_likes_progress);

        find_my_likes_title_layout = (RelativeLayout) findViewById(R.id.find_my_likes_title_layout);
        // Tapping the title bar scrolls the list smoothly back to its first row.
        find_my_likes_title_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                find_my_likes_listview.smoothScrollToPosition(0);
            }
        });

        find_my_likes_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // Set right after finish so that closing plays the reverse of the opening slide;
                // onBackPressed does the same.
                overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (indexFind2Adapter != null) {
            if (!MyApplication.clickisLiked.equals("-1")) {
                indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("isliked", MyApplication.clickisLiked);
                indexFind2Adapter.mList.get(indexFind2Adapter.clickPosition).put("liketimes", MyApplication.clickCount);
                MyApplication.clickisLiked = "-1";
                MyApplication.clickCount = -1;
            }
            indexFind2Adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRefresh() {
        if (commonUtil.isNetworkAvailable()) {
            new GetYingpingData(DRAG_INDEX).execute();
        } else {
            // With no network, the refresh is ended at once instead of waiting on a task that is
            // never started.
            find_my_likes_listview.onRefreshComplete();
        }
    }

    @Override
    public void onLoadMore() {
        if (commonUtil.isNetworkAvailable()) {
            new GetYingpingData(DRAG_MORE).execute();
        } else {
            // Passes false, the same value used when the server reports more pages, so a later
            // load-more is still allowed.
            find_my_likes_listview.onLoadMoreComplete(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (find_my_likes_progress != null && find_my_likes_progress.getVisibility() == View.VISIBLE) {
            find_my_likes_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Loads one page for the mode given at construction. doInBackground builds rows into the
     * task's own list, and onPostExecute applies them on the UI thread. Net starts true and is
     * cleared only when the request returns null.
     */
    class GetYingpingData extends AsyncTask<String, String, String> {
        private int index;
        boolean Net = true;
        /**
         * Rows parsed from this task's page only.
         */
        private List<Map<String, Object>> mapList;

        public GetYingpingData(int index) {
            this.index = index;
        }

        @Override
        protected String doInBackground(String... params) {
            // page is changed on the background thread: a refresh resets it to 1, and a load-more
            // increments it, for example from 3 to 4, which requests page=4.
            if (index == DRAG_INDEX) {
                page = 1;
            } else {
                page++;
            }
            mapList = new ArrayList<Map<String, Object>>();

            String url = "";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // An empty uid asks for the viewer's own likes, and a set uid adds uid=<value> to the
            // same query.
            if (uid.equals("")) {
                url = CommonUtil.SERVER_IP + "home.php?mod=space&do=threadlikemedia&from=space&androidflag=1&page=" + page;
            } else {
                url = CommonUtil.SERVER_IP + "home.php?mod=space&uid=" + uid + "&do=threadlikemedia&from=space&androidflag=1&page=" + page;
            }
            JSONObject jo = jp.makeHttpRequest(url, "GET", nameValuePairs);
            // A null response counts as a network failure. onPostExecute then ends the refresh or
            // load-more and opens the network settings prompt, leaving the rows as they were.
            if (jo == null) {
                Net = false;
                if (index == DRAG_MORE) {
                    // Undoes the increment, so the next load-more asks for the same page again;
                    // for example, a failed request for page 4 leaves page at 3.
                    page--;
                }
            } else {
                try {
                    jo = jo.getJSONObject("data");
                    // formhash and nextpage are replaced by every parsed response, whether it came
                    // from a refresh or from a load-more.
                    formhash = jo.getString("formhash");
                    nextpage = jo.getString("nextpage");
                    JSONArray jr = jo.getJSONArray("list");
                    for (int i = 0; i < jr.length(); i++) {
                        JSONObject ja = jr.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        // Every item keeps its "type", and each branch copies the fields its type
                        // uses, with image paths prefixed by SERVER_IP. An item whose type matches
                        // no branch is still added, holding only "type".
                        map.put("type", ja.get("type"));
                        JSONObject jo1 = ja.getJSONObject("itemdata");
                        if (ja.getString("type").equals("threadarticle")) {
                            map.put("tid", jo1.get("tid"));
                            map.put("authorid", jo1.get("authorid"));
                            map.put("author", jo1.get("author"));
                            map.put("dateline", jo1.get("dateline"));
                            map.put("subject", jo1.get("subject"));
                            map.put("replies", jo1.get("replies"));
                            map.put("liketimes", jo1.get("liketimes"));
                            map.put("special", jo1.get("special"));
                            map.put("isliked", jo1.get("isliked"));
                            map.put("width", jo1.get("width"));
                            map.put("height", jo1.get("height"));
                            map.put("image", CommonUtil.SERVER_IP + jo1.get("image"));
                            map.put("intro", jo1.get("intro"));
                            map.put("movietid", jo1.get("movietid"));
                        } else if (ja.getString("type").equals("acinecism")) {
                            map.put("tid", jo1.get("tid"));
                            map.put("authorid", jo1.get("authorid"));
                            map.put("author", jo1.get("author"));
                            map.put("dateline", jo1.get("dateline"));
                            map.put("subject", jo1.get("subject"));
                            map.put("replies", jo1.get("replies"));
                            map.put("liketimes", jo1.get("liketimes"));
                            map.put("special", jo1.get("special"));
                            map.put("isliked", jo1.get("isliked"));
                            map.put("width", jo1.get("width"));
                            map.put("height", jo1.get("height"));
                            map.put("image", CommonUtil.SERVER_IP + jo1.get("image"));
                            map.put("intro", jo1.get("intro"));
                            map.put("movietid", jo1.get("movietid"));
                        } else if (ja.getString("type").equals("threadgallery")) {
                            map.put("tid", jo1.get("tid"));
                            map.put("authorid", jo1.get("authorid"));
                            map.put("author", jo1.get("author"));
                            map.put("dateline", jo1.get("dateline"));
                            map.put("subject", jo1.get("subject"));
                            map.put("replies", jo1.get("replies"));
                            map.put("liketimes", jo1.get("liketimes"));
                            map.put("special", jo1.get("special"));
                            map.put("isliked", jo1.get("isliked"));
                            map.put("image", CommonUtil.SERVER_IP + jo1.get("image"));
                            map.put("intro", jo1.get("intro"));
                            map.put("imagecount", jo1.get("imagecount"));
                            JSONArray jr1 = jo1.getJSONArray("imagelist");
                            String imageurl = "";
                            for (int j = 0; j < jr1.length(); j++) {
                                JSONObject jo2 = jr1.getJSONObject(j);
                                // Each URL is followed by a comma, so urls a and b give
                                // SERVER_IP+"a,"+SERVER_IP+"b," with a trailing comma, and an
                                // empty imagelist gives "".
                                imageurl += CommonUtil.SERVER_IP + jo2.getString("url") + ",";
                            }
                            map.put("imageurl", imageurl);
                            map.put("movietid", jo1.get("movietid"));
                        } else if (ja.getString("type").equals("movielines")) {
                            map.put("tid", jo1.get("tid"));
                            map.put("authorid", jo1.get("authorid"));
                            map.put("author", jo1.get("author"));
                            map.put("dateline", jo1.get("dateline"));
                            map.put("subject", jo1.get("subject"));
                            map.put("replies", jo1.get("replies"));
                            map.put("liketimes", jo1.get("liketimes"));
                            map.put("special", jo1.get("special"));
                            map.put("isliked", jo1.get("isliked"));
                            map.put("image", CommonUtil.SERVER_IP + jo1.get("image"));
                            map.put("intro", jo1.get("intro"));
                            map.put("movietid", jo1.get("movietid"));
                        } else if (ja.getString("type").equals("threadmusic")) {
                            map.put("tid", jo1.get("tid"));
                            map.put("authorid", jo1.get("authorid"));
                            map.put("author", jo1.get("author"));
                            map.put("dateline", jo1.get("dateline"));
                            map.put("subject", jo1.get("subject"));
                            map.put("replies", jo1.get("replies"));
                            map.put("liketimes", jo1.get("liketimes"));
                            map.put("special", jo1.get("special"));
                            map.put("isliked", jo1.get("isliked"));
                            map.put("image", CommonUtil.SERVER_IP + jo1.get("image"));
                            map.put("intro", jo1.get("intro"));
                            map.put("musicurl", jo1.get("musicurl"));
                            map.put("movietid", jo1.get("movietid"));
                        } else if (ja.getString("type").equals("threadvideo") || ja.getString("type").equals("movieclip")) {
                            map.put("tid", jo1.get("tid"));
                            map.put("authorid", jo1.get("authorid"));
                            map.put("author", jo1.get("author"));
                            map.put("dateline", jo1.get("dateline"));
                            map.put("subject", jo1.get("subject"));
                            map.put("replies", jo1.get("replies"));
                            map.put("liketimes", jo1.get("liketimes"));
                            map.put("special", jo1.get("special"));
                            map.put("isliked", jo1.get("isliked"));
                            map.put("width", jo1.get("width"));
                            map.put("height", jo1.get("height"));
                            map.put("image", CommonUtil.SERVER_IP + jo1.get("image"));
                            map.put("intro", jo1.get("intro"));
                            map.put("videourl", jo1.get("videourl"));
                            map.put("movietid", jo1.get("movietid"));
                        } else if (ja.getString("type").equals("collection")) {
                            // Collection and channel rows are keyed by ctid and carry name,
                            // threadnum and desc instead of the post fields.
                            map.put("ctid", jo1.get("ctid"));
                            map.put("name", jo1.get("name"));
                            map.put("threadnum", jo1.get("threadnum"));
                            map.put("image", CommonUtil.SERVER_IP + jo1.get("image"));
                            map.put("desc", jo1.get("desc"));
                        } else if (ja.getString("type").equals("channel")) {
                            map.put("ctid", jo1.get("ctid"));
                            map.put("name", jo1.get("name"));
                            map.put("threadnum", jo1.get("threadnum"));
                            map.put("desc", jo1.get("desc"));
                            map.put("image", CommonUtil.SERVER_IP + jo1.get("image"));
                        }
                        mapList.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rows parsed before the exception are kept and shown. The page is rolled back
                    // only when none were parsed, so a partly read page still counts as loaded.
                    if (index == DRAG_MORE && mapList.isEmpty()) {
                        page--;
                    }
                }
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress view is hidden whatever the outcome.
            find_my_likes_progress.setVisibility(View.GONE);
            if (Net) {
                if (index == DRAG_INDEX) {
                    // The empty-state message appears only after a refresh that returned no rows,
                    // with its wording chosen by whether a uid is set.
                    if (mapList.size() == 0) {
                        find_my_likes_nodata_layout.setVisibility(View.VISIBLE);
                        if (uid.equals("")) {
                            find_my_likes_nodata.setText("你还没有赞过任何内容");
                        } else {
                            find_my_likes_nodata.setText("TA还没有赞过任何内容");
                        }
                    } else {
                        find_my_likes_nodata_layout.setVisibility(View.GONE);
                    }
                    // The fades run only on the first switch from the loading view to the list;
                    // after that both checks are false.
                    if (find_my_likes_pro.getVisibility() == View.VISIBLE) {
                        Animation anim = AnimationUtils.loadAnimation(FindMyLikes.this, R.anim.alpha_have_none);
                        find_my_likes_pro.setAnimation(anim);
                        find_my_likes_pro.startAnimation(anim);
                        find_my_likes_pro.setVisibility(View.GONE);
                    }
                    if (find_my_likes_listview.getVisibility() == View.GONE) {
                        Animation anim = AnimationUtils.loadAnimation(FindMyLikes.this, R.anim.alpha_none_have);
                        find_my_likes_listview.setAnimation(anim);
                        find_my_likes_listview.startAnimation(anim);
                        find_my_likes_listview.setVisibility(View.VISIBLE);
                    }
                    // A refresh hands the adapter this task's list by reference instead of
                    // clearing and refilling the old one.
                    if (indexFind2Adapter == null) {
                        indexFind2Adapter = new IndexFind2Adapter(FindMyLikes.this, mapList, formhash, "", "", "赞过页");
                        find_my_likes_listview.setAdapter(indexFind2Adapter);
                    } else {
                        indexFind2Adapter.mList = mapList;
                        indexFind2Adapter.notifyDataSetChanged();
                    }
                    find_my_likes_listview.onRefreshComplete();
                    // true marks the last page, and any other nextpage value leaves load-more
                    // enabled.
                    if (nextpage.equals("0")) {
                        find_my_likes_listview.onLoadMoreComplete(true);
                    } else {
                        find_my_likes_listview.onLoadMoreComplete(false);
                    }
                } else {
                    // Requires an adapter created by an earlier successful refresh; the new rows
                    // are appended to the list it currently holds.
                    indexFind2Adapter.mList.addAll(mapList);
                    indexFind2Adapter.notifyDataSetChanged();

                    if (nextpage.equals("0")) {
                        find_my_likes_listview.onLoadMoreComplete(true);
                    } else {
                        find_my_likes_listview.onLoadMoreComplete(false);
                    }
                }
            } else {
                // On failure, only the gesture that started this task is ended, and then the
                // network settings prompt is shown.
                if (index == DRAG_INDEX) {
                    find_my_likes_listview.onRefreshComplete();
                } else {
                    find_my_likes_listview.onLoadMoreComplete(false);
                }
                CommonUtil.setNetworkMethod(FindMyLikes.this);
            }

        }

    }
}
