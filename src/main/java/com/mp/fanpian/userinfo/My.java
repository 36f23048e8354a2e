/*
 * Shows a user profile screen in one of three modes, chosen from the launching intent and the
 * "userinfo" shared preferences: another user's profile when the intent carries a uid, a login
 * prompt when no uid is stored, or the logged-in user's own page. In own-page mode a background
 * request fetches a notice count and a formhash. The count goes into a static badge value that
 * onResume reads, and the formhash is passed to the photo screen and to the upload URL. Row clicks
 * go through one shared listener that opens the matching screen and sends logged-out users to
 * Login. A separate avatar flow runs camera or gallery, then a crop, writes the cropped bitmap to
 * app storage and posts it to the server, showing it only if the post succeeds.
 */
package com.mp.fanpian.userinfo;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.set.SetFunctionActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.UploadImageUtils;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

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

public class My extends SwipeBackActivity {
    /**
     * Static, so it is shared by every instance of this screen; uploadFiles sets the new avatar
     * bitmap into it once the post completes.
     */
    public static ImageView my_photo;
    /**
     * Static and written by GetNoticeCount on its worker thread, then read in onResume and
     * invisibleOnScreen; "" and "0" both mean no badge is shown.
     */
    public static String noticecount="0";
    /**
     * fromuid is non-empty only while viewing another user. formhash stays empty until a
     * notice-count request succeeds. firstUid records which stored uid the screen was last built
     * for, so onResume can spot a login or logout made in another screen.
     */
    private String formhash="",uid="",username="",fromuid="",fromusername="",firstUid="";
    private ImageView my_back,my_photo_bg,my_back_other;
    private TextView my_name,my_notice_count;
    private RelativeLayout my_set,my_recover,my_notice,my_viewing,my_salon,my_space,my_like,my_comment;
    private LinearLayout my_info;
    private CommonUtil commonUtil=new CommonUtil(this);
    private JSONParser jp;
    /**
     * Must name the same file that onActivityResult writes the cropped JPEG to, because
     * uploadFiles streams this path as the request body.
     */
    private String uploadFile=Environment.getDataDirectory()+"/data/com.mp.fanpian/temp.jpg";
    private Bitmap photo;
    // 请求码
    public static final int NONE = 0;
    /**
     * These values must match the literal codes 1, 2 and 3 passed to startActivityForResult by the
     * camera option, the gallery option and startPhotoZoom.
     */
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.getNight(this);
        setContentView(R.layout.my);
        overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
        jp=new JSONParser(this);
        initAttr();

    }
    private void initAttr() {
        my_back=(ImageView)findViewById(R.id.my_back);
        my_back_other=(ImageView)findViewById(R.id.my_back_other);
        my_set=(RelativeLayout)findViewById(R.id.my_set);
        my_recover=(RelativeLayout)findViewById(R.id.my_recover);
        my_photo = (ImageView) findViewById(R.id.my_photo);
        my_photo_bg=(ImageView)findViewById(R.id.my_photo_bg);
        my_info=(LinearLayout)findViewById(R.id.my_info);
        my_like=(RelativeLayout)findViewById(R.id.my_like);
        my_comment=(RelativeLayout)findViewById(R.id.my_comment);
        my_name=(TextView)findViewById(R.id.my_name);
        my_notice_count=(TextView)findViewById(R.id.my_notice_count);
        my_notice=(RelativeLayout)findViewById(R.id.my_notice);
        my_viewing=(RelativeLayout)findViewById(R.id.my_viewing);
        my_salon=(RelativeLayout)findViewById(R.id.my_salon);
        my_space=(RelativeLayout)findViewById(R.id.my_space);
        
        my_back.setOnClickListener(new DoClickListener());
        my_set.setOnClickListener(new DoClickListener());
        my_info.setOnClickListener(new DoClickListener());
        my_like.setOnClickListener(new DoClickListener());
        my_comment.setOnClickListener(new DoClickListener());
        my_recover.setOnClickListener(new DoClickListener());
        my_notice.setOnClickListener(new DoClickListener());
        my_space.setOnClickListener(new DoClickListener());
        my_viewing.setOnClickListener(new DoClickListener());
        
        // Must run after the shared listeners above are attached, because every mode replaces the
        // my_info listener with its own.
        initUserinfo();
    }
    /**
     * Picks the mode in a fixed order: an intent uid wins even when a user is logged in, then an
     * empty stored uid means logged out, otherwise the own page is built. It can run again from
     * onResume, so each branch resets the name, avatar and my_info listener it needs.
     */
    private void initUserinfo() {
    	SharedPreferences sp=getSharedPreferences("userinfo",MODE_PRIVATE);
        uid=sp.getString("uid","");
        username=sp.getString("username","");
    	// Viewing another user hides every row except likes and comments and swaps the back button
    	// for one that always finishes with the reverse slide animation.
    	if(getIntent().getStringExtra("uid")!=null){
    		my_back_other.setVisibility(View.VISIBLE);
    		my_back.setVisibility(View.GONE);
    		my_back_other.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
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
    		// Once fromuid is set, onResume stops rebuilding the screen, and the like and comment
    		// rows pass this uid on instead of showing the viewer's own lists.
    		fromuid=getIntent().getStringExtra("uid");
    		fromusername=getIntent().getStringExtra("username");
            my_name.setText(fromusername);
            my_photo.setImageResource(R.drawable.noavatar_small);
            ImageLoader.getInstance().loadImage(commonUtil.getImageUrl(fromuid,"middle"), my_photo, true);
            // 查看他人资料时点击头像不做处理
            my_info.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {

				}
			});

    	}else if(uid.equals("")){
            // An empty firstUid means a later login changes the stored uid to something that no
            // longer matches it, so onResume rebuilds the screen in own-page mode.
            firstUid="";
            my_name.setText("登录 / 注册");
            noticecount="0";
            my_photo.setImageResource(R.drawable.noavatar_small);  
            my_photo_bg.setImageBitmap(commonUtil.fastblur(null, 50));
            my_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(My.this,Login.class));
                }
            });
        }else{
            // Avatar clicks open UploadPhotoActivity with the current formhash, which is still
            // empty if the notice-count request has not finished.
            firstUid=uid;
            my_name.setText(username);
            my_photo.setImageResource(R.drawable.noavatar_small);  
            ImageLoader.getInstance().loadImage(commonUtil.getImageUrl(uid,"middle"), my_photo, true);
            my_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent=new Intent(My.this, UploadPhotoActivity.class);
                    intent.putExtra("formhash", formhash);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
            });
            // Without a network the count is not fetched, so formhash keeps its old value and the
            // badge keeps the static noticecount.
            if(commonUtil.isNetworkAvailable()){
              new GetNoticeCount().execute();
              }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
    }
    /**
     * Repeats the refresh that onResume does, without the analytics call: it rebuilds the screen
     * if the stored uid changed, then shows or hides the badge from noticecount.
     */
    public void invisibleOnScreen() {
        if(fromuid.equals("")&&!getSharedPreferences("userinfo",MODE_PRIVATE).getString("uid","").equals(firstUid)){
            initUserinfo();
        }
        if(noticecount.equals("")||noticecount.equals("0")){
            my_notice_count.setVisibility(View.GONE);
        }else{
            my_notice_count.setVisibility(View.VISIBLE);
            my_notice_count.setText(noticecount);
        }
    }
    public void goneOnScreen() {
        System.out.println(222);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // For example, the screen opens logged out with firstUid "", the user logs in through
        // Login, the stored uid becomes "42", and on return the mismatch rebuilds the page in
        // own-page mode and starts a count fetch.
        if(fromuid.equals("")&&!getSharedPreferences("userinfo",MODE_PRIVATE).getString("uid","").equals(firstUid)){
            initUserinfo();
        }
        if(noticecount.equals("")||noticecount.equals("0")){
            my_notice_count.setVisibility(View.GONE);
        }else{
            my_notice_count.setVisibility(View.VISIBLE);
            my_notice_count.setText(noticecount);
        }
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
    }
    /**
     * Shows a full-screen popup offering camera, gallery or cancel. Tapping the outer area
     * dismisses it, and each option acts only while the popup is showing, otherwise it reopens it
     * as a dropdown under the tapped view.
     */
    private void showUploadDialog() {
        View menu=LayoutInflater.from(this).inflate(R.layout.upload_userphoto_menu, null);
        final PopupWindow pop=new PopupWindow(menu,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,false);
        pop.setFocusable(true);
        pop.setAnimationStyle(R.style.show_pop_anim);
        pop.showAtLocation(menu, Gravity.BOTTOM, 0, 0);   
        TextView native_image=(TextView)menu.findViewById(R.id.native_image);
        TextView photo_image=(TextView)menu.findViewById(R.id.photo_image);
        TextView cancel_image=(TextView)menu.findViewById(R.id.cancel_image);
        TextView view=(TextView)menu.findViewById(R.id.image_menu_title);
        final RelativeLayout image_menu_outside=(RelativeLayout)menu.findViewById(R.id.image_menu_outside);
        image_menu_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        photo_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pop.isShowing()){
                    //拍照
                    Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
                    // 下面这句指定调用相机拍照后的照片存储的路径  
                    intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment  
                            .getExternalStorageDirectory(), "temp.jpg")));  
                    // Code 1 is PHOTOHRAPH; the camera writes its picture to temp.jpg on external
                    // storage, and onActivityResult reads it back from there.
                    startActivityForResult(intent2, 1);  
                    pop.dismiss();
                }else{
                    pop.showAsDropDown(v);
                }
            }
        });
        native_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pop.isShowing()){
                    //相册
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
               intent.setDataAndType(
                       MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                       IMAGE_UNSPECIFIED);
               // Code 2 is PHOTOZOOM; the picked image's URI comes back in the result data and
               // goes on to the crop step.
               startActivityForResult(intent, 2);
                    pop.dismiss();
                }else{
                    pop.showAsDropDown(v);
                }
            }
        });
        cancel_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pop.isShowing()){
                    pop.dismiss();
                }else{
                    pop.showAsDropDown(v);
                }
            }
        });
    }
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // NONE is 0, the same value as Activity.RESULT_CANCELED, so a cancelled camera, gallery or
        // crop screen ends here without touching the avatar.
        if (resultCode == NONE) 
         {
          return;
         }
         // 拍照
            if (requestCode == PHOTOHRAPH) 
            {
          // 设置文件保存路径这里放在跟目录下
          File picture = new File(Environment.getExternalStorageDirectory()+"/temp.jpg");
          // The camera branch comes before the null-data check because a capture made with
          // EXTRA_OUTPUT can return no data; the picture is read from the file instead.
          startPhotoZoom(Uri.fromFile(picture));
         }

         if (data == null)
          return;
         // 读取相册缩放图片
         if (requestCode == PHOTOZOOM) {
          startPhotoZoom(data.getData());
         }
         // 处理结果
         if (requestCode == PHOTORESOULT) {
          // The crop was started with return-data true, so the cropped bitmap arrives in the
          // "data" extra; if it is missing, nothing is written or uploaded.
          Bundle extras = data.getExtras();
          if (extras != null && extras.getParcelable("data") != null) 
          {
           photo = extras.getParcelable("data");
  
           Bitmap bitmap = photo;  
           extras.getParcelable("data");
           ByteArrayOutputStream baos = new ByteArrayOutputStream();
           // Re-encodes the crop (300 by 300 per startPhotoZoom) as JPEG at quality 75 into memory
           // before it is written to the file that uploadFiles sends.
           bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);  
           byte[] photobytes = baos.toByteArray();
           //输出文件  
           File file = new File(Environment.getDataDirectory()+"/data/com.mp.fanpian/","temp.jpg");  
           FileOutputStream fos = null;
           try {  
               fos = new FileOutputStream(file);  
               BufferedOutputStream bos = new BufferedOutputStream(fos);  
    
               bos.write(photobytes);  
    
               if (baos != null)  
                   baos.close();  
               if(bos != null)  
                   bos.close();  
               if(fos != null)  
                   fos.close();  
           } catch (FileNotFoundException e) {  
               e.printStackTrace();  
           } catch (IOException e) {  
               e.printStackTrace();  
           } finally {
               // The streams are closed inside the try and again here, so fos is still released
               // when the write fails.
               UploadImageUtils.closeQuietly(fos);
           }
        
           // The bitmap stays in photo so that uploadFiles can show it once the post succeeds;
           // with no network the file is written but nothing is sent.
           if(commonUtil.isNetworkAvailable()){
               new uploadFiles().execute();
               }
          }
         }
         super.onActivityResult(requestCode, resultCode, data);
    }
    
    // 裁剪图片方法实现
        public void startPhotoZoom(Uri uri) {
            // Starts the crop activity with a square 1:1 frame and 300 by 300 output, asking for
            // the bitmap to come back in the result, under request code 3 (PHOTORESOULT).
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 设置裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);
        }
        /**
         * Fetches the notice count and a formhash for the logged-in user. The fields are written
         * on the worker thread and applied to the badge in onPostExecute on the UI thread.
         */
        class GetNoticeCount extends AsyncTask<String, String, String> {
            boolean Net=true;
               @Override
              protected String doInBackground(String... args) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                String url=CommonUtil.SERVER_IP+"api/appxq/myprompt.php?op=get";
  
                JSONObject json = jp.makeHttpRequest(url, "GET", params);
                  if(json==null){
                      Net=false;
                  }else{
                      try {
                          JSONObject data = json.getJSONObject("data");
                          formhash=data.getString("formhash");
                          // A response without "data", "formhash" or "count" throws here and keeps
                          // the earlier values; Net stays true, so no network handling runs.
                          noticecount=data.getString("count");
                      } catch (JSONException e) {
                          e.printStackTrace();
                      }
                  }
                  return null;
              }
              protected void onPostExecute(String result) {
                  super.onPostExecute(result);
                  if(Net){
                  // A zero or empty count leaves the badge's visibility unchanged here; onResume
                  // and invisibleOnScreen are what hide it.
                  if(noticecount.equals("")||noticecount.equals("0")){

                  }else{
                      my_notice_count.setVisibility(View.VISIBLE);
                      my_notice_count.setText(noticecount);
                  }
                  }else{
                      // Reached only when the request returned no JSON at all, and the handling is
                      // left to CommonUtil.setNetworkMethod.
                      CommonUtil.setNetworkMethod(My.this);
                  }
              }

          }
        /**
         * One instance per row, switching on the clicked view's id. Notice, viewing and space send
         * logged-out users (empty uid) to Login instead of their own screen.
         */
        private class DoClickListener implements View.OnClickListener {
            public void onClick(View arg0) {
                switch(arg0.getId()){
                case R.id.my_back:
                    // Finishes only while another user's profile is shown; on the own or
                    // logged-out page the back arrow does nothing.
                    if(!fromuid.equals("")){
                    	finish();
                        overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
                    }
                	break;
                case R.id.my_notice:
                    Intent noticeIntent;
                    if(uid.equals("")){
                        noticeIntent=new Intent(My.this,Login.class);
                    }else{
                        noticeIntent=new Intent(My.this,MyNotice.class);
                    }
                    startActivity(noticeIntent);
                    break;
                case R.id.my_like:
                    Intent likeIntent=new Intent(My.this,MyLikes2.class);
                    // When fromuid is set the target list shows that user; without the extra it
                    // shows the viewer's own list.
                    if(!fromuid.equals("")){
                    	likeIntent.putExtra("uid", fromuid);                        
                    }

                    startActivity(likeIntent);
                    break;
                case R.id.my_comment:
                    Intent commentIntent=new Intent(My.this,MyComments2.class);
                    if(!fromuid.equals("")){
                    	commentIntent.putExtra("uid", fromuid);                        
                    }

                    startActivity(commentIntent);
                    break;
                case R.id.my_viewing:
                    Intent viewingIntent;
                    if(uid.equals("")){
                        viewingIntent=new Intent(My.this,Login.class);
                    }else{
                        viewingIntent=new Intent(My.this,MyViewing.class);
                    }
                    startActivity(viewingIntent);
                    break;
                case R.id.my_space:
                    Intent spaceIntent;
                    if(uid.equals("")){
                        spaceIntent=new Intent(My.this,Login.class);
                    }else{
                        spaceIntent=new Intent(My.this,MySpaceTab.class);
                    }
                    startActivity(spaceIntent);
                    break;
                case R.id.my_recover:
                    Intent recoverIntent=new Intent(My.this,Recover.class);
                    startActivity(recoverIntent);
                    break;
                case R.id.my_set:
                	startActivity(new Intent(My.this,SetFunctionActivity.class));

                    break;
                }
            }
        }
        //上传头像
        class uploadFiles extends AsyncTask<String, String, String> {
            /**
             * Posts the cropped JPEG to the server. uploaded becomes true only when the whole
             * request and the response read finish without any exception, since the catch block
             * ignores errors and leaves it false.
             */
            boolean uploaded=false;
               @Override
              protected String doInBackground(String... args) {
                   HttpURLConnection con = null;
                   DataOutputStream ds = null;
                   FileInputStream fStream = null;
                   InputStream is = null;
                   try  
                   {  
                   String boundary = "*****";  
                   // The formhash from GetNoticeCount goes in the query string, and the stored
                   // cookie is added as a header below.
                   URL url = new URL(CommonUtil.SERVER_IP+"forum.php?mod=uploadphoto_android&formhash="+formhash);  
                   con = (HttpURLConnection) url.openConnection();  
                   //设置此HttpURLConnection实例是否应该将输出写入服务器,默认是false  
                   con.setDoInput(true);  
                   con.setDoOutput(true);  
                   con.setUseCaches(false);  
                   //指定连接是否使用缓冲机制,默认是true  
                   //指定请求的方法 默认是 GET  
                   con.setRequestMethod("POST");  
                   // 设置一般请求属性  
                   con.setRequestProperty("Connection", "Keep-Alive");  
                   con.setRequestProperty("Charset", "UTF-8");  
                   con.setRequestProperty("enctype","multipart/form-data;boundary=" + boundary);
                   // getCookie2 returns an empty string when cookie.txt cannot be read, so the
                   // request is then sent with an empty Cookie header.
                   con.setRequestProperty("Cookie", getCookie2());
                   ds = new DataOutputStream( con.getOutputStream());  
                   fStream = new FileInputStream(uploadFile);  
                   //设置每次写入1024bytes  
                   int bufferSize = 1024;  
                   byte[] buffer = new byte[bufferSize];  
                   int length = -1;  // 读入到缓冲区里面
                   // Copies the file in 1024-byte chunks; read returns -1 at end of file, and only
                   // the bytes actually read are written.
                   while((length = fStream.read(buffer)) != -1)  
                   {  
                       // 向连接输出流写入读取的数据
                       ds.write(buffer, 0, length);  
                   }  
                   fStream.close();  
                   ds.flush();  
                   // 获取响应
                   is = con.getInputStream();  
                   int ch;  
                   StringBuffer b =new StringBuffer();  
                   // Reads the response one byte at a time as chars; the text is collected but not
                   // checked, so any completed response counts as a success.
                   while(( ch = is.read()) != -1)  
                   {  
                       b.append((char)ch);  
                   }  
                   ds.close();
                   uploaded=true;

               }
               catch (Exception e)
               {
               }
               finally
               {
                   UploadImageUtils.closeQuietly(fStream);
                   UploadImageUtils.closeQuietly(ds);
                   UploadImageUtils.closeQuietly(is);
                   if (con != null)
                       con.disconnect();
               }

              return null;
              }

              protected void onPostExecute(String result) {
                  super.onPostExecute(result);
                  // Runs on the UI thread, so the static my_photo can be updated directly with the
                  // bitmap kept from onActivityResult.
                  if(uploaded){
                      my_photo.setImageBitmap(photo);
                  }
              }
          }
        /**
         * Reads the whole of the app-private file cookie.txt as the cookie string; a missing or
         * unreadable file gives "".
         */
        private String getCookie2() {
            try {
                InputStream is = openFileInput("cookie.txt");  
                String cookie=readInputStream(is);
                return cookie;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
            
        } 
        private String readInputStream(InputStream is) throws IOException { 
            ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
            byte[] buff = new byte[1024]; 
            int len = 0; 
            // The loop ends when read returns -1 at end of stream; a positive count is always
            // written in full before the next read.
            while((len = is.read(buff)) > 0){ 
                bos.write(buff,0,len); 
            } 
            bos.flush(); 
            is.close(); 
            bos.close(); 
            // The collected bytes are decoded with the platform default charset.
            return bos.toString(); 
        } 
        @SuppressLint("NewApi") 
        private void init() 
        { 
                // Turns on StrictMode for the calling thread, logging any disk reads, disk writes
                // or network access made on it.
                StrictMode.setThreadPolicy( 
                        new StrictMode.ThreadPolicy.Builder() 
                                .detectDiskReads() 
                                .detectDiskWrites() 
                                .detectNetwork() 
                                .penaltyLog() 
                                .build()); 
                // For the whole process, a leaked SQLite object is logged and then kills the
                // process.
                StrictMode.setVmPolicy( 
                        new StrictMode.VmPolicy.Builder() 
                                .detectLeakedSqlLiteObjects() 
                                .penaltyLog() 
                                .penaltyDeath() 
                                .build()); 
        } 

}
