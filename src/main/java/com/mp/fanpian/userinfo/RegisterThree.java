/*
 * Runs the last registration step, where the user sets an optional avatar, a name and a password,
 * and the activity posts them together with the phone number from the launching intent's "phone"
 * extra. On create, GetHiddenData fetches the server's register form values. These fill formhash,
 * referer and regsubmit, plus the field names that DoSubmit later uses as POST keys. A successful
 * submit stores uid, name and phone in the "userinfo" preferences and starts the city and
 * push-token tasks. It then either finishes or, when an avatar was chosen, fetches a fresh
 * formhash and uploads the cropped temp file before finishing. The avatar goes camera or gallery,
 * then system crop into the one temp file from UploadImageUtils, and the image view's tag turns
 * "1" once a cropped bitmap is shown.
 */
package com.mp.fanpian.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.utils.CircularImage;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.PersistentCookieStore;
import com.mp.fanpian.utils.ToastUtil;
import com.mp.fanpian.utils.UploadImageUtils;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner AsyncTask classes read and write this activity's fields directly from their background
 * threads, so the form fields and uid below are shared between UI callbacks and worker threads.
 */
public class RegisterThree extends  SwipeBackActivity {


    private ImageView register_three_back;//返回
    private Button register_three_submit;//提交

    /**
     * Its tag doubles as a flag: "0" while no avatar has been picked, "1" once a cropped bitmap is
     * displayed; DoSubmit reads it to decide whether to upload.
     */
    private CircularImage register_three_image;//头像
    private TextView register_three_image_text;//添加头像文字
    private EditText register_three_name;//用户名
    private EditText register_three_pass;//密码

    /**
     * Taken from the application object; the upload tasks copy its cookies into a hand-built
     * Cookie header because they use a plain HttpURLConnection rather than jp.
     */
    private PersistentCookieStore myCookieStore;
    private MyApplication myApplication;

    private CommonUtil commonUtil = new CommonUtil(this);

    /**
     * One parser instance is shared by every inner task.
     */
    private JSONParser jp;//json 解析


    //以下为提交到服务器的参数

    private String formhash = "";
    /**
     * Filled by GetHiddenData; formhash, referer and regsubmit are echoed back as values, while
     * username, password, password2 and phone hold field names supplied by the server, not user
     * input, and become the keys of the register POST. GetLoginFormhash later overwrites formhash
     * for the upload URL.
     */
    private String referer = "";
    private String regsubmit = "";
    private String username="";
    private String password="";
    private String loginhash="";
    private String password2="";
    private String email="";
    private String phone = "";
    private String countlikedata = "";
    private String countvisitdata="";
    private String showmessage = "";
    /**
     * Written by DoSubmit: the new user id on success, or the server's uid field on failure, which
     * onPostExecute parses as an error code (-1, -2, -3).
     */
    private String uid = "";

    /**
     * Null if the intent carried no "phone" extra; it is sent as the phone field value, stored in
     * preferences and passed to analytics.
     */
    private String userphone = "";

    /**
     * Its temp file serves as camera output, crop output and upload source in turn, and is deleted
     * once an upload attempt ends.
     */
    private UploadImageUtils uiu;
    // 拍照后剪切的裁剪图片
    private static final int RESULT_PHOTO_CROP_PATH = 301;
    // 相册后剪切的裁剪图片
    private static final int RESULT_ALBUM_CROP_PATH = 302;
    // 照相后剪切后返回到页面的图片
    private static final int RESULT_CAMERA_CROP_PATH_RESULT = 303;
    /**
     * Keeps its previous value when a later crop cannot be decoded, so the view may show an older
     * pick.
     */
    private Bitmap lastPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        CommonUtil.getNight(this);
        setContentView(R.layout.register_three);
        overridePendingTransition(R.anim.right_to_center,
                R.anim.center_to_left);
        // jp must exist before any task runs, and initAttr must run before tasks because they use
        // uiu, the views and myCookieStore.
        jp = new JSONParser(this);
        this.initAttr();
        // Without network the form fields stay empty; DoSubmit then notices the empty username
        // field name and fetches them itself.
        if (commonUtil.isNetworkAvailable()){
            new GetHiddenData().execute();
        }
    }

    /**
     * Binds views, reads the phone extra and wires the listeners.
     */
    private void initAttr() {
        myApplication = (MyApplication) getApplication();
        myCookieStore = myApplication.getCookies();
        uiu = new UploadImageUtils();

        userphone = this.getIntent().getStringExtra("phone");

        register_three_back = (ImageView)findViewById(R.id.register_three_back);
        register_three_submit = (Button)findViewById(R.id.register_three_submit);

        register_three_image = (CircularImage)findViewById(R.id.register_three_image);
        register_three_image_text = (TextView)findViewById(R.id.register_three_image_text);
        // Initial "0" means no avatar yet.
        register_three_image.setTag("0");

        register_three_name = (EditText)findViewById(R.id.register_three_name);
        register_three_pass = (EditText)findViewById(R.id.register_three_pass);

        register_three_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {

              // Typed text is centered and the field returns to left alignment once emptied.
              if (!register_three_name.getText().toString().equals("")){
                  register_three_name.setGravity(Gravity.CENTER_HORIZONTAL);
              } else {
                  register_three_name.setGravity(Gravity.LEFT);
              }
            }
        });

        register_three_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (!register_three_pass.getText().toString().equals("")){
                    register_three_pass.setGravity(Gravity.CENTER_HORIZONTAL);
                } else {
                    register_three_pass.setGravity(Gravity.LEFT);
                }

            }
        });

        // Finishes with the reverse slide so the transition mirrors the one played in onCreate.
        register_three_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.left_to_center,
                        R.anim.center_to_right);

            }
        });

        register_three_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showUploadDialog();

            }
        });

        register_three_image_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showUploadDialog();
            }
        });

        // With no network the tap does nothing and shows no message; when validation fails,
        // volidate has already shown the reason.
        register_three_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (commonUtil.isNetworkAvailable()){
                    if(volidate()){
                        // The analytics event is sent only after validation passes, just before
                        // the submit task starts.
                        ZhugeSDK.getInstance().onEvent(RegisterThree.this, "V3.1_点击注册按钮");

                        new DoSubmit().execute();
                    }

                }

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ZhugeSDK.getInstance().init(this);
    }

    @Override
    public void onBackPressed() {
        // Plays the same reverse slide as the back button after the default back handling finishes
        // the activity.
        super.onBackPressed();

        overridePendingTransition(R.anim.left_to_center,
                R.anim.center_to_right);
    }


    /**
     * Returns true only when the weighted name length lies in 3..15 and the password has at least
     * 6 chars; only the first failing check shows a toast. Example: "ab" weighs 2 and fails, two
     * CJK characters weigh 4 and pass.
     */
    private boolean volidate(){
        boolean flag = false;
        String name = register_three_name.getText().toString();
        String pass = register_three_pass.getText().toString();
        int length = String_length(name);
        if(length < 3 || length> 15){
            //用户名长度错误
            Toast.makeText(this, "用户名字符长度须在3-15个字符之间", Toast.LENGTH_SHORT)
                    .show();
        }else if(pass.length() < 6){
            // Password length is a plain char count, without the CJK weighting used for the name.
            Toast.makeText(this, "密码至少6位", Toast.LENGTH_SHORT)
                    .show();
        }else{
            flag = true;
        }

        return flag;
    }

    /**
     * 判断字符长度，中文字符按2个计算
     */
    private int String_length(String value) {
        // Walks the string one UTF-16 unit at a time: units in the CJK ideograph range add 2,
        // anything else adds 1. For "ab中文" the total is 1+1+2+2 = 6; a character outside the BMP
        // is two units and so adds 2.
        int valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
        for (int i = 0; i < value.length(); i++) {
            String temp = value.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 2;
            } else {
                valueLength += 1;
            }
        }
        return valueLength;
    }

    /**
     * Starts both merge requests at once; only DoAdd has a post-step, so its result drives the
     * toast and the finish, while DoAdd1's result is not read.
     */
    public void showAddDialog() {
        new DoAdd1().execute();
        new DoAdd().execute();
    }

    private void showUploadDialog() {

        CommonUtil.hiddenSoftKeyBoard(register_three_name);
        CommonUtil.hiddenSoftKeyBoard(register_three_pass);
        View menu = LayoutInflater.from(this).inflate(
                R.layout.upload_userphoto_menu, null);
        // Full-screen and focusable, anchored at the bottom; the same popup is captured by the
        // three click handlers below.
        final PopupWindow pop = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        pop.setFocusable(true);
        pop.showAtLocation(menu, Gravity.BOTTOM, 0, 0);
        TextView native_image = (TextView) menu.findViewById(R.id.native_image);
        TextView photo_image = (TextView) menu.findViewById(R.id.photo_image);
        TextView cancel_image = (TextView) menu.findViewById(R.id.cancel_image);
        TextView view = (TextView) menu.findViewById(R.id.image_menu_title);
        photo_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each option acts only while the popup is showing: it launches the capture or
                // picker, then dismisses; otherwise it shows the popup again under the tapped
                // view.
                if (pop.isShowing()) {
                    takePhotoCropPath();
                    pop.dismiss();
                } else {
                    pop.showAsDropDown(v);
                }
            }
        });
        native_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    takeAlbumCropPath();
                    pop.dismiss();
                } else {
                    pop.showAsDropDown(v);
                }
            }
        });
        cancel_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    pop.showAsDropDown(v);
                }
            }
        });
    }


    /**
     * Blocking form of the avatar upload: POSTs the temp file to the upload endpoint with formhash
     * in the query and the stored cookies in the header, evicts the cached avatar so it is
     * reloaded, shows lastPhoto, deletes the temp file and finishes. Any exception is swallowed,
     * and finish runs either way.
     */
    private void uploadFiles() {
        try {
            final String boundary = "*****";
            // 1. 取得串流
            URL url = new URL(CommonUtil.SERVER_IP + "forum.php?mod=uploadphoto_android&formhash=" + formhash);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // 2. 開始送資料
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false); // 忽略快取機制
            con.setRequestMethod("POST");  // 設定：以POST方式傳遞
            con.setRequestProperty("Connection", "Keep-Alive"); // 設定：連線狀態－持續
            con.setRequestProperty("Charset", "UTF-8"); // 設定；字元編碼
            con.setRequestProperty("enctype", "multipart/form-data;boundary=" + boundary); // 設定：multipart 編碼

            List<Cookie> cookies = myCookieStore.getCookies();

            // Builds the header as name=value; pairs, skipping cookies whose name or value is
            // empty; two cookies a=1 and b=2 give "a=1;b=2;".
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < cookies.size(); i++) {

                Cookie cookie = cookies.get(i);

                String cookieName = cookie.getName();

                String cookieValue = cookie.getValue();

                if (!TextUtils.isEmpty(cookieName)

                        && !TextUtils.isEmpty(cookieValue)) {

                    sb.append(cookieName + "=");

                    sb.append(cookieValue + ";");

                }
            }
            //帶上cookie相關資訊
            con.setRequestProperty("Cookie", sb.toString());

            // The request body is the temp file's bytes as they are; the boundary appears only in
            // the enctype header above.
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());

            //傳送上傳檔
            FileInputStream fStream = new FileInputStream(uiu.getTempFile());
            // Copies in 1024-byte chunks until read returns -1; n can be smaller on the last
            // chunk, so only n bytes are written.
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            for (int n; (n = fStream.read(buffer)) != -1; ) {
                ds.write(buffer, 0, n);
            }


            //關閉串流
            fStream.close();
            ds.flush();


            // Reading the response makes the connection complete the request; each byte is cast
            // straight to a char and the text is not used.
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }

            ImageLoader imageLoader = ImageLoader.getInstance();// 获取ImageLoader实例
            // The avatar URL for this uid at "middle" size is the memory-cache key, and its md5
            // names the disk-cache file, so both must be cleared for the new picture to show.
            String imagePath = commonUtil.getImageUrl(uid,"middle");// 根据url生成一个地址来获取缓存文件

            String key = imageLoader.md5(imagePath);
            // 更新用户头像缓存
            File file = imageLoader.getDiskCacheDir(this, key);
            if (file.exists()) {
                file.delete();
            }
            if (imageLoader.getBitmapFromLruCache(imagePath) != null) {
                imageLoader.mLruCache.remove(imagePath);
            }
            // Tag "1" here matches what onActivityResult sets after a crop.
            register_three_image.setImageBitmap(lastPhoto);
            register_three_image.setTag("1");


            File tfile = uiu.getTempFile();
            tfile.delete();

            ds.close();
        } catch (Exception e) {
        }

        // Reached after success and after any swallowed exception alike.
        finish();

    }


    /**
     * 拍照后剪切图片
     */
    private void takePhotoCropPath() {
        // The camera writes the full image into the temp file (EXTRA_OUTPUT), so onActivityResult
        // reads the file rather than the returned intent.
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(uiu.getTempFile()));
        startActivityForResult(getImageByCamera, RESULT_PHOTO_CROP_PATH);
    }

    /**
     * 相册后剪切图片
     */
    private void takeAlbumCropPath() {
        // The picker returns a content Uri in the result intent, which onActivityResult turns into
        // a file path before cropping.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        startActivityForResult(intent, RESULT_ALBUM_CROP_PATH);
    }

    /**
     * 系统裁剪
     * @param uri 待裁剪图片
     */
    public void cropImg(Uri uri) {

        // The crop output goes to the same temp file, overwriting the camera image when that was
        // the source.
        File tempFile = uiu.getTempFile();


        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 700); // 输出图片大小
        intent.putExtra("outputY", 700);
        // With return-data false the cropped bitmap is not put into the result intent; it is read
        // back from the temp file.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(tempFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // 关闭人脸识别
        startActivityForResult(intent,RESULT_CAMERA_CROP_PATH_RESULT);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results fall through, leaving the tag and lastPhoto unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case RESULT_PHOTO_CROP_PATH:
                // The result intent is ignored here because the photo is already at the
                // EXTRA_OUTPUT path.
                File tempFile = uiu.getTempFile();
                Uri selectedImage = Uri.fromFile(tempFile);
                cropImg(selectedImage);
                break;
            case RESULT_ALBUM_CROP_PATH:
                String picPath = uiu.parsePicturePath(this, data.getData());
                // An empty path means the pick could not be resolved to a file, so no crop starts.
                if (picPath.equals("")) {
                    break;
                }
                File file = new File(picPath);
                Uri uri  = Uri.fromFile(file);
                cropImg(uri);
                break;
            case RESULT_CAMERA_CROP_PATH_RESULT:
                // If the crop returned extras or no intent, the image is read from the temp file.
                // Otherwise it falls back to the Uri in data.
                if (data == null || data.getExtras() != null) {
                    // Decodes the whole cropped file, then passes it through setScaleBitmap with
                    // argument 2 before storing it.
                    Bitmap bitmap = BitmapFactory.decodeFile(uiu.getTempFile().getAbsolutePath(), null);
                if (bitmap != null) {
                    lastPhoto = uiu.setScaleBitmap(bitmap, 2);
                }
            } else {
                // Only reached when the result intent has data but no extras; a null Uri leaves
                // lastPhoto as it was.
                if (data.getData() != null) {
                    try {
                        lastPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
                // Because lastPhoto is not reset, a failed decode here can re-show an earlier
                // avatar and still set the tag to "1".
                if (lastPhoto != null) {

                    register_three_image.setImageBitmap(lastPhoto);
                    register_three_image.setTag("1");

                }
                break;

            default:
                break;
            }
        }
    }


    // 取得cookie字符串
    private String getCookie2() {
        // Reads "cookie.txt" from the app's private files; a missing or unreadable file yields "".
        InputStream is;
        try {
            is = this.openFileInput("cookie.txt");
            return readInputStream(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Copies the stream in 1024-byte chunks until read returns 0 or -1, closes it, and decodes the
     * bytes with the platform default charset.
     */
    private String readInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int len = 0;
        while ((len = is.read(buff)) > 0) {
            bos.write(buff, 0, len);
        }
        bos.flush();
        is.close();
        bos.close();
        return bos.toString();
    }




    /**
     * GETs the visit-data merge for this device id. The result is null when no JSON came back, ""
     * when the JSON lacked data.result, and otherwise the server's value. On "1" it clears the
     * "oldData" preferences, and it finishes the activity in every case.
     */
    class DoAdd extends AsyncTask<String, String, String>{

        /**
         * Set on the worker thread when no JSON arrives and read in onPostExecute, which runs
         * after doInBackground returns.
         */
        boolean Net = true;

        @Override
        protected String doInBackground(String... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();


            String url = CommonUtil.SERVER_IP + "forum.php?mod=threadvisitdatamerge&op=merge&androidflag=1" + "&deviceid=" +MyApplication.deviceid;

            JSONObject json = jp.makeHttpRequest(url, "GET", params);

            String result = null;
            if (json == null) {
                Net = false;
            } else {
                result = "";
                try {
                    JSONObject data = json.getJSONObject("data");

                    result = data.getString("result");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (Net) {
                // result is non-null here, since Net stays true only when JSON arrived and result
                // was first set to "".
                if (result.equals("1")) {
                    Toast.makeText(RegisterThree.this, "合并成功", Toast.LENGTH_SHORT).show();
                    SharedPreferences sp;
                    sp = RegisterThree.this.getSharedPreferences("oldData", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.clear();
                    editor.commit();

                }
            } else {
                Toast.makeText(RegisterThree.this, "网络连接异常", Toast.LENGTH_SHORT)
                        .show();
            }

            // Finishes even after a network failure, so registration ends whatever the merge
            // outcome.
            finish();

        }

    }

    /**
     * Same request shape as DoAdd, but for like data; it has no post-step, so nothing is shown or
     * finished from here.
     */
    class DoAdd1 extends AsyncTask<String, String, String>{

        boolean Net = true;

        @Override
        protected String doInBackground(String... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();


            String url = CommonUtil.SERVER_IP + "forum.php?mod=threadlikedatamerge&op=merge&androidflag=1" + "&deviceid=" +MyApplication.deviceid;

            JSONObject json = jp.makeHttpRequest(url, "GET", params);

            String result = null;
            if (json == null) {
                Net = false;
            } else {
                result = "";
                try {
                    JSONObject data = json.getJSONObject("data");

                    result = data.getString("result");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

    }

    /**
     * Sends the clear operation for like data for this device; the parsed result is returned but
     * nothing reads it.
     */
    class DoClear1 extends AsyncTask<String, String, String>{

        boolean Net = true;

        @Override
        protected String doInBackground(String... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();


            String url = CommonUtil.SERVER_IP + "forum.php?mod=threadlikedatamerge&op=clear&androidflag=1" + "&deviceid=" +MyApplication.deviceid;

            JSONObject json = jp.makeHttpRequest(url, "GET", params);

            String result = null;
            if (json == null) {
                Net = false;
            } else {
                result = "";
                try {
                    JSONObject data = json.getJSONObject("data");

                    result = data.getString("result");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

    }


    /**
     * Clear operation for visit data; on "1" it empties "oldData" without a toast, and it finishes
     * the activity whatever the result.
     */
    class DoClear extends AsyncTask<String, String, String>{

        boolean Net = true;

        @Override
        protected String doInBackground(String... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();


            String url = CommonUtil.SERVER_IP + "forum.php?mod=threadvisitdatamerge&op=clear&androidflag=1" + "&deviceid=" +MyApplication.deviceid;

            JSONObject json = jp.makeHttpRequest(url, "GET", params);

            String result = null;
            if (json == null) {
                Net = false;
            } else {
                result = "";
                try {
                    JSONObject data = json.getJSONObject("data");

                    result = data.getString("result");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (Net) {
                // As in DoAdd, a non-null result is guaranteed on this branch.
                if (result.equals("1")) {
                    SharedPreferences sp;
                    sp = RegisterThree.this.getSharedPreferences("oldData", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.clear();
                    editor.commit();

                }
            } else {
                Toast.makeText(RegisterThree.this, "网络连接异常", Toast.LENGTH_SHORT)
                        .show();
            }



            finish();

        }

    }




    /**
     * Loads the register form values into the activity's fields. getString throws at the first
     * missing key, so fields read before it keep the new values and later ones keep their old
     * values.
     */
    class GetHiddenData extends AsyncTask<String, String, String>{

        boolean Net = true;

        @Override
        protected String doInBackground(String... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            String url = CommonUtil.SERVER_IP + "member.php?mod=register&androidflag=1";

            JSONObject json = jp.makeHttpRequest(url, "GET", params);

            if (json == null){
                Net = false;
            }else {
                try {

                    JSONObject data = json.getJSONObject("data");

                    formhash = data.getString("formhash");
                    referer = data.getString("referer");
                    regsubmit = data.getString("regsubmit");
                    username = data.getString("username");
                    password = data.getString("password");
                    password2 = data.getString("password2");
                    email = data.getString("email");
                    phone = data.getString("phone");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The useful output is in the activity's fields, so nothing is returned.
            return null;
        }

    }

    class DoSubmit extends AsyncTask<String, String, String>{

        boolean Net = true;
        /**
         * Disables the button while the request runs so a second tap can't send another
         * registration. It is re-enabled when the server rejects the data or the request fails.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            register_three_submit.setText("注册中...");
            register_three_submit.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // An empty username field name means the form values were never loaded. Calling
            // doInBackground directly runs the fetch on this worker thread and returns only after
            // the fields are written, so the params below use them.
            if (TextUtils.isEmpty(username)) {
                new GetHiddenData().doInBackground();
            }
            // 表单字段名由服务器下发
            params.add(new BasicNameValuePair("formhash", formhash));
            params.add(new BasicNameValuePair("referer", referer));
            params.add(new BasicNameValuePair("regsubmit", regsubmit));
            // Keys come from the server; the password is sent twice, under password and password2.
            params.add(new BasicNameValuePair(username, register_three_name.getText().toString()));
            params.add(new BasicNameValuePair(password, register_three_pass.getText().toString()));
            params.add(new BasicNameValuePair(password2, register_three_pass.getText().toString()));
            params.add(new BasicNameValuePair(phone, userphone));


            String url = CommonUtil.SERVER_IP + "member.php?mod=register&androidflag=1&regandlgn=regandlgn&mobile=0";

            JSONObject json = jp.makeHttpRequest(url, "POST", params);

            // null means no JSON (Net false); "" means the JSON lacked data.success; otherwise the
            // server's flag.
            String success = null;
            if (json == null) {
                Net = false;
            } else {
                success = "";
                try {
                    JSONObject data = json.getJSONObject("data");
                    success = data.getString("success");

                    // On success the uid sits under userinfo; on failure data.uid carries the
                    // error code used in onPostExecute.
                    if(success.equals("1")){
                        JSONObject userinfo = data.getJSONObject("userinfo");
                        uid = userinfo.getString("uid");
                    }else{
                        uid = data.getString("uid");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return success;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (Net) {
                // result is non-null on this branch because Net is true only when JSON arrived.
                if (result.equals("1")) {

                    // A JSONException here only leaves the profile partly filled; identify still
                    // runs with it.
                    JSONObject eventObject = new JSONObject();
                    try {
                        eventObject.put("name", register_three_name.getText().toString());
                        eventObject.put("uid", uid);
                        eventObject.put("mobile", userphone);
                        eventObject.put("avatar", commonUtil.getImageUrl(uid,"middle"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ZhugeSDK.getInstance().identify(getApplicationContext(), uid, eventObject);

                    ToastUtil.show(RegisterThree.this, "注册成功");

                    // commit writes synchronously before PostCity starts, and PostCity only sends
                    // the city when it finds a non-empty uid in these preferences.
                    SharedPreferences sp;
                    sp = RegisterThree.this.getSharedPreferences("userinfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("uid", uid);
                    editor.putString("username", register_three_name.getText().toString());
                    editor.putString("phone", userphone);
                    editor.commit();

                    // PostCity puts the register-form formhash in its URL, since GetLoginFormhash
                    // has not run yet.
                    new PostCity().execute();
                    new postUmeng().execute();

                    // 选了头像则先取formhash再上传
                    if(register_three_image.getTag().equals("1")){
                        // GetLoginFormhash chains into the uploadFiles task, whose post-step
                        // finishes the activity.
                        new GetLoginFormhash().execute();

                    }else{
                        // The city and token tasks were already started and keep running after the
                        // activity finishes.
                        finish();
                    }



                } else {

                    // Re-enabled only on failure; on success the button stays disabled until the
                    // activity closes.
                    register_three_submit.setText("注册");
                    register_three_submit.setEnabled(true);

                    // An empty uid becomes 0 and hits default, showing no message; uid "-3", for
                    // example, shows the already-registered toast.
                    switch (TextUtils.isEmpty(uid) ? 0 : Integer.parseInt(uid)) {
                        case -1:
                            // 用户名包含敏感字符

                            Toast.makeText(getApplicationContext(),
                                    "用户名包含敏感字符", Toast.LENGTH_SHORT).show();
                            break;
                        case -2:
                            // 用户名包含被系统屏蔽的字符

                            Toast.makeText(getApplicationContext(),
                                    "用户名包含被系统屏蔽的字符", Toast.LENGTH_SHORT).show();
                            break;
                        case -3:

                            // 该用户已注册
                            Toast.makeText(getApplicationContext(),
                                    "该用户已注册", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;

                    }


                }
            } else {
                // Restores the button after a network failure so the user can retry.
                Toast.makeText(RegisterThree.this, "网络连接异常", Toast.LENGTH_SHORT)
                        .show();
                register_three_submit.setText("注册");
                register_three_submit.setEnabled(true);
            }
        }

    }

    class postUmeng extends AsyncTask<String, String, String>{


        @Override
        protected String doInBackground(String... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Registers this device's push token with type "2" and submit "1"; the response is not
            // examined.
            params.add(new BasicNameValuePair("token", UmengRegistrar.getRegistrationId(RegisterThree.this)));
            params.add(new BasicNameValuePair("type", "2"));
            params.add(new BasicNameValuePair("submit", "1"));

            String url = CommonUtil.SERVER_IP + "misc.php?mod=pushdevicetoken&do=addtoken&action=submit&androidflag=1";

            jp.makeHttpRequest(url, "POST", params);

            return null;

        }

    }



    /**
     * Re-fetches the register endpoint only to replace formhash before the avatar upload. On
     * failure it toasts and finishes without uploading, and without network it finishes without
     * uploading.
     */
    class GetLoginFormhash extends AsyncTask<String, String, String>{

        boolean Net = true;

        @Override
        protected String doInBackground(String... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            String url = CommonUtil.SERVER_IP + "member.php?mod=register&androidflag=1";

            JSONObject json = jp.makeHttpRequest(url, "GET", params);

            if (json == null){
                Net = false;
            }else {
                try {

                    JSONObject data = json.getJSONObject("data");

                    // Only formhash is updated; the other form fields keep the values from the
                    // first fetch.
                    formhash = data.getString("formhash");


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (Net) {

                if (commonUtil.isNetworkAvailable()) {
                    new uploadFiles().execute();
                } else {
                    finish();
                }

            } else {
                Toast.makeText(RegisterThree.this, "网络连接异常", Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }

    }


    /**
     * Background avatar upload. Any exception, including HTTP errors surfaced by getInputStream,
     * sets Net false. The post-step deletes the temp file, toasts on failure and finishes. Unlike
     * the private uploadFiles method, it does not clear the avatar caches or touch the image view.
     */
    class uploadFiles extends AsyncTask<String, String, String>{

        boolean Net = true;

        @Override
        protected String doInBackground(String... arg0) {

            try {
                // 1. 取得串流
                final String boundary = "*****";
                // The upload URL carries the formhash just refreshed by GetLoginFormhash.
                URL url = new URL(CommonUtil.SERVER_IP + "forum.php?mod=uploadphoto_android&formhash=" + formhash);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // 2. 開始送資料
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false); // 忽略快取機制
                con.setRequestMethod("POST");  // 設定：以POST方式傳遞
                con.setRequestProperty("Connection", "Keep-Alive"); // 設定：連線狀態－持續
                con.setRequestProperty("Charset", "UTF-8"); // 設定；字元編碼
                con.setRequestProperty("enctype", "multipart/form-data;boundary=" + boundary); // 設定：multipart 編碼

                // The header is built the same way as in the private method: name=value; pairs,
                // skipping empty names or values.
                List<Cookie> cookies = myCookieStore.getCookies();

                StringBuffer sb = new StringBuffer();

                for (int i = 0; i < cookies.size(); i++) {

                    Cookie cookie = cookies.get(i);

                    String cookieName = cookie.getName();

                    String cookieValue = cookie.getValue();

                    if (!TextUtils.isEmpty(cookieName)

                            && !TextUtils.isEmpty(cookieValue)) {

                        sb.append(cookieName + "=");

                        sb.append(cookieValue + ";");

                    }
                }
                //帶上cookie相關資訊
                con.setRequestProperty("Cookie", sb.toString());

                // getOutputStream opens the connection, so every header must be set before this
                // call.
                DataOutputStream ds = new DataOutputStream(con.getOutputStream());

                //傳送上傳檔
                FileInputStream fStream = new FileInputStream(uiu.getTempFile());
                // The finally closes the file even when writing to the network fails midway.
                try {
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                for (int n; (n = fStream.read(buffer)) != -1; ) {
                    ds.write(buffer, 0, n);
                }


                } finally {
                    //關閉串流
                    fStream.close();
                }
                ds.flush();


                // Reading to the end waits for the server to finish handling the upload; the text
                // itself is discarded.
                InputStream is = con.getInputStream();
                int ch;
                StringBuffer b = new StringBuffer();
                while ((ch = is.read()) != -1) {
                    b.append((char) ch);
                }
                is.close();
                ds.close();
                con.disconnect();

            }catch (Exception e) {
                Net = false;
            }



            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Deletes the temp file on success and failure alike, before deciding on the toast.
            File tfile = uiu.getTempFile();
            tfile.delete();
            if (!Net) {
                Toast.makeText(RegisterThree.this, "网络连接异常", Toast.LENGTH_SHORT)
                        .show();
            }
            finish();

        }
    }


    /**
     * Counts liked items the server holds for this device id. A non-zero count triggers the merge
     * requests, zero finishes, and a network failure toasts and leaves the activity open.
     */
    class GetNoLoginData extends AsyncTask<String, String, String>{

        boolean Net = true;
        /**
         * Stays 0 when the JSON lacks data.list, which then leads to finish rather than a merge.
         */
        int count = 0;
        @Override
        protected String doInBackground(String... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            String url = CommonUtil.SERVER_IP + "forum.php?mod=threadlikelist_deviceid&androidflag=1" + "&deviceid=" +MyApplication.deviceid;

            JSONObject json = jp.makeHttpRequest(url, "GET", params);

            if (json == null){
                Net = false;
            }else {
                try {
                    JSONObject data = json.getJSONObject("data");

                    JSONArray list = data.getJSONArray("list");

                    count = list.length();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (Net) {
                if(count!=0){
                    showAddDialog();
                }else {
                    finish();
                }

            } else {
                Toast.makeText(RegisterThree.this, "网络连接异常", Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }



    /**
     * Sends the selected city only when "userinfo" already holds a uid. The city id comes from the
     * "selectcity" preferences, falling back to MyApplication.cityid.
     */
    class PostCity extends AsyncTask<String, String, String>{

        boolean Net = true;

        @Override
        protected String doInBackground(String... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // 已登录时更新用户所在城市
            SharedPreferences  spUser = RegisterThree.this.getSharedPreferences("userinfo", MODE_PRIVATE);
            if(!spUser.getString("uid", "").equals("")){
                // All values travel in the query string; the POST body params list is empty.
                String url = CommonUtil.SERVER_IP + "home.php?mod=spacecp&ac=updatemember&cityid="+getSharedPreferences("selectcity", MODE_PRIVATE).getString("cityid", MyApplication.cityid)+"&formhash="+formhash+"&androidflag=1";

                JSONObject json = jp.makeHttpRequest(url, "POST", params);

                if (json == null) {
                    Net = false;
                }
            }


            return null;
        }

    }

}
