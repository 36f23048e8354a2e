/*
 * Builds a square poster from a picture, an overlay whose background alpha can be changed and a
 * text layer that can be dragged, with three child pages in a ViewPager for editing, then saves it
 * to external storage and, when online, uploads it and posts it as a forum thread. Horizontal
 * swipes on the overlay cycle through image filters run by processImageTask, and vertical swipes
 * change the overlay's alpha in steps. Submitting starts a chain of tasks that must run in this
 * order: savePicTask renders and writes the JPEG, GetHidden fetches the form fields, and DoSubmit
 * uploads the file through DoUploadPicture and then posts the thread. The tasks hand data to each
 * other through activity fields such as picPath, formhash, attachment and aid, and they share one
 * ProgressDialog. The picture is read from the static MyApplication.mSelectedImage list and the
 * post text from the static content field.
 */
package com.mp.fanpian.linesposter;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.imagefilter.BlackWhiteFilter;
import com.mp.fanpian.imagefilter.HslModifyFilter;
import com.mp.fanpian.imagefilter.IImageFilter;
import com.mp.fanpian.imagefilter.Image;
import com.mp.fanpian.imagefilter.NoiseFilter;
import com.mp.fanpian.imagefilter.SaturationModifyFilter;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.PersistentCookieStore;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateLinesPoster extends Activity {
    private ImageView create_lines_poster_back, create_lines_poster_font, create_lines_poster_picture,
            create_lines_poster_image_view;
    /**
     * Holds the picture being edited. Its tag identifies the current picture for processImageTask
     * and is passed to the font page. Filtering needs a BitmapDrawable here.
     */
    public ImageView create_lines_poster_image;
    private TextView create_lines_poster_lines, create_lines_poster_submit;
    private ViewPager create_lines_poster_viewpager;
    private RelativeLayout create_lines_poster_lines_layout, create_lines_poster_picture_layout, create_lines_poster_font_layout,
            create_lines_poster_save_layout;
    /**
     * Owns the three child activities shown as pages, started with the ids "A", "B" and "C". It
     * must receive dispatchCreate before any child is started.
     */
    private LocalActivityManager manager;

    private CommonUtil commonUtil;
    /**
     * The text layer. TextTouchListener moves it across the poster.
     */
    public RelativeLayout create_lines_poster_text_layout;
    private GestureDetector gestureDetector;
    /**
     * Alpha of the overlay's background. It starts at 0 and moves in steps of 5 within 0 to 200.
     */
    private int imageAlpha = 0;
    /**
     * Reset to true on every onDown, so the direction of a gesture is decided once, on its first
     * scroll event.
     */
    private boolean imageFirstScroll = true;
    /**
     * True for the rest of a gesture whose first scroll was mostly vertical. Only then does
     * scrolling change imageAlpha.
     */
    private boolean alphaState = false;
    /**
     * The filters cycled by horizontal swipes. initList replaces this instance with the filled
     * list.
     */
    private List<IImageFilter> list = new ArrayList<IImageFilter>();

    /**
     * The unfiltered source bitmap. It is captured again only when the picture's tag changes, so
     * each filter applies to the original and filters never stack.
     */
    private Bitmap bmp;
    private ImageLoader imageLoader;
    private MyApplication myApplication;
    private PersistentCookieStore cookieStore;

    private JSONParser jp;
    private ProgressDialog pd;
    /**
     * Index of the next filter in list. It wraps at both ends.
     */
    private int touchPosition = 0;
    /**
     * Tag of the picture that bmp was taken from. An empty string means no picture has been
     * captured yet.
     */
    private String imageTag = "";
    /**
     * The logged-in user id from the "userinfo" preferences, or "" when none is stored. It is sent
     * in the attachment registration URL.
     */
    private String uid = "";
    /**
     * Filled by GetHidden from the server's data object. formhash is sent by both the upload and
     * the post, and fid by the registration and the post.
     */
    private String formhash = "";
    private String posttime = "";
    private String fid = "";
    private String special = "";


    /**
     * Post text. DoSubmit sends it whole as the message and uses its first 30 characters as the
     * subject.
     */
    public static String content = "";
    public static String colors = "#ffffff";
    public static String textSize = "0";

    /**
     * savePicTask sets savePath, picPath and picName. DoSubmit reads picPath and picName for the
     * upload.
     */
    String savePath = "";
    String picPath = "";
    String picName = "";
    /**
     * The upload step's reply text. It is sent on to registration and becomes part of the share
     * link.
     */
    String attachment = "";
    /**
     * Attachment id returned by registration. An empty string means the upload failed, and
     * DoSubmit then posts nothing.
     */
    String aid = "";

    private List<View> listViews;
    /**
     * Touch coordinates at ACTION_DOWN, relative to the text layer. MOVE events measure their
     * offset from these.
     */
    private int lastX;
    private int lastY;
    /**
     * Screen width in pixels. It is used as the height of the picture, the overlay and the save
     * layout.
     */
    private int windowWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.getNight(this);

        setContentView(R.layout.create_lines_poster);
        overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
        listViews = new ArrayList<View>();
        // The second argument puts the manager in single mode, so only one child activity is
        // resumed at a time.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);

        // initAttr calls initViewPager, which starts the child activities, so the manager must
        // already exist and have received dispatchCreate.
        initAttr();
        initList();
    }

    private void initAttr() {
        jp = new JSONParser(this);
        commonUtil = new CommonUtil(this);
        myApplication = (MyApplication) getApplication();
        cookieStore = myApplication.getCookies();
        // The selection list starts empty on each create. onResume shows its first entry, and
        // leaving the screen clears it.
        MyApplication.mSelectedImage = new ArrayList<>();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowWidth = dm.widthPixels;
        imageLoader = ImageLoader.getInstance();
        // Receives the overlay's touch events through OnImageTouchListener and calls
        // DoGestureDetector for filter and alpha gestures.
        gestureDetector = new GestureDetector(this, new DoGestureDetector());

        SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        uid = preferences.getString("uid", "");

        create_lines_poster_back = (ImageView) findViewById(R.id.create_lines_poster_back);
        create_lines_poster_save_layout = (RelativeLayout) findViewById(R.id.create_lines_poster_save_layout);
        create_lines_poster_picture = (ImageView) findViewById(R.id.create_lines_poster_picture);
        create_lines_poster_font = (ImageView) findViewById(R.id.create_lines_poster_font);
        create_lines_poster_lines = (TextView) findViewById(R.id.create_lines_poster_lines);
        create_lines_poster_submit = (TextView) findViewById(R.id.create_lines_poster_submit);
        create_lines_poster_image = (ImageView) findViewById(R.id.create_lines_poster_image);
        create_lines_poster_image_view = (ImageView) findViewById(R.id.create_lines_poster_image_view);
        // The overlay starts fully transparent. This line needs the overlay to have a background
        // drawable.
        create_lines_poster_image_view.getBackground().setAlpha(imageAlpha);
        create_lines_poster_text_layout = (RelativeLayout) findViewById(R.id.create_lines_poster_text_layout);

        create_lines_poster_picture_layout = (RelativeLayout) findViewById(R.id.create_lines_poster_picture_layout);
        create_lines_poster_font_layout = (RelativeLayout) findViewById(R.id.create_lines_poster_font_layout);
        create_lines_poster_lines_layout = (RelativeLayout) findViewById(R.id.create_lines_poster_lines_layout);

        // All three views get a height equal to the screen width. These heights are set before the
        // first layout pass.
        ViewGroup.LayoutParams lp = create_lines_poster_image.getLayoutParams();
        lp.height = windowWidth;
        ViewGroup.LayoutParams lp1 = create_lines_poster_image_view.getLayoutParams();
        lp1.height = windowWidth;
        ViewGroup.LayoutParams lp2 = create_lines_poster_save_layout.getLayoutParams();
        lp2.height = windowWidth;

        create_lines_poster_viewpager = (ViewPager) findViewById(R.id.create_lines_poster_viewpager);
        // The children are started here, after manager.dispatchCreate in onCreate.
        initViewPager();

        create_lines_poster_back.setOnClickListener(new DoClickListener());
        create_lines_poster_picture_layout.setOnClickListener(new DoClickListener());
        create_lines_poster_font_layout.setOnClickListener(new DoClickListener());
        create_lines_poster_lines_layout.setOnClickListener(new DoClickListener());
        create_lines_poster_submit.setOnClickListener(new DoClickListener());

        // Dragging this moves the text on the poster, and createViewBitmap later draws it where it
        // was left.
        create_lines_poster_text_layout.setOnTouchListener(new TextTouchListener());

        // onDown returns false, so this listener does not consume ACTION_DOWN. Because the view is
        // long-clickable, its own onTouchEvent claims the gesture, and the later MOVE events still
        // reach the detector.
        create_lines_poster_image_view.setOnTouchListener(new OnImageTouchListener());
        create_lines_poster_image_view.setLongClickable(true);
    }

    private void initList() {
        // Filter order decides the cycle. Swiping one way goes to indices 0, 1, 2, 3 and then back
        // to 0.
        list = new ArrayList<IImageFilter>();
        list.add(new HslModifyFilter(200));
        list.add(new BlackWhiteFilter());
        list.add(new SaturationModifyFilter());
        list.add(new NoiseFilter());
    }

    /**
     * Measures the view with no size limits, lays it out at the origin with its measured size and
     * returns the view's drawing cache.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        return bitmap;
    }

    /**
     * Draws the view as it is now laid out into a new ARGB bitmap of the same size. Its children,
     * such as the text at its dragged position, are included. A width or height of zero makes
     * Bitmap.createBitmap throw.
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Pages 0, 1 and 2 are the decor views of the child activities "A", "B" and "C". Their order
     * matches the tab clicks in DoClickListener and the cases in doSelect.
     */
    private void initViewPager() {
        Intent linesIntent = new Intent(this, LinesPosterLines.class);
        listViews.add(getView("A", linesIntent));
        Intent pictureIntent = new Intent(this, LinesPosterPicture.class);
        listViews.add(getView("B", pictureIntent));
        Intent fontIntent = new Intent(this, LinesPosterFont.class);
        listViews.add(getView("C", fontIntent));
        create_lines_poster_viewpager.setAdapter(new MyPageAdapter(listViews));
        create_lines_poster_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with the page, whether the page changed by a
                // swipe or by a tab click.
                doSelect(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        create_lines_poster_viewpager.setCurrentItem(0);
        // With three pages, a limit of 2 keeps every page attached, so child views are not removed
        // and added again as the user switches tabs.
        create_lines_poster_viewpager.setOffscreenPageLimit(2);
    }

    /**
     * Highlights the selected tab in the accent color and sets the others to white. For example,
     * position 1 highlights only the picture icon. Any position other than 0 or 1 counts as the
     * font page, which is also given the current picture's tag.
     */
    private void doSelect(int position) {
        if (position == 0) {
            create_lines_poster_lines.setTextColor(Color.parseColor("#f0c708"));
            create_lines_poster_picture.setColorFilter(Color.parseColor("#ffffff"));
            create_lines_poster_font.setColorFilter(Color.parseColor("#ffffff"));
        } else if (position == 1) {
            create_lines_poster_lines.setTextColor(Color.parseColor("#ffffff"));
            create_lines_poster_picture.setColorFilter(Color.parseColor("#f0c708"));
            create_lines_poster_font.setColorFilter(Color.parseColor("#ffffff"));
        } else {
            create_lines_poster_lines.setTextColor(Color.parseColor("#ffffff"));
            create_lines_poster_picture.setColorFilter(Color.parseColor("#ffffff"));
            create_lines_poster_font.setColorFilter(Color.parseColor("#f0c708"));
            // The picture has no tag until an image is loaded, and then there is nothing to pass.
            // getActivity("C") looks up the child started with id "C".
            if (create_lines_poster_image.getTag() != null) {
                Activity fontActivity = manager.getActivity("C");
                if (fontActivity != null && fontActivity instanceof LinesPosterFont) {
                    ((LinesPosterFont) fontActivity).setImageUrl(create_lines_poster_image.getTag().toString());
                }
            }
        }
    }

    /**
     * Starts the save, upload and post chain. Each task starts the next one from its
     * onPostExecute.
     */
    private void DoSaveImage() {
        new savePicTask().execute();
    }

    /**
     * Starts the child activity under id in the manager and returns its window's decor view, which
     * becomes a ViewPager page.
     */
    private View getView(String id, Intent intent) {
        Window subActivity = manager.startActivity(id, intent);
        return subActivity.getDecorView();
    }

    class DoClickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.create_lines_poster_back:
                    // Clears the shared selection so that a later poster screen starts without
                    // this picture.
                    MyApplication.mSelectedImage.clear();
                    finish();
                    overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
                    break;
                case R.id.create_lines_poster_lines_layout:
                    create_lines_poster_viewpager.setCurrentItem(0);
                    break;
                case R.id.create_lines_poster_picture_layout:
                    create_lines_poster_viewpager.setCurrentItem(1);
                    break;
                case R.id.create_lines_poster_font_layout:
                    create_lines_poster_viewpager.setCurrentItem(2);
                    break;
                case R.id.create_lines_poster_submit:
                    DoSaveImage();
                    break;
                default:
                    break;
            }
        }
    }

    class TextTouchListener implements View.OnTouchListener {
        /**
         * Coordinates are relative to the view. After the view shifts, the finger sits at about
         * lastX again, so lastX needs no update on MOVE. For example, a down at x=40 followed by a
         * move to x=50 gives a delta of 10. The view shifts right by 10, and the next event
         * measures from the moved view.
         */
        public boolean onTouch(View view, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int deltaX, deltaY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = x;
                    lastY = y;
                    break;

                case MotionEvent.ACTION_MOVE:
                    deltaX = x - lastX;
                    deltaY = y - lastY;
                    view.layout(view.getLeft() + deltaX, view.getTop() + deltaY, view.getRight() + deltaX, view.getBottom() + deltaY);
                    break;
                default:
                    break;
            }
            // Every event is consumed, so the MOVE events that follow ACTION_DOWN keep arriving
            // here.
            return true;
        }
    }

    class OnImageTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

    }

    /**
     * The pages are a fixed list of views. instantiateItem adds a view and returns it as its own
     * key, and isViewFromObject compares by identity.
     */
    private class MyPageAdapter extends PagerAdapter {
        private List<View> list;

        private MyPageAdapter(List<View> list) {
            this.list = list;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            ViewPager pViewPager = ((ViewPager) view);
            // Removes the view at this position. The view stays in the list and is added again if
            // it is instantiated later.
            pViewPager.removeView(list.get(position));
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ViewPager pViewPager = ((ViewPager) view);
            pViewPager.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    class DoGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch starts a new gesture. The next scroll event decides again between
            // filtering and changing alpha.
            imageFirstScroll = true;
            alphaState = false;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (imageFirstScroll) {
                // A tie counts as horizontal. distanceX is the previous x minus the current x, so
                // a negative value means the finger moved right and the index steps back. For
                // example, a rightward swipe at index 0 applies list[0] and leaves the index at 3.
                if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                    // The filter applied is the one at the current index, and the index moves only
                    // afterwards. The first swipe therefore always picks list[0]. While no picture
                    // is shown there is nothing to filter.
                    IImageFilter filter = list.get(touchPosition);
                    if (create_lines_poster_image.getDrawable() != null) {
                        new processImageTask(filter).execute();
                    }
                    if (distanceX < 0) {
                        touchPosition--;
                        if (touchPosition == -1)
                            touchPosition = list.size() - 1;
                    } else {
                        touchPosition++;
                        if (touchPosition == list.size())
                            touchPosition = 0;
                    }
                    alphaState = false;
                } else {
                    alphaState = true;
                }
            }
            // Only the first scroll event of a gesture can change the filter. Later events only
            // change alpha when the gesture started vertical.
            imageFirstScroll = false;

            if (alphaState) {
                // Scroll events that move less than 1dp are ignored. Moving up lowers alpha and
                // moving down raises it, 5 per event. For example, three downward events of at
                // least 1dp each from 0 give 15.
                if (distanceY >= dip2px(1)) {
                    if (imageAlpha > 0) {
                        imageAlpha = imageAlpha - 5;
                    }
                } else if (distanceY <= -dip2px(1)) {
                    // The checks happen before each step of 5, so starting from 0 the value stays
                    // between 0 and 200.
                    if (imageAlpha < 200) {
                        imageAlpha = imageAlpha + 5;
                    }
                }
                create_lines_poster_image_view.getBackground().setAlpha(imageAlpha);
            }

            // The superclass returns false, so the scroll is reported as not consumed.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Captures the source bitmap on the UI thread, runs the filter in the background and shows the
     * result back on the UI thread.
     */
    public class processImageTask extends AsyncTask<Void, Void, Bitmap> {
        private IImageFilter filter;

        public processImageTask(IImageFilter imageFilter) {
            this.filter = imageFilter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The picture's tag must be set, because its toString is called. For example, with tag
            // T, the first run captures the original bitmap. setImageBitmap leaves the tag as T,
            // so later runs filter that same original.
            if (imageTag.equals("") || !imageTag.equals(create_lines_poster_image.getTag().toString())) {
                imageTag = create_lines_poster_image.getTag().toString();
                bmp = ((BitmapDrawable) create_lines_poster_image.getDrawable()).getBitmap();
            }
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            Image img = null;
            try {
                // With a null filter, no processing happens and the wrapped bitmap's getImage
                // result is returned.
                img = new Image(bmp);

                if (filter != null) {
                    img = filter.process(img);
                    img.copyPixelsFromBuffer();
                }

                return img.getImage();
            } catch (Exception e) {
                if (img != null && img.destImage.isRecycled()) {
                    img.destImage.recycle();
                    img.destImage = null;
                    System.gc();
                }
            } finally {
                if (img != null && img.image.isRecycled()) {
                    img.image.recycle();
                    img.image = null;
                    System.gc();
                }
            }
            // Reached only after an exception. onPostExecute then leaves the shown picture
            // unchanged.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result == null)
                return;
            super.onPostExecute(result);
            create_lines_poster_image.setImageBitmap(result);
        }
    }

    /**
     * Started by GetHidden once the form fields have been fetched. The background step uploads the
     * file and then posts the thread.
     */
    class DoSubmit extends AsyncTask<String, String, String> {
        /**
         * False when the upload or the post gets no usable reply. onPostExecute then calls
         * CommonUtil.setNetworkMethod instead of reporting success.
         */
        private boolean Net = true;

        protected String doInBackground(String... args) {

            String ret = null;

            // The upload runs on this same background thread before the post. It sets aid, which
            // is sent as attachnew_android. If the upload fails, aid stays "" and nothing is
            // posted.
            DoUploadPicture(picName, picPath);
            if (aid.equals("")) {
                Net = false;
                return ret;
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("formhash", formhash));
            params.add(new BasicNameValuePair("posttime", posttime));
            params.add(new BasicNameValuePair("fid", fid));

            String subject = content;
            // substring counts UTF-16 units. For example, 45 characters of content give a
            // 30-character subject and a 45-character message.
            if (content.length() > 30) {
                subject = content.substring(0, 30);
            }

            params.add(new BasicNameValuePair("subject", subject));
            params.add(new BasicNameValuePair("message", content));
            params.add(new BasicNameValuePair("attachnew_android", aid));

            // The URL carries its own fid value in addition to the fid parameter taken from
            // GetHidden.
            String url = CommonUtil.SERVER_IP + "forum.php?mod=post&androidflag=1&action=newthread&topicsubmit=yes" + "&fid=63";
            JSONObject json = jp.makeHttpRequest(url, "POST", params);
            // Net is false when the upload fails or no JSON comes back. A reply without success
            // "1" leaves ret null, and onPostExecute then shows nothing.
            if (json == null) {
                Net = false;
            } else {
                try {
                    JSONObject rs = json.getJSONObject("data");
                    String success = rs.getString("success");
                    if (success.equals("1")) {
                        ret = "1";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return ret;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog opened by savePicTask is closed here whatever the outcome.
            pd.dismiss();

            if (Net) {
                if (result != null) {
                    if (result.equals("1")) {
                        Toast.makeText(CreateLinesPoster.this, "成功保存到相册", Toast.LENGTH_SHORT).show();
                        // The share link is built from the server path plus the attachment text
                        // returned by the upload step.
                        new SharePopup(CreateLinesPoster.this, "翻片", "台词海报分享", CommonUtil.SERVER_IP + "data/attachment/forum/"
                                + attachment, "");
                    }
                }
            } else {
                CommonUtil.setNetworkMethod(CreateLinesPoster.this);
            }
        }
    }

    /**
     * Works in two blocking steps on the caller's thread. First it POSTs the file's bytes with the
     * session cookies, and the trimmed reply text becomes attachment. Then it registers that
     * attachment with the file name, width and size, and stores the returned "aid". It must run
     * off the UI thread.
     */
    private void DoUploadPicture(String picName, String picPath) {

        // The boundary appears only in the enctype header. The body written below is the file's
        // bytes alone.
        String boundary = "*****";

        String file = picPath;

        String width = "500";

        DataOutputStream ds = null;
        String fileSize = "";
        // Cleared first so that an aid left from an earlier upload can never be posted after this
        // upload fails.
        aid = "";

        HttpURLConnection con = null;
        try {
            URL url = new URL(CommonUtil.SERVER_IP + "misc.php?mod=uploadandroid&formhash=" + formhash);
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("enctype", "multipart/form-data;boundary=" + boundary);

            // Builds a Cookie header of name=value pairs, each followed by ";", and skips any
            // cookie whose name or value is empty. For example, cookies a=1 and b=2 give
            // "a=1;b=2;".
            List<Cookie> cookies = cookieStore.getCookies();
            StringBuffer tmp = new StringBuffer();

            for (int i = 0; i < cookies.size(); i++) {
                Cookie cookie = cookies.get(i);
                String cookieName = cookie.getName();
                String cookieValue = cookie.getValue();
                if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
                    tmp.append(cookieName + "=");
                    tmp.append(cookieValue + ";");
                }
            }

            con.setRequestProperty("Cookie", tmp.toString());

            ds = new DataOutputStream(con.getOutputStream());
            int bufferSize, bytesRead;
            byte[] buffer;
            FileInputStream fStream = new FileInputStream(file);
            try {
            // Read before any bytes are consumed, so for a file stream this is the whole file
            // size. It is sent as the filesize parameter.
            fileSize = fStream.available() + "";
            bufferSize = 1024;
            buffer = new byte[bufferSize];

            // Copies the file in 1 KB chunks until read returns -1.
            while ((bytesRead = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, bytesRead);
            }

            } finally {
                fStream.close();
            }
            ds.flush();

            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            // Each byte of the reply is appended as one char. The trimmed text is the attachment
            // value.
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }

            attachment = b.toString().trim();
        } catch (Exception e) {
            if (con != null) {
                con.disconnect();
            }
            // On any failure in the first step, the registration step is skipped and aid stays
            // "".
            return;
        }

        // Registration reuses the attachment returned by the first step, which ties the uploaded
        // file to the new attachment record.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("filename", picName));
        params.add(new BasicNameValuePair("width", width));
        params.add(new BasicNameValuePair("filesize", fileSize));
        params.add(new BasicNameValuePair("attachment", attachment));

        String insertUrl = CommonUtil.SERVER_IP
                + "misc.php?mod=swfupload&operation=upload&type=image&inajax=yes&infloat=yes&simple=2&androidflag=1&uid=" + uid + "&fid=" + fid;
        JSONObject json = jp.makeHttpRequest(insertUrl, "POST", params);
        // No JSON reply leaves aid as "", so DoSubmit posts nothing.
        if (json == null) {
            return;
        }
        try {
            // A reply without "aid" throws JSONException, which also leaves aid as "".
            aid = json.getString("aid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the new-thread form and stores formhash, posttime, fid and special for the upload
     * and the post, then starts DoSubmit.
     */
    class GetHidden extends AsyncTask<String, String, String> {
        boolean Net = true;

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String url = CommonUtil.SERVER_IP + "forum.php?mod=post&action=newthread&fid=63&androidflag=1";
            JSONObject json = jp.makeHttpRequest(url, "GET", params);
            if (json == null) {
                // Only a missing reply stops the chain. A JSONException leaves Net true, so
                // DoSubmit still runs with whatever fields were read before the exception.
                Net = false;
            } else {
                try {
                    JSONObject data1 = json.getJSONObject("data");
                    formhash = data1.getString("formhash");
                    posttime = data1.getString("posttime");
                    fid = data1.getString("fid");
                    special = data1.getString("special");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (Net) {
                new DoSubmit().execute();
            } else {
                // The chain ends here, so this task has to close the shared dialog.
                pd.dismiss();
                CommonUtil.setNetworkMethod(CreateLinesPoster.this);
            }
        }
    }

    /**
     * Renders the save layout on the UI thread, writes the JPEG in the background, and then
     * decides whether to go on with the upload.
     */
    class savePicTask extends AsyncTask<String, String, String> {
        Bitmap bm = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Drawing a view has to happen on the UI thread, so the bitmap is captured here,
            // before doInBackground runs.
            bm = createViewBitmap(create_lines_poster_save_layout);

            // The dialog is shared by the chain. This task dismisses it when the save fails or
            // there is no network, GetHidden on a network failure, and DoSubmit after posting.
            pd = new ProgressDialog(CreateLinesPoster.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("发布中...");
            pd.show();
        }

        protected String doInBackground(String... args) {
            // The same folder that createFolder makes, under the external storage root.
            savePath = Environment.getExternalStorageDirectory().getPath() + "/fanpian" + "/image"; // 保存地址

            // Named by the current time in milliseconds, so each save gets a new file name.
            picName = System.currentTimeMillis() + ".jpg";
            picPath = savePath + "/" + picName;

            // The file name is passed both as the name and as the time argument. savePic builds
            // the file from path and time. The result is null when the file could not be written.
            return savePic(bm, savePath, picName, picName) ? picPath : null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A poster that could not be saved is neither uploaded nor posted.
            // GetHidden has to run first because it fills formhash, posttime and fid, which both
            // the upload and the post use.
            if (result == null) {
                pd.dismiss();
                Toast.makeText(CreateLinesPoster.this, "保存失败", Toast.LENGTH_SHORT).show();
            } else if (commonUtil.isNetworkAvailable()) {
                new GetHidden().execute();
            } else {
                pd.dismiss();
                Toast.makeText(CreateLinesPoster.this, "已保存", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 75 to path/time. It then broadcasts a media scan so the
     * file appears in the gallery. It returns whether the file was written.
     */
    private boolean savePic(Bitmap bm, String path, String picName, String time) {
        Uri url = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (url == null) {
            Toast.makeText(CreateLinesPoster.this, "请插入内存卡！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Makes sure both folder levels exist before the file is opened.
            createFolder();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole bitmap is compressed into memory first, and the bytes are then written in
            // one call.
            bm.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            byte[] photoBytes = baos.toByteArray();

            // savePicTask passes picName as time, so this file is picPath.
            File file = new File(path, time);

            try {
                FileOutputStream fos = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bos.write(photoBytes);
                if (baos != null) {
                    baos.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            // Asks the media scanner to index the new file so it shows up in the gallery.
            Uri localUri = Uri.fromFile(file);
            Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
            sendBroadcast(localIntent);
            return true;
        }
    }

    /**
     * Creates the two folder levels one at a time, because mkdir does not create parents. If mkdir
     * fails, the later FileOutputStream throws and savePic returns false.
     */
    private void createFolder() {
        String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
        String packageName = "/fanpian";
        String FIRST_PATH = externalStorageDir + packageName;
        File file = new File(FIRST_PATH);
        if (!file.exists()) {
            file.mkdir();
        }
        String SECOND_PATH = FIRST_PATH + "/image";
        File file1 = new File(SECOND_PATH);
        if (!file1.exists()) {
            file1.mkdir();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (MyApplication.mSelectedImage.size() > 0) {
            // Runs on every resume, for example after returning from a picture picker, and shows
            // the first selected entry's "path" in the picture view.
            imageLoader.loadImage(MyApplication.mSelectedImage.get(0).get("path").toString(), create_lines_poster_image, false);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass finishes the activity, and then the shared selection is cleared as the
        // back button handler does.
        super.onBackPressed();
        MyApplication.mSelectedImage.clear();
        overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);

    }

    /**
     * 根据手机的分辨率从 dip(像素) 的单位 转成为 px
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, at density 2.0, 1dp
        // gives (int)2.5, which is 2; at density 1.5 it gives (int)2.0, which is also 2.
        return (int) (dpValue * scale + 0.5f);
    }

}
