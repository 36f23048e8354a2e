/*
 * Shows a user profile screen in one of three modes, chosen in initUserinfo: another user's page
 * when the launching intent carries a "uid" extra, a logged-out page when the "userinfo"
 * preferences hold no uid, or the logged-in user's own page. initAttr gives every row a shared
 * click handler, and initUserinfo then replaces the header's listener and hides rows to suit the
 * mode. onResume and invisibleOnScreen re-run initUserinfo when the stored uid differs from
 * firstUid. Notice counts come from AsyncTasks that write noticecount on a background thread and
 * redraw the badge in onPostExecute. A second section takes or picks, crops, saves and uploads an
 * avatar through chained startActivityForResult calls and the uploadFiles task.
 */
package com.mp.fanpian.userinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.salon.MySalonBack;
import com.mp.fanpian.set.SetFunctionActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.UploadImageUtils;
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
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class MyIndex extends Activity {
    private ImageView		my_back, my_back_other;
    private RelativeLayout	my_set;
    private RelativeLayout	my_recover;
    private LinearLayout	my_info;
    private RelativeLayout	my_like;
    private RelativeLayout	my_comment;
    private ImageView		my_photo;
    private ImageView		my_photo_bg;
    private TextView		my_name;
    private TextView		my_notice_count;
    private RelativeLayout	my_notice;
    private RelativeLayout	my_space;
    private RelativeLayout	my_viewing;
    private RelativeLayout	my_salon;

    private JSONParser		jp;

    /**
     * Filled only by GetNoticeCount from the reply's data object; it is passed to
     * UploadPhotoActivity and appended to the avatar upload URL, and stays empty until that task
     * has run.
     */
    private String			formhash	= "";
    /**
     * uid and username mirror the "userinfo" preferences as read by the last initUserinfo call; an
     * empty uid means no one is logged in.
     */
    private String			uid			= "";
    private String			username	= "";
    /**
     * The profile being viewed, copied from the intent's "uid" and "username" extras; an empty
     * fromuid means this is the user's own page, which is what the back, like, comment and rebuild
     * checks test.
     */
    private String			fromuid		= "";
    private String			fromusername= "";
    /**
     * The uid this screen was last built for, empty when logged out or viewing another user.
     * onResume and invisibleOnScreen compare it with the stored uid, so logging in or out on
     * another screen triggers a rebuild.
     */
    private String			firstUid	= "";

    private CommonUtil		commonUtil	= new CommonUtil(this);

    /**
     * Starts at "0" so the badge stays hidden until a fetch returns; it is written on the
     * AsyncTask background thread and read on the UI thread.
     */
    private String noticecount="0";
    
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CommonUtil.getNight(this);
        // The layout must be set before initAttr, because its findViewById calls look only inside
        // the content view.
        setContentView(R.layout.my);
        // Slide-in animation; onBackPressed and the back buttons play the reverse pair.
        overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
        // jp is created before initAttr because initUserinfo may start GetNewNoticeCount right
        // away, and its doInBackground calls jp.
        jp = new JSONParser(this);
        initAttr();
        
        
    }

    private void initAttr ()
    {
        my_back = (ImageView) findViewById(R.id.my_back);
        my_back_other = (ImageView) findViewById(R.id.my_back_other);
        
        my_set = (RelativeLayout) findViewById(R.id.my_set);
        my_recover = (RelativeLayout) findViewById(R.id.my_recover);
        my_photo = (ImageView) findViewById(R.id.my_photo);
        my_photo_bg = (ImageView) findViewById(R.id.my_photo_bg);
        my_info = (LinearLayout) findViewById(R.id.my_info);
        my_like = (RelativeLayout) findViewById(R.id.my_like);
        my_comment = (RelativeLayout) findViewById(R.id.my_comment);
        my_name = (TextView) findViewById(R.id.my_name);
        my_notice_count=(TextView) findViewById(R.id.my_notice_count);
        my_notice = (RelativeLayout) findViewById(R.id.my_notice);
        my_viewing=(RelativeLayout) findViewById(R.id.my_viewing);
        my_salon = (RelativeLayout) findViewById(R.id.my_salon);
        my_space = (RelativeLayout) findViewById(R.id.my_space);


        // Each row gets its own DoClickListener; the class holds no state, so all of them behave
        // the same and dispatch on the view id. initUserinfo runs after this and replaces the
        // my_info listener in every mode.
        my_back.setOnClickListener(new DoClickListener());
        my_set.setOnClickListener(new DoClickListener());
        my_info.setOnClickListener(new DoClickListener());
        my_like.setOnClickListener(new DoClickListener());
        my_comment.setOnClickListener(new DoClickListener());
        my_recover.setOnClickListener(new DoClickListener());
        my_notice.setOnClickListener(new DoClickListener());
        my_space.setOnClickListener(new DoClickListener());
        my_viewing.setOnClickListener(new DoClickListener());
        my_salon.setOnClickListener(new DoClickListener());
        
        initUserinfo();

        
        
    }

    private void initUserinfo ()
    {
        // The preferences are re-read on every call, so a rebuild from onResume picks up a login
        // or logout done on another screen.
        SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
        uid = sp.getString("uid", "");
        username = sp.getString("username", "");
        
        // Viewing another user: the extra takes priority over the stored login, so the own-account
        // rows are hidden and the back arrow is swapped for my_back_other, which closes the screen
        // with the reverse animation.
        if(getIntent().getStringExtra("uid")!=null){
            my_back_other.setVisibility(View.VISIBLE);
            my_back.setVisibility(View.GONE);
            my_back_other.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick (View v)
                {
                    finish();
                    overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
                }
            });
            my_set.setVisibility(View.GONE);
            my_notice.setVisibility(View.GONE);
            my_recover.setVisibility(View.GONE);
            my_viewing.setVisibility(View.GONE);
            my_salon.setVisibility(View.GONE);
            my_space.setVisibility(View.GONE);
            
            my_like.setBackgroundColor(Color.parseColor("#ffffff"));
            my_comment.setBackgroundColor(Color.parseColor("#f8f8f8"));
            
            fromuid=getIntent().getStringExtra("uid");
            fromusername=getIntent().getStringExtra("username");
            my_name.setText(fromusername);
            // The placeholder avatar is set first so the previous image does not stay on screen
            // while ImageLoader fetches the URL built from the viewed uid.
            my_photo.setImageResource(R.drawable.noavatar_small);
            ImageLoader.getInstance().loadImage(commonUtil.getImageUrl(fromuid, "middle"), my_photo, true);
            // Replaces the DoClickListener from initAttr with an empty one, so tapping the header
            // on someone else's page does nothing.
            my_info.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick (View v)
                {
                    
                }
            });
        }else if (uid.equals("")) {
            // Logged out: firstUid is cleared so a later login makes the stored uid differ and
            // onResume rebuilds the page, and noticecount is reset so an earlier badge is not
            // shown again. The header label reads login / register and opens Login.
            firstUid = "";
            my_name.setText("登录 / 注册");
            noticecount="0";
            my_photo.setImageResource(R.drawable.noavatar_small);
            my_photo_bg.setImageBitmap(commonUtil.fastblur(null,50));
            my_info.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick (View v)
                {
                	startActivity(new Intent(MyIndex.this,Login.class));
                }
            });
        }
        else {
            // Logged in: firstUid records this uid so onResume rebuilds only when it changes. The
            // header opens UploadPhotoActivity with the current formhash and uid, and the
            // new-notice count is fetched only when commonUtil reports a network.
            firstUid = uid;
            my_name.setText(username);
            my_photo.setImageResource(R.drawable.noavatar_small);
            ImageLoader.getInstance().loadImage(commonUtil.getImageUrl(uid, "middle"), my_photo, true);
            my_info.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick (View v)
                {
                    Intent i = new Intent(MyIndex.this, UploadPhotoActivity.class);
                    i.putExtra("formhash", formhash);
                    i.putExtra("uid", uid);
                    startActivity(i);
                }
            });
            if (commonUtil.isNetworkAvailable()) {
                new GetNewNoticeCount().execute();
                
            }
        }
    }

    @Override
    public void onBackPressed ()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
    }

    /**
     * Refresh hook with the same rebuild check as onResume, which also starts a new count fetch
     * when logged in. The badge below is drawn from the noticecount already held, so it shows the
     * previous value until GetNewNoticeCount's onPostExecute redraws it.
     */
    public void invisibleOnScreen ()
    {
        
        if (fromuid.equals("")) {
            SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
            if (!sp.getString("uid", "").equals(firstUid)) {
                initUserinfo();
            }
        }
        if (!uid.equals("")) {
            new GetNewNoticeCount().execute();
        }
        // The badge is hidden for both "" and "0", here, in onResume and in
        // GetNewNoticeCount's onPostExecute.
        if (noticecount.equals("")|| noticecount.equals("0")) {
            my_notice_count.setVisibility(View.GONE);
        }else{
            my_notice_count.setVisibility(View.VISIBLE);
            my_notice_count.setText(noticecount);
        }
    }

    public void goneOnScreen ()
    {
    	System.out.println(222);
    }

    @Override
    protected void onResume ()
    {
        super.onResume();
        // Only the own page is rebuilt; when fromuid is set the screen stays on that user even if
        // the login changed. Example: firstUid is "" after a logout, the user logs in, and on
        // return the stored uid "15" differs from "", so initUserinfo runs the logged-in branch.
        if (fromuid.equals("")) {
            SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
            if (!sp.getString("uid", "").equals(firstUid)) {
                initUserinfo();
            }
        }
        if (noticecount.equals("")|| noticecount.equals("0")) {
            my_notice_count.setVisibility(View.GONE);
        }else{
            my_notice_count.setVisibility(View.VISIBLE);
            my_notice_count.setText(noticecount);
        }
    }

    /**
     * Routes taps by view id. Rows that need an account (notice, space, viewing, salon) open Login
     * when uid is empty, and like and comment pass fromuid as the "uid" extra only when another
     * user's page is shown.
     */
    private class DoClickListener implements View.OnClickListener
    {
        @Override
        public void onClick (View v)
        {
            Intent i;
            switch (v.getId()) {
                case R.id.my_back:
                    // Closes only when another user's page is shown; on the own page the tap does
                    // nothing.
                    if(!fromuid.equals("")){
                        finish();
                        overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
                    }
                    break;
                case R.id.my_set:
                    startActivity(new Intent(MyIndex.this, SetFunctionActivity.class));
                    break;
                case R.id.my_recover:
                    i = new Intent(MyIndex.this, Recover.class);
                    startActivity(i);
                    break;
                case R.id.my_like:
                    i = new Intent(MyIndex.this, MyLikes2.class);
                    if(!fromuid.equals("")){
                        i.putExtra("uid", fromuid);
                    }
                    startActivity(i);
                    break;
                case R.id.my_comment:
                    i = new Intent(MyIndex.this, MyComments2.class);
                    if(!fromuid.equals("")){
                        i.putExtra("uid", fromuid);
                    }
                    startActivity(i);
                    break;
                case R.id.my_notice:
                    if (uid.equals("")) {
                        i = new Intent(MyIndex.this, Login.class);
                    }
                    else {
                        i = new Intent(MyIndex.this, MyNotice.class);
                    }
                    startActivity(i);
                    break;
                case R.id.my_space:
                    if (uid.equals("")) {
                        i = new Intent(MyIndex.this, Login.class);
                    }
                    else {
                        i = new Intent(MyIndex.this, MySpaceTab.class);
                    }
                    startActivity(i);
                    break;
                case R.id.my_viewing:
                    if (uid.equals("")) {
                        i = new Intent(MyIndex.this, Login.class);
                    }
                    else {
                        i = new Intent(MyIndex.this, MyViewing.class);
                    }
                    startActivity(i);
                    break;
                case R.id.my_salon:
                    if (uid.equals("")) {
                        i = new Intent(MyIndex.this, Login.class);
                    }
                    else {
                        i = new Intent(MyIndex.this, MySalonBack.class);
                    }
                    startActivity(i);
                // my_salon has no break and falls through into default, which only breaks.
                default:
                    break;
            }
        }
    }

    /**
     * Older count request that also stores formhash from the reply's data object. A null reply
     * sets Net so onPostExecute shows the network prompt instead, and a JSON error is only printed
     * and leaves both fields unchanged.
     */
    class GetNoticeCount extends AsyncTask<String, String, String>
    {
        boolean	Net	= true;

        @Override
        protected String doInBackground (String... arg0)
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String url = CommonUtil.SERVER_IP+"api/appxq/myprompt.php?op=get";
            JSONObject json = jp.makeHttpRequest(url, "GET", params);
            if (json == null) {
                Net = false;
            }
            else {
                try {
                    JSONObject data = json.getJSONObject("data");
                    formhash = data.getString("formhash");
                    noticecount = data.getString("count");

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        protected void onPostExecute (String result)
        {
            super.onPostExecute(result);
            if (Net) {
                // Only ever shows the badge; for "" or "0" it leaves the current visibility as it
                // is.
                if (noticecount.equals("")|| noticecount.equals("0")) {
                    
                }else{
                    my_notice_count.setVisibility(View.VISIBLE);
                    my_notice_count.setText(noticecount);
                }
            }
            else {
                CommonUtil.setNetworkMethod(MyIndex.this);
            }
        }
    }
    
    /**
     * Count request with v=2, reading countnewnotice instead of count and leaving formhash alone.
     * Unlike GetNoticeCount, its onPostExecute also hides the badge when the count is "" or "0".
     */
    class GetNewNoticeCount extends AsyncTask<String, String, String>
    {
        boolean Net = true;
        
        @Override
        protected String doInBackground (String... args)
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String url = CommonUtil.SERVER_IP + "api/appxq/myprompt.php?op=get&v=2";
            JSONObject json = jp.makeHttpRequest(url, "GET", params);
            // Net is read on the UI thread in onPostExecute, which runs only after doInBackground
            // has finished.
            if (json == null) {
                Net = false;
            }
            else {
                try {
                    JSONObject data = json.getJSONObject("data");
                    noticecount = data.getString("countnewnotice");
                    
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }
            return null;
        }
        
        @Override
        protected void onPostExecute (String result)
        {
            super.onPostExecute(result);
            if (Net) {
                if (noticecount.equals("")|| noticecount.equals("0")) {
                    
                    my_notice_count.setVisibility(View.GONE);
                }
                else {
                    my_notice_count.setVisibility(View.VISIBLE);
                    my_notice_count.setText(noticecount);
                }
            }
            else {
                CommonUtil.setNetworkMethod(MyIndex.this);
            }
        }
    }

    
    /**
     * ****************************************************以下为头像上传处理********************************************************
     */

    private Bitmap					lastPhoto;
    /**
     * The same file that onActivityResult writes the cropped JPEG to (data directory plus
     * /data/com.mp.fanpian/temp.jpg); uploadFiles reads it from this path.
     */
    private String					uploadFile					= Environment.getDataDirectory() + "/data/com.mp.fanpian/temp.jpg";

    /**
     * Compared with the result code in onActivityResult; 0 equals Activity.RESULT_CANCELED, so
     * cancelled camera, gallery or crop screens are ignored.
     */
    private final int				NONE						= 0;
    /**
     * The request codes chain: camera (1) or gallery (2) leads to the crop screen, whose result
     * comes back as 3.
     */
    private final int				PHOTOHRAPH					= 1;					// 拍照

    private final int				PHOTOZOOM					= 2;					// 缩放

    private final int				PHOTORESOULT				= 3;					// 结果

    private final String IMAGE_UNSPECIFIED="image/*";

    /**
     * Full-screen popup (-1 is MATCH_PARENT for both sizes) with camera, gallery and cancel
     * choices; it is focusable so it receives touch and back key events, and tapping the outer
     * area dismisses it.
     */
    private void showUploadDialog(){
        View parent=LayoutInflater.from(this).inflate(R.layout.upload_userphoto_menu, null);
        final PopupWindow pop=new PopupWindow(parent, -1, -1, false);
        pop.setFocusable(true);
        pop.setAnimationStyle(R.style.show_pop_anim);
        pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        TextView native_image=(TextView) parent.findViewById(R.id.native_image);
        TextView photo_image=(TextView) parent.findViewById(R.id.photo_image);
        TextView cancel_image=(TextView) parent.findViewById(R.id.cancel_image);
        TextView image_menu_title=(TextView) parent.findViewById(R.id.image_menu_title);
        RelativeLayout image_menu_outside=(RelativeLayout) parent.findViewById(R.id.image_menu_outside);
        image_menu_outside.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick (View v)
            {
                pop.dismiss();
            }
        });
        photo_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v)
            {
                if (pop.isShowing()) {
                    // The camera writes its picture to temp.jpg on external storage, the file
                    // onActivityResult opens for PHOTOHRAPH, because with EXTRA_OUTPUT set the
                    // returned Intent may be null.
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,  
                        Uri.fromFile(new File(Environment  
                            .getExternalStorageDirectory(), "temp.jpg")));  
                    startActivityForResult(intentFromCapture,  
                        PHOTOHRAPH);  
                    pop.dismiss();
                }
                else {
                    // When the popup is not showing, the tap re-shows it below the tapped view
                    // instead of starting anything.
                    pop.showAsDropDown(v);
                }
            }
        });
        native_image.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick (View v)
            {
                if (pop.isShowing()) {
                        // Gallery pick for any image type; the chosen URI comes back under
                        // PHOTOZOOM and is sent to the crop screen.
                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);  
                        intentFromGallery.setDataAndType(  
                           MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
                            IMAGE_UNSPECIFIED);  
                        startActivityForResult(intentFromGallery, PHOTOZOOM);  
                        pop.dismiss();
                }
                else {
                    pop.showAsDropDown(v);
                }
            }
        });
        cancel_image.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick (View v)
            {
                if(pop.isShowing()){
                    pop.dismiss();
                }else{
                    pop.showAsDropDown(v);
                }
            }
        });
    }
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // Any result other than 0 is handled, including custom result codes.
        if ( resultCode != NONE)  {
            // The camera branch runs before the null check because its result Intent may be null;
            // it crops the file the camera wrote instead of reading data.
            if (requestCode == PHOTOHRAPH) {
                File picture = new File(Environment.getExternalStorageDirectory()  
                    + "/temp.jpg");  
                startPhotoZoom(Uri.fromFile(picture));  
             }  
              
                // Returns without calling super when there is no Intent, which ends the gallery
                // and crop paths here.
                if (data == null)  
                    return;  
              
                if (requestCode == PHOTOZOOM) {  
                    startPhotoZoom(data.getData());  
                }  
                if (requestCode == PHOTORESOULT) {  
                    // The crop screen returns its 300x300 bitmap under "data" because
                    // startPhotoZoom asks for return-data.
                    Bundle extras = data.getExtras();  
                    if (extras != null) {  
                    	lastPhoto = extras.getParcelable("data");  
                        extras.getParcelable("data");  
                        
                        
                        //将Bitmap转换成字节数组
                        ByteArrayOutputStream baos=new ByteArrayOutputStream();
                        // Compressed as JPEG at quality 75 in memory, then written to the private
                        // temp.jpg that uploadFile points at. A write failure is only printed, and
                        // the upload below still starts when a network is available.
                        lastPhoto.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                        byte[] byteArray = baos.toByteArray();  
                         //保存图片文件    
                        File  file =  new File(Environment.getDataDirectory()+"/data/com.mp.fanpian/" , "temp.jpg");  
                        FileOutputStream fos;
                        try {
                            fos = new FileOutputStream(file);
                            BufferedOutputStream bos=new BufferedOutputStream(fos);
                            bos.write(byteArray);
                            if(baos!=null){
                                baos.close();
                            }
                            if(bos!=null){
                                bos.close();
                            }
                            if(fos!=null){
                                fos.close();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e){
                            e.printStackTrace();
                        }
                        if (commonUtil.isNetworkAvailable()) {
                            new uploadFiles().execute();
                        }
                        
                    }  
              
                }  
                super.onActivityResult(requestCode, resultCode, data);
             }  
    }
    
    public void startPhotoZoom(Uri uri) {  
        // Crop request with a 1:1 aspect and 300 by 300 output; return-data makes the result
        // Intent carry the bitmap, which onActivityResult reads under PHOTORESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 300);  
        intent.putExtra("outputY", 300);  
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, PHOTORESOULT);  
    } 
    
    /**
     * POSTs the saved avatar file to the upload URL with formhash in the query and the cookie.txt
     * contents as the Cookie header. The body is the file's raw bytes, and boundary appears only
     * in the enctype header. It returns the response text, or null when anything throws.
     */
    class uploadFiles extends AsyncTask<String, String, String>
    {

        @Override
        protected String doInBackground (String... arg0)
        {
            String boundary = "*****";

            byte[] buffer;

            int maxBufferSize = 1024;

            HttpURLConnection con = null;
            DataOutputStream ds = null;
            FileInputStream fStream = null;
            InputStream is = null;
            try {

                URL url = new URL(CommonUtil.SERVER_IP+"forum.php?mod=uploadphoto_android&formhash="+formhash);
                con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                con.setRequestMethod("POST");

                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("Charset", "UTF-8");
                con.setRequestProperty("enctype", "multipart/form-data;boundary=" + boundary);
                con.setRequestProperty("Cookie",getCookie2());
                ds = new DataOutputStream(con.getOutputStream());
                fStream = new FileInputStream(uploadFile);
                buffer = new byte[maxBufferSize];

                int length = -1;
                // Copies in 1024-byte chunks. Example: a 2500-byte file goes out as writes of
                // 1024, 1024 and 452 bytes, then read returns -1.
                while ((length = fStream.read(buffer)) != -1) {
                    ds.write(buffer, 0, length);
                }
                fStream.close();
                ds.flush();
                // The response has to be read so the request completes. Every exception in this
                // block is swallowed, and null is then returned.
                is = con.getInputStream();
                StringBuffer b = new StringBuffer();
                // Each byte read is appended as one char.
                for (int ch; (ch = is.read()) != -1;) {
                    b.append((char) ch);
                }
                ds.close();
                return b.toString();
            }
            catch (Exception e) {
            }
            finally {
                // Runs on success and on failure, so the connection is disconnected whenever it
                // was opened.
                UploadImageUtils.closeQuietly(is);
                UploadImageUtils.closeQuietly(fStream);
                UploadImageUtils.closeQuietly(ds);
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }
        /**
         * lastPhoto is shown here only when the upload completed, since doInBackground returns
         * null on failure.
         */
        protected void onPostExecute (String result)
        {
            super.onPostExecute(result);
            if (result != null) {
                my_photo.setImageBitmap(lastPhoto);
            }
        }
        
    }
    
    /**
     * Reads the app-private cookie.txt as the Cookie header value; a missing or unreadable file
     * gives an empty string, so the upload is sent with an empty Cookie header.
     */
    private String getCookie2 ()
    {
        try {
            InputStream is = this.openFileInput("cookie.txt");
            return readInputStream(is);
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Copies the stream in 1024-byte chunks until read returns -1 (it does not return 0 for a
     * non-empty buffer), closes the input, and decodes the bytes with the platform default
     * charset.
     */
    private String readInputStream (InputStream is)
        throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        byte[] buff = new byte[1024];
        int len;
        while ((len = is.read(buff)) > 0) {
            bos.write(buff, 0, len);
        }
        bos.flush();
        is.close();
        bos.close();
        return bos.toString();
    }
    
    /**
     * Sets StrictMode so that disk reads, disk writes and network calls on the calling thread are
     * logged, and leaked SQLite objects are logged and then end the process. NewApi is suppressed
     * because StrictMode needs API level 9.
     */
    @SuppressLint("NewApi")
    private void init() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());
    }

}
