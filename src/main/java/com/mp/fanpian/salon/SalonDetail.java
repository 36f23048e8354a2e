/*
 * Shows one salon's thread list in a pull-to-zoom list. A header switches between a latest-first
 * order and a hot order, and the screen also offers a follow toggle, sharing, a "more" popup and a
 * join button. onCreate reads the salon id and starts GetSalonData. Each fetch task writes the
 * salon's name, description, founder, follow state, formhash and nextpage into shared fields on
 * the background thread. Then, on the UI thread, it shows the list, rebinds the header through
 * initHeaderData, and sets or extends the adapter. onLoadMore uses newFlag to pick the task, and
 * page counters and lists are kept per order so tab switches can reuse rows already loaded.
 */
package com.mp.fanpian.salon;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.find.FindOther;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.PullToZoomListView;
import com.mp.fanpian.utils.imageloader.ImageLoader;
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
 * The list view reports its load-more requests back to this activity through onLoadMore,
 * registered in initAttr.
 */
public class SalonDetail extends SwipeBackActivity implements PullToZoomListView.OnRefreshLoadingMoreListener {
    /**
     * Bound to this activity when the instance is constructed; used for network checks, the server
     * base address and avatar URLs.
     */
    private final CommonUtil commonUtil = new CommonUtil(this);

    private ImageView salon_detail_back;
    private ImageView salon_detail_follow_image;
    private TextView salon_detail_follow_text;
    private RelativeLayout salon_detail_follow;
    private RelativeLayout salon_detail_share;
    private ImageView salon_detail_more;
    private RelativeLayout salon_detail_title_layout;
    private TextView salon_detail_title;
    private PullToZoomListView salon_detail_listview;

    /**
     * Mode handed to both fetch tasks. DRAG_INDEX loads page 1 and replaces what the adapter
     * shows; DRAG_MORE loads the following page and appends it.
     */
    private int DRAG_INDEX = 1;
    private int DRAG_MORE = 2;
    /**
     * Page counter of the latest task; hotPage serves the hot task. Every DRAG_INDEX run of a task
     * resets its counter to 1.
     */
    private int page = 1;
    private int hotPage = 1;

    /**
     * Rows of the latest-order page fetched most recently. It is null until GetSalonData first
     * runs, and the latest tab uses that to choose between fetching and reusing mapListAll.
     */
    private List<Map<String, Object>> mapList;
    /**
     * Every GetSalonData run appends here; a load from page 1 starts it afresh.
     */
    private List<Map<String, Object>> mapListAll = new ArrayList<Map<String, Object>>();// 所有已加载的最新数据

    /**
     * Rows of the hot-order page fetched most recently. The hot tab fetches while this is null,
     * and a failed first hot fetch sets it back to null.
     */
    private List<Map<String, Object>> hotList;
    /**
     * Every hot page that loaded is appended here; the hot tab shows it once hotList is already
     * set.
     */
    private List<Map<String, Object>> hotListAll = new ArrayList<Map<String, Object>>();// 所有已加载的热门数据

    /**
     * Copied as text from each response's nextpage value, so a numeric 1 and a string "1" both
     * become "1". Both tasks overwrite it, so it reflects whichever order loaded last.
     */
    private String nextpage = "";
    /**
     * Taken from the latest response and handed to SalonFollow and to the adapter.
     */
    private String formhash = "";
    /**
     * Thread count sent to the list's SetData together with the salon name.
     */
    private String threadnum = "";
    private String createtime = "";

    /**
     * Only the exact value "1" counts as followed; any other value, including the initial empty
     * string, shows the follow state.
     */
    private String isfollowed = "";// 是否已经关注
    private String ismycreated = ""; //是否为作者
    /**
     * The founder's id feeds the header avatar URL and, with the user name, the FindOther screen.
     */
    private String founderuid = "";
    private String founderusername = "";
    /**
     * Salon id, taken from the intent or from MyApplication.activityId. It goes into every request
     * URL, every SalonFollow call and the share link.
     */
    private String ctid = "";
    private String name = "";
    private String icon = "";
    private String desc = "";
    /**
     * Id of the signed-in user cached from the "userinfo" prefs; empty means signed out. onResume
     * compares it with the prefs to detect an account change, and the popup's follow entry checks
     * it.
     */
    private String uid = "";

    /**
     * Optional extras; only the latest-order URL forwards them, and the hot URL omits them.
     */
    private String noticeid = "";
    private String noticetype = "";

    private JSONParser jp;

    private SalonDetailAdapter salonDetailAdapter;

    /**
     * Hidden at the end of every fetch, whether it succeeded or failed.
     */
    private EasyProgress salon_detail_progress;
    /**
     * Placeholder faded out on the first successful page-1 load of either order.
     */
    private RelativeLayout salon_detail_pro;
    private RelativeLayout salon_detail_header2_new_layout;
    private RelativeLayout salon_detail_header2_hot_layout;
    private TextView salon_detail_header2_author;
    private TextView salon_detail_header2_message;
    private TextView salon_detail_header2_time;
    private TextView salon_detail_header2_new;
    private TextView salon_detail_header2_hot;
    private ImageView salon_detail_header2_photo;
    private ImageView salon_detail_header2_new_view;
    private ImageView salon_detail_header2_hot_view;

    /**
     * Join button; also handed to the list's SetData.
     */
    private RelativeLayout salon_detail_bottom_layout;

    /**
     * Makes the zoom header setup run once, on the first successful latest-order fetch.
     */
    private boolean firstLoad = true;
    /**
     * Set in each task's constructor on the calling thread, so onLoadMore refuses a second request
     * even before doInBackground starts. It is cleared in onPostExecute.
     */
    private boolean salonLoading = false;
    /**
     * Set only by the two tab clicks; onLoadMore reads it to pick which task to start.
     */
    private boolean newFlag = true; // 加载更多时候 是否是最新
    /**
     * Read from the "night" prefs in initAttr; chooses the lighter grey for inactive tab text and
     * the night variant of the followed background.
     */
    private boolean night = false; // 是否夜间

    /**
     * Views are bound before the fetch starts because the task's onPostExecute touches the list,
     * header and progress views. The first page is requested only when the network is available.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        CommonUtil.getNight(this);
        setContentView(R.layout.salon_detail);
        overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
        // One parser shared by both tasks and used from their background threads.
        jp = new JSONParser(this);
        initAttr();
        if (commonUtil.isNetworkAvailable()) {
            new GetSalonData(DRAG_INDEX).execute();
        }
    }

    /**
     * Reads intent extras and prefs, binds the title-bar and list views, adds the list's header
     * and footer, and wires the back icon. Runs once from onCreate, before any fetch.
     */
    private void initAttr() {
        night = getSharedPreferences("night", MODE_PRIVATE).getBoolean("night", false);
        // noticetype is only read when noticeid is present; otherwise both stay empty strings and
        // go into the URL as empty parameters.
        if (null != getIntent().getStringExtra("noticeid")) {
            noticeid = getIntent().getStringExtra("noticeid");
            noticetype = getIntent().getStringExtra("noticetype");
        }
        uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
        if (getIntent().getStringExtra("ctid") == null) {// 可能存在ctid为空的情况 为空时从application中取值
            // finish() does not leave this method, so the view setup below still runs and ctid is
            // set to the empty application value.
            if (MyApplication.activityId.equals("")) {
                SalonDetail.this.finish();
                SalonDetail.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
            }
            ctid = MyApplication.activityId;
        } else {
            ctid = getIntent().getStringExtra("ctid");
        }
        salon_detail_back = (ImageView) findViewById(R.id.salon_detail_back);
        salon_detail_follow = (RelativeLayout) findViewById(R.id.salon_detail_follow);
        salon_detail_follow_image = (ImageView) findViewById(R.id.salon_detail_follow_image);
        salon_detail_follow_text = (TextView) findViewById(R.id.salon_detail_follow_text);
        salon_detail_share = (RelativeLayout) findViewById(R.id.salon_detail_share);
        salon_detail_more = (ImageView) findViewById(R.id.salon_detail_more);
        salon_detail_title_layout = (RelativeLayout) findViewById(R.id.salon_detail_title_layout);
        salon_detail_title = (TextView) findViewById(R.id.salon_detail_title);
        salon_detail_listview = (PullToZoomListView) findViewById(R.id.salon_detail_listview);
        // Makes the list call onLoadMore on this activity.
        salon_detail_listview.setOnRefreshListener(this);
        salon_detail_pro = (RelativeLayout) findViewById(R.id.salon_detail_pro);
        salon_detail_progress = (EasyProgress) findViewById(R.id.salon_detail_progress);
        salon_detail_bottom_layout = (RelativeLayout) findViewById(R.id.salon_detail_bottom_layout);

        // Header and footer are added here, before either fetch task calls setAdapter.
        initHeader2();
        initFooter();

        // 沙龙主界面返回键击事件
        salon_detail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhugeSDK.getInstance().onEvent(SalonDetail.this, "V3.1_沙龙详情页点击退出按钮");
                // With no ctid extra, the screen was opened from the application-held id. If the
                // main tabs have not been started yet, IndexTab is launched and appStart is set,
                // so later exits skip this step.
                if (null == getIntent().getStringExtra("ctid") && !MyApplication.appStart) {
                    MyApplication.appStart = true;
                    Intent intent = new Intent(SalonDetail.this, IndexTab.class);
                    SalonDetail.this.startActivity(intent);
                }
                SalonDetail.this.finish();
                SalonDetail.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
            }
        });
    }

    /**
     * Inflates the founder and order-switch header without a parent and keeps references to its
     * views, so initHeaderData can fill them after a fetch.
     */
    private void initHeader2() {
        View headerview = LayoutInflater.from(this).inflate(R.layout.salon_detail_header2, null);
        salon_detail_header2_new_layout = (RelativeLayout) headerview.findViewById(R.id.salon_detail_header2_new_layout);
        salon_detail_header2_hot_layout = (RelativeLayout) headerview.findViewById(R.id.salon_detail_header2_hot_layout);
        salon_detail_header2_photo = (ImageView) headerview.findViewById(R.id.salon_detail_header2_photo);
        salon_detail_header2_author = (TextView) headerview.findViewById(R.id.salon_detail_header2_author);
        salon_detail_header2_message = (TextView) headerview.findViewById(R.id.salon_detail_header2_message);
        salon_detail_header2_time = (TextView) headerview.findViewById(R.id.salon_detail_header2_time);
        salon_detail_header2_new = (TextView) headerview.findViewById(R.id.salon_detail_header2_new);
        salon_detail_header2_hot = (TextView) headerview.findViewById(R.id.salon_detail_header2_hot);
        salon_detail_header2_new_view = (ImageView) headerview.findViewById(R.id.salon_detail_header2_new_view);
        salon_detail_header2_hot_view = (ImageView) headerview.findViewById(R.id.salon_detail_header2_hot_view);

        salon_detail_listview.addHeaderView(headerview);
    }

    /**
     * The footer is static content, so no references into it are kept.
     */
    private void initFooter() {
        View footerview = LayoutInflater.from(this).inflate(R.layout.salon_detail_item_footer, null);
        salon_detail_listview.addFooterView(footerview);
    }

    /**
     * super.onBackPressed() finishes the activity first; the tracking event and the IndexTab
     * launch for an id-less start still run afterwards. This path leaves MyApplication.appStart as
     * it is.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ZhugeSDK.getInstance().onEvent(this, "V3.1_沙龙详情页点击系统退出按钮");
        if (null == getIntent().getStringExtra("ctid") && !MyApplication.appStart) {
            Intent intent = new Intent(this, IndexTab.class);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
    }

    /**
     * Refetches latest page 1 when the stored uid differs from the cached one, for example after
     * signing in from the Login screen that follow or join opens. On the first resume after
     * onCreate, both values were just read from the same prefs, so no second fetch starts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!uid.equals(getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "")) && commonUtil.isNetworkAvailable()) {// 如果登录账号发生变化项目 重新刷新数据
            uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
            new GetSalonData(DRAG_INDEX).execute();
        }
        MobclickAgent.onResume(this);
        // The analytics SDK is initialised on every resume, not only once.
        ZhugeSDK.getInstance().init(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Fills the header and title bar from the fields the last fetch set and binds every click
     * handler. It runs after each successful page-1 load; setOnClickListener replaces the earlier
     * handler, so repeated calls do not stack listeners.
     */
    private void initHeaderData() {

        salon_detail_header2_new_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhugeSDK.getInstance().onEvent(SalonDetail.this, "V3.1_沙龙详情页点击最新按钮");
                // Greys the inactive tab (lighter grey at night), colours the active tab red and
                // moves the underline indicator to it.
                if (night) {
                    salon_detail_header2_hot.setTextColor(Color.parseColor("#e4e4e4"));
                } else {
                    salon_detail_header2_hot.setTextColor(Color.parseColor("#666666"));
                }
                salon_detail_header2_new.setTextColor(Color.parseColor("#b92a25"));
                salon_detail_header2_new_view.setVisibility(View.VISIBLE);
                salon_detail_header2_hot_view.setVisibility(View.GONE);
                newFlag = true;
                // Before any latest fetch mapList is null, so the tab fetches page 1. Afterwards
                // it shows every latest page loaded so far without making a request.
                if (null == mapList) {
                    if (commonUtil.isNetworkAvailable()) {
                        new GetSalonData(DRAG_INDEX).execute();
                    }
                } else {
                    salonDetailAdapter.mList = mapListAll;
                    salonDetailAdapter.notifyDataSetChanged();
                }
            }
        });

        salon_detail_header2_hot_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhugeSDK.getInstance().onEvent(SalonDetail.this, "V3.1_沙龙详情页点击热门按钮");
                if (night) {
                    salon_detail_header2_new.setTextColor(Color.parseColor("#e4e4e4"));
                } else {
                    salon_detail_header2_new.setTextColor(Color.parseColor("#666666"));
                }
                salon_detail_header2_hot.setTextColor(Color.parseColor("#b92a25"));
                salon_detail_header2_new_view.setVisibility(View.GONE);
                salon_detail_header2_hot_view.setVisibility(View.VISIBLE);
                newFlag = false;
                // The first tap, or the first tap after a failed first hot fetch, requests hot
                // page 1; later taps show hotListAll as it stands.
                if (null == hotList) {
                    if (commonUtil.isNetworkAvailable()) {
                        new GetSalonHotData(DRAG_INDEX).execute();
                    }
                } else {
                    salonDetailAdapter.mList = hotListAll;
                    salonDetailAdapter.notifyDataSetChanged();
                }
            }
        });

        // 用户头像
        salon_detail_header2_photo.setImageResource(R.drawable.noavatar_small);
        // The placeholder set just above stays until the founder's "middle" avatar arrives.
        ImageLoader.getInstance().loadImage(commonUtil.getImageUrl(founderuid, "middle"), salon_detail_header2_photo, true);

        salon_detail_header2_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("所点击用户名", founderusername);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ZhugeSDK.getInstance().onEvent(SalonDetail.this, "V3.1_沙龙详情页点击用户头像", jsonObject);
                Intent intent = new Intent(SalonDetail.this, FindOther.class);
                intent.putExtra("uid", founderuid);
                intent.putExtra("username", founderusername);
                startActivity(intent);
            }
        });

        // Server strings are run through Html.fromHtml, so markup and entities in them render as
        // styled text.
        salon_detail_header2_author.setText(Html.fromHtml(founderusername));
        salon_detail_header2_message.setText(Html.fromHtml(desc));
        salon_detail_header2_time.setText(Html.fromHtml(createtime));

        // 标题按钮
        salon_detail_title_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title scrolls the list back to its first position.
                if (salon_detail_listview.getCount() > 0) {
                    salon_detail_listview.setSelection(0);
                }
            }
        });
        salon_detail_title.setText(name);

        // 标题右侧按钮
        if (isfollowed.equals("1")) {
            salon_detail_follow_image.setImageResource(R.drawable.followed_yingdan);
            salon_detail_follow.setTag("1");
            salon_detail_follow_text.setText("已关注");
            if (night) {
                salon_detail_follow_text.setBackgroundResource(R.drawable.follow_bg_gary_night);
            } else {
                salon_detail_follow_text.setBackgroundResource(R.drawable.follow_bg_gary);
            }
        } else {
            salon_detail_follow_image.setImageResource(R.drawable.follow_yingdan);
            salon_detail_follow.setTag("0");
            salon_detail_follow_text.setText("+关注");
            salon_detail_follow_text.setBackgroundResource(R.drawable.follow_bg_yellow);
        }
        // 关注
        salon_detail_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in is checked against the prefs directly. A signed-out tap opens Login and
                // changes nothing; an offline signed-in tap does nothing.
                if (getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "").equals("")) {
                    startActivity(new Intent(SalonDetail.this, Login.class));
                } else if (commonUtil.isNetworkAvailable()) {
                    // Tag "1" means the salon is followed, so this branch unfollows. The icon,
                    // tag, isfollowed and MyApplication.salonFollowState are all set before
                    // SalonFollow starts, with "1" as its second argument; the follow branch
                    // passes "0".
                    if (salon_detail_follow.getTag().toString().equals("1")) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("沙龙名称", name);
                            jsonObject.put("操作结果", "取消关注");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ZhugeSDK.getInstance().onEvent(SalonDetail.this, "V3.1_沙龙详情页点击关注按钮", jsonObject);
                        salon_detail_follow_image.setImageResource(R.drawable.follow_yingdan);
                        salon_detail_follow.setTag("0");
                        isfollowed = "0";
                        new SalonFollow(SalonDetail.this, "1", ctid, formhash).execute();
                        MyApplication.salonFollowState = "0";
                        Toast.makeText(SalonDetail.this, "已取消关注", Toast.LENGTH_SHORT).show();
                        salon_detail_follow_text.setText("+关注");
                        salon_detail_follow_text.setBackgroundResource(R.drawable.follow_bg_yellow);
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("沙龙名称", name);
                            jsonObject.put("操作结果", "关注");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ZhugeSDK.getInstance().onEvent(SalonDetail.this, "V3.1_沙龙详情页点击关注按钮", jsonObject);
                        salon_detail_follow_image.setImageResource(R.drawable.followed_yingdan);
                        salon_detail_follow.setTag("1");
                        isfollowed = "1";
                        new SalonFollow(SalonDetail.this, "0", ctid, formhash).execute();
                        MyApplication.salonFollowState = "1";
                        Toast.makeText(SalonDetail.this, "已关注", Toast.LENGTH_SHORT).show();
                        salon_detail_follow_text.setText("已关注");
                        if (night) {
                            salon_detail_follow_text.setBackgroundResource(R.drawable.follow_bg_gary_night);
                        } else {
                            salon_detail_follow_text.setBackgroundResource(R.drawable.follow_bg_gary);
                        }
                    }
                }
            }
        });

        // 分享
        salon_detail_share.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("沙龙名称", name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ZhugeSDK.getInstance().onEvent(SalonDetail.this, "V3.1_沙龙详情页点击分享按钮", jsonObject);
                // The share link is built from SERVER_IP and the same collection view path the
                // fetch uses, but without the notice, Android flag and page parameters.
                new SharePopup(SalonDetail.this, name, desc, icon, commonUtil.SERVER_IP + "forum.php?mod=collection&action=view&ctid=" + ctid);
            }
        });

        // 参与
        salon_detail_bottom_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhugeSDK.getInstance().onEvent(SalonDetail.this, "V3.1_沙龙详情页点击参与按钮");
                if (getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "").equals("")) {
                    startActivity(new Intent(SalonDetail.this, Login.class));
                } else {
                    // Opens SalonPart for this salon with request code 0x290. onActivityResult
                    // reloads page 1 when result code 0x290 comes back.
                    Intent intent = new Intent(SalonDetail.this, SalonPart.class);
                    intent.putExtra("channelid", ctid);
                    intent.putExtra("title", name);
                    startActivityForResult(intent, 0x290);
                }
            }
        });

        // 更多
        salon_detail_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailPop();
            }
        });
    }

    /**
     * Builds a new full-screen popup on each call, shown over the decor view, with follow/unfollow
     * and share entries. No reference to it is kept outside this method.
     */
    private void showDetailPop() {
        View showing_pop_view = LayoutInflater.from(SalonDetail.this).inflate(R.layout.showing_pop, null);
        final PopupWindow pop = new PopupWindow(showing_pop_view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, false);
        pop.setAnimationStyle(R.style.dialogWindowAnim);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // With outside touches enabled and a background drawable set, a touch outside the content
        // closes the popup; a tap on the outer layout closes it too.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(SalonDetail.this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        RelativeLayout showing_pop_layout = (RelativeLayout) showing_pop_view
                .findViewById(R.id.showing_pop_layout);
        RelativeLayout showing_pop_layout_bg = (RelativeLayout) showing_pop_view
                .findViewById(R.id.showing_pop_layout_bg);
        final TextView showing_pop_follow = (TextView) showing_pop_view.findViewById(R.id.showing_pop_follow);
        TextView showing_pop_share = (TextView) showing_pop_view.findViewById(R.id.showing_pop_share);

        // 弹窗出现时，背景变深效果
        Animation mAnimation = AnimationUtils
                .loadAnimation(this, R.anim.alpha_find_pop_bg);
        // Fades in the darkened backdrop behind the popup content.
        showing_pop_layout_bg.startAnimation(mAnimation);
        // The label reads isfollowed, which the fetch tasks set and both follow controls toggle.
        if (isfollowed.equals("1")) {
            showing_pop_follow.setText("取消关注");
        } else {
            showing_pop_follow.setText("关注");
        }
        showing_pop_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        showing_pop_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the cached uid (refreshed in onResume) and the isfollowed field rather
                // than the button's tag. Both branches then update the header button, tag and
                // application state the same way the header button does.
                if (uid.equals("")) {
                    startActivity(new Intent(SalonDetail.this, Login.class));
                } else if (isfollowed.equals("1")) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("操作结果", "取消关注");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ZhugeSDK.getInstance().onEvent(SalonDetail.this, "V3.1_更多页点击关注按钮", jsonObject);

                    isfollowed = "0";
                    new SalonFollow(SalonDetail.this, "1", ctid, formhash).execute();
                    Toast.makeText(SalonDetail.this, "已取消", Toast.LENGTH_SHORT).show();
                    salon_detail_follow_image.setImageResource(R.drawable.follow_yingdan);
                    salon_detail_follow.setTag("0");
                    MyApplication.salonFollowState = "0";
                    salon_detail_follow_text.setText("+关注");
                    salon_detail_follow_text.setBackgroundResource(R.drawable.follow_bg_yellow);
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("操作结果", "关注");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ZhugeSDK.getInstance().onEvent(SalonDetail.this, "V3.1_更多页点击关注按钮", jsonObject);
                    isfollowed = "1";
                    new SalonFollow(SalonDetail.this, "0", ctid, formhash).execute();
                    Toast.makeText(SalonDetail.this, "已关注", Toast.LENGTH_SHORT).show();
                    salon_detail_follow_image.setImageResource(R.drawable.followed_yingdan);
                    salon_detail_follow.setTag("1");
                    MyApplication.salonFollowState = "1";
                    salon_detail_follow_text.setText("已关注");
                    if (night) {
                        salon_detail_follow_text.setBackgroundResource(R.drawable.follow_bg_gary_night);
                    } else {
                        salon_detail_follow_text.setBackgroundResource(R.drawable.follow_bg_gary);
                    }
                }
                // Dismissed after every branch, including the one that opens Login.
                pop.dismiss();
            }
        });

        showing_pop_share.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("沙龙名称", name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ZhugeSDK.getInstance().onEvent(SalonDetail.this, "V3.1_沙龙详情页点击分享按钮", jsonObject);

                new SharePopup(SalonDetail.this, name, desc, icon, commonUtil.SERVER_IP + "forum.php?mod=collection&action=view&ctid=" + ctid);
                pop.dismiss();
            }
        });
    }

    /**
     * The branch is chosen by resultCode; requestCode is not consulted. 0x14d removes the row at
     * the adapter's clickPosition from whatever list the adapter currently holds; 0x290 reloads
     * latest page 1. Any other code, including a cancelled result, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 0x14d: // 从列表中移除点击的条目
                if (null != salonDetailAdapter) {
                    salonDetailAdapter.mList.remove(salonDetailAdapter.clickPosition);
                    salonDetailAdapter.notifyDataSetChanged();
                }
                break;
            case 0x290:
                if (commonUtil.isNetworkAvailable()) {
                    new GetSalonData(DRAG_INDEX).execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches one latest-order page. The constructor marks salonLoading on the caller's thread,
     * doInBackground moves the page counter, requests and parses, and onPostExecute updates the
     * views. Net is false only when the request returned null, not when parsing failed.
     */
    class GetSalonData extends AsyncTask<String, String, String> {
        boolean Net = true;
        private int index;

        public GetSalonData(int index) {
            this.index = index;
            salonLoading = true;
        }

        @SuppressWarnings("static-access")
        @Override
        protected String doInBackground(String... params) {
            // The page counter is advanced before the request, so both failure paths below step it
            // back for load-more. For example, page 2 becomes 3; if the request then returns null,
            // onPostExecute restores 2.
            if (index == DRAG_INDEX) {
                page = 1;
                mapListAll = new ArrayList<Map<String, Object>>();
            } else {
                page = page + 1;
            }
            // A fresh list each run holds only this page, so onPostExecute can add exactly these
            // rows to mapListAll and, for load-more, to the adapter.
            mapList = new ArrayList<Map<String, Object>>();
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // For example, ctid 12 with no notice on page 2 gives
            // ...ctid=12&noticeid=&noticetype=&androidflag=1&page=2.
            String GetDataUrl = commonUtil.SERVER_IP
                    + "forum.php?mod=collection&action=view&ctid=" + ctid
                    + "&noticeid=" + noticeid + "&noticetype=" + noticetype
                    + "&androidflag=1" + "&page=" + page;
            JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", param);
            if (null == json) {
                Net = false;
            } else {
                try {
                    // Salon-level fields are overwritten on every page, including load-more pages.
                    // A missing key throws and skips everything after it, including the list.
                    JSONObject data = json.getJSONObject("data");
                    nextpage = data.get("nextpage").toString();
                    formhash = data.getString("formhash");
                    name = data.getString("name");
                    // The icon comes as a server-relative path and is made absolute by prefixing
                    // SERVER_IP.
                    icon = commonUtil.SERVER_IP + data.getString("icon");
                    threadnum = data.getString("threadnum");
                    desc = data.getString("desc");

                    isfollowed = data.getString("isfollowed");
                    ismycreated = data.getString("ismycreated");
                    founderuid = data.getString("founderuid");
                    founderusername = data.getString("founderusername");
                    createtime = data.getString("createtime");

                    JSONArray list = data.getJSONArray("list");
                    // Each thread becomes a map with the JSON's keys. A missing key in one item
                    // throws and ends the loop, but the items added before it are kept.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject c = list.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("tid", c.get("tid"));
                        map.put("author", c.get("author"));
                        map.put("authorid", c.get("authorid"));
                        // The author photo is derived from authorid rather than read from the
                        // response, and image is prefixed with SERVER_IP the same way as the icon.
                        map.put("authorphoto", commonUtil.getImageUrl(c.get("authorid").toString(), "middle"));
                        map.put("dateline", c.get("dateline"));
                        map.put("subject", c.get("subject"));
                        map.put("replies", c.get("replies"));
                        map.put("liketimes", c.get("liketimes"));
                        map.put("fid", c.get("fid"));
                        map.put("special", c.get("special"));
                        map.put("isliked", c.get("isliked"));
                        map.put("image", commonUtil.SERVER_IP + c.get("image"));
                        map.put("width", c.get("width"));
                        map.put("height", c.get("height"));
                        map.put("fpbbsctypeid", c.get("fpbbsctypeid"));
                        map.put("fpbbsmovietid", c.get("fpbbsmovietid"));
                        map.put("fpbbsmessageempty",c.get("fpbbsmessageempty"));
                        map.put("message", c.get("message"));
                        mapList.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The counter steps back only when no row parsed, so the next load-more asks
                    // for the same page. For example, page 3 failing on its first item returns to
                    // 2; if some rows parsed, page 3 counts as loaded.
                    if (index == DRAG_MORE && mapList.isEmpty()) {
                        page = page - 1;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            salonLoading = false;
            salon_detail_progress.setVisibility(View.GONE);
            // A parse error still leaves Net true, so whatever rows parsed, possibly none, are
            // shown.
            if (Net) {
                mapListAll.addAll(mapList);
                if (index == DRAG_INDEX) {
                    // Fades out the placeholder and fades in the list, each only if it is not
                    // already in its target state.
                    if (salon_detail_pro.getVisibility() == View.VISIBLE) {
                        Animation alpha_have_none = AnimationUtils.loadAnimation(SalonDetail.this, R.anim.alpha_have_none);
                        salon_detail_pro.setAnimation(alpha_have_none);
                        salon_detail_pro.startAnimation(alpha_have_none);
                        salon_detail_pro.setVisibility(View.GONE);
                    }
                    if (salon_detail_listview.getVisibility() == View.GONE) {
                        Animation alpha_none_have = AnimationUtils.loadAnimation(SalonDetail.this, R.anim.alpha_none_have);
                        salon_detail_listview.setAnimation(alpha_none_have);
                        salon_detail_listview.startAnimation(alpha_none_have);
                        salon_detail_listview.setVisibility(View.VISIBLE);
                    }
                    // Rebinds the header from the salon fields this response just set.
                    initHeaderData();
                    if (firstLoad) {
                        firstLoad = false;
                        // The zoom header gets the salon name, thread count and bottom layout, and
                        // its image is the salon icon, cropped to fill.
                        salon_detail_listview.SetData(name, threadnum, salon_detail_bottom_layout);
                        ImageLoader.getInstance().loadImage(icon, salon_detail_listview.getHeaderView(), true);
                        salon_detail_listview.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    // Every page-1 load builds a new adapter over this page's rows and replaces
                    // any earlier adapter, together with the pages that had been appended to it.
                    salonDetailAdapter = new SalonDetailAdapter(SalonDetail.this, mapList, formhash, name, ctid, icon, desc);
                    salon_detail_listview.setAdapter(salonDetailAdapter);
                } else {
                    // Load-more appends this page to whatever list the adapter holds at that
                    // moment, unless that is mapListAll, which already has it.
                    if (salonDetailAdapter.mList != mapListAll) {
                        salonDetailAdapter.mList.addAll(mapList);
                    }
                    salonDetailAdapter.notifyDataSetChanged();
                }
            } else {
                // After a failed page-1 request the page stays at 1; after a failed load-more it
                // returns to the last loaded page.
                if (index == DRAG_MORE) {
                    page = page - 1;
                }
                CommonUtil.setNetworkMethod(SalonDetail.this);
            }
        }
    }

    /**
     * Same flow as GetSalonData for the hot order, using hotPage, hotList and hotListAll. It
     * writes the same shared salon fields, so a hot fetch also updates nextpage, formhash and
     * isfollowed.
     */
    class GetSalonHotData extends AsyncTask<String, String, String> {
        boolean Net = true;
        private int index;

        public GetSalonHotData(int index) {
            this.index = index;
            salonLoading = true;
        }

        @SuppressWarnings("static-access")
        @Override
        protected String doInBackground(String... params) {
            if (index == DRAG_INDEX) {
                hotPage = 1;
            } else {
                hotPage = hotPage + 1;
            }
            hotList = new ArrayList<Map<String, Object>>();
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // For example, ctid 12 on page 1 gives ...ctid=12&orderby=hot&androidflag=1&page=1,
            // with no notice parameters.
            String GetDataUrl = commonUtil.SERVER_IP + "forum.php?mod=collection&action=view&ctid=" + ctid + "&orderby=hot&androidflag=1" + "&page=" + hotPage;
            JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", param);
            if (null == json) {
                Net = false;
            } else {
                try {
                    JSONObject data = json.getJSONObject("data");
                    nextpage = data.get("nextpage").toString();
                    formhash = data.getString("formhash");
                    name = data.getString("name");
                    icon = commonUtil.SERVER_IP + data.getString("icon");
                    threadnum = data.getString("threadnum");
                    desc = data.getString("desc");

                    isfollowed = data.getString("isfollowed");
                    ismycreated = data.getString("ismycreated");
                    founderuid = data.getString("founderuid");
                    founderusername = data.getString("founderusername");
                    createtime = data.getString("createtime");

                    JSONArray list = data.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject c = list.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("tid", c.get("tid"));
                        map.put("author", c.get("author"));
                        map.put("authorid", c.get("authorid"));
                        map.put("authorphoto", commonUtil.getImageUrl(c.get("authorid").toString(), "middle"));
                        map.put("dateline", c.get("dateline"));
                        map.put("subject", c.get("subject"));
                        map.put("replies", c.get("replies"));
                        map.put("liketimes", c.get("liketimes"));
                        map.put("fid", c.get("fid"));
                        map.put("special", c.get("special"));
                        map.put("isliked", c.get("isliked"));
                        map.put("image", commonUtil.SERVER_IP + c.get("image"));
                        map.put("width", c.get("width"));
                        map.put("height", c.get("height"));
                        map.put("fpbbsctypeid", c.get("fpbbsctypeid"));
                        map.put("fpbbsmovietid", c.get("fpbbsmovietid"));
                        map.put("fpbbsmessageempty",c.get("fpbbsmessageempty"));
                        map.put("message", c.get("message"));
                        hotList.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Same rollback rule as the latest task: only a load-more that parsed no rows
                    // gives its page back.
                    if (index == DRAG_MORE && hotList.isEmpty()) {
                        hotPage = hotPage - 1;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            salonLoading = false;
            salon_detail_progress.setVisibility(View.GONE);
            if (Net) {
                hotListAll.addAll(hotList);
                if (index == DRAG_INDEX) {
                    if (salon_detail_pro.getVisibility() == View.VISIBLE) {
                        Animation alpha_have_none = AnimationUtils.loadAnimation(SalonDetail.this, R.anim.alpha_have_none);
                        salon_detail_pro.setAnimation(alpha_have_none);
                        salon_detail_pro.startAnimation(alpha_have_none);
                        salon_detail_pro.setVisibility(View.GONE);
                    }
                    if (salon_detail_listview.getVisibility() == View.GONE) {
                        Animation alpha_none_have = AnimationUtils.loadAnimation(SalonDetail.this, R.anim.alpha_none_have);
                        salon_detail_listview.setAnimation(alpha_none_have);
                        salon_detail_listview.startAnimation(alpha_none_have);
                        salon_detail_listview.setVisibility(View.VISIBLE);
                    }
                    // With no adapter yet, this first hot page sets up the header, adapter and
                    // zoom header itself, the same way GetSalonData does. Otherwise the existing
                    // adapter is pointed at this page's rows.
                    if (salonDetailAdapter == null) {
                        initHeaderData();
                        salonDetailAdapter = new SalonDetailAdapter(SalonDetail.this, hotList, formhash, name, ctid, icon, desc);
                        salon_detail_listview.setAdapter(salonDetailAdapter);
                        salon_detail_listview.SetData(name, threadnum, salon_detail_bottom_layout);
                        ImageLoader.getInstance().loadImage(icon, salon_detail_listview.getHeaderView(), true);
                        salon_detail_listview.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        salonDetailAdapter.mList = hotList;
                        salonDetailAdapter.notifyDataSetChanged();
                    }
                } else {
                    // hotListAll already received this page above, so rows are added only when the
                    // adapter holds some other list, such as the list from the first hot page.
                    if (salonDetailAdapter.mList != hotListAll) {
                        salonDetailAdapter.mList.addAll(hotList);
                    }
                    salonDetailAdapter.notifyDataSetChanged();
                }
            } else {
                // doInBackground had already made hotList a non-null empty list, so clearing it
                // lets the next hot tab tap retry page 1. A failed load-more steps hotPage back
                // instead.
                if (index == DRAG_INDEX) {
                    hotList = null;
                } else {
                    hotPage = hotPage - 1;
                }
                CommonUtil.setNetworkMethod(SalonDetail.this);
            }
        }
    }

    /**
     * Starts the next page of the order on screen. The call is ignored while a fetch is running,
     * offline, or when the last response's nextpage is not "1"; for example, nextpage "0" after
     * the final page stops further requests.
     */
    @Override
    public void onLoadMore() {
        if (nextpage.equals("1") && !salonLoading && commonUtil.isNetworkAvailable()) {
            if (newFlag) {
                new GetSalonData(DRAG_MORE).execute();
            } else {
                new GetSalonHotData(DRAG_MORE).execute();
            }
        }
    }

    /**
     * Hides the progress view if a fetch was still showing it when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (salon_detail_progress != null && salon_detail_progress.getVisibility() == View.VISIBLE) {
            salon_detail_progress.setVisibility(View.GONE);
        }
    }
}
