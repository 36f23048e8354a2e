/*
 * Builds a movie-screening event post for a forum server, either as a new thread or as an edit of
 * an existing one. onCreate picks the mode: with a "fromTid" extra it runs GetPid and then
 * GetOldData to load the old post; otherwise GetHidden fetches the form tokens. The public static
 * fields hold the form's selections. onResume and GetOldData copy any non-empty ones onto the
 * views. GetHidden runs again whenever tid changes; it loads the movie data and decides from
 * isonline and pubdate whether the space is a cinema and whether a price applies. validate gates
 * DoSubmit, which posts every field.
 */
package com.mp.fanpian.createactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.createspace.CreateSpace;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.DateTimePickDialogUtil2;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateActivity extends Activity{
	
	private EasyProgress ca_progress;
	private RelativeLayout ca_title_layout,ca_movie_layout,ca_space_layout,ca_time_layout,ca_price_layout,ca_phone_layout,ca_content_layout,ca_pro,
	ca_havespace;
	private ImageView ca_back,ca_moviedata_image;
	private TextView ca_top_title,ca_title,ca_movie,ca_moviedata_title,ca_moviedata_score,ca_space,ca_time,ca_price,ca_phone,ca_content,ca_submit,ca_create_space;
	private RatingBar ca_moviedata_star;
	private LinearLayout ca_nospace,ca_moviedata_layout;
	private JSONParser jp;
	/**
	 * Static, so the values outlive this instance and can be set from outside it. initAttr resets
	 * most of them, but not pubdate or isonline, which keep an earlier instance's values until
	 * GetHidden overwrites them.
	 */
	public static String pubdate="",tid="",isonline="",viewingTitle="",spaceid="",spacename="",spaceperson="",price="",phone="",detailmessage="";
	private CommonUtil commonUtil=new CommonUtil(this);
	/**
	 * firsttid is the tid whose movie data was last requested; a different tid triggers a new
	 * GetHidden. formhash and posttime come from GetHidden or GetOldData and are sent back in
	 * DoSubmit.
	 */
	private String firsttid="",formhash="",posttime="",title="",image="",itemratingaverage="",movieactivitystarttime="";
	String nowdate="";
	/**
	 * The isonline value from the previous GetHidden result. It stays empty until the first result
	 * and tells GetHidden which cinema/non-cinema transition has happened.
	 */
	private String firstIsonline="";
	/**
	 * True when the space must be a cinema: isonline "1", or isonline "0" with today not later
	 * than pubdate. It hides the price row, skips the price check in validate and routes the space
	 * click to CreateActivityNear.
	 */
	private boolean newMovieFlag=false;
	/**
	 * fromTid is set only in edit mode; GetPid fills pid and fid from it.
	 */
	private String fromTid="",fid="",pid="";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the request throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		commonUtil.getNight(this);
		setContentView(R.layout.create_activity);
		this.overridePendingTransition(R.anim.right_to_center,  R.anim.center_to_left);
		jp= new JSONParser(CreateActivity.this);	
		initAttr();
		// Edit mode. If no network is available no task starts, so the form stays empty and has no
		// formhash.
		if(getIntent().getStringExtra("fromTid")!=null){
			ca_top_title.setText("编辑观影");
			fromTid=getIntent().getStringExtra("fromTid");
			if(commonUtil.isNetworkAvailable()){
				new GetPid().execute();
			}
		}else{
			if(commonUtil.isNetworkAvailable()){
				new GetHidden().execute();
			}
		}
	}
	
	/**
	 * Clears the shared selections left by any previous instance and preloads phone from the
	 * "userinfo" preferences. It then binds the views and listeners. It runs before the edit-mode
	 * tasks start, so GetOldData's values replace these defaults.
	 */
	private void initAttr() {
		tid="";
		viewingTitle="";
		spaceid="";
		spacename="";
		spaceperson="";
		price="";	
		phone=this.getSharedPreferences("userinfo", MODE_PRIVATE).getString("phone", "");
		detailmessage="";
			
		ca_back=(ImageView) findViewById(R.id.ca_back);
		ca_top_title=(TextView) findViewById(R.id.ca_top_title);
		ca_moviedata_image=(ImageView) findViewById(R.id.ca_moviedata_image);
		ca_title_layout=(RelativeLayout) findViewById(R.id.ca_title_layout);
		ca_movie_layout=(RelativeLayout) findViewById(R.id.ca_movie_layout);
		ca_space_layout=(RelativeLayout) findViewById(R.id.ca_space_layout);
		ca_time_layout=(RelativeLayout) findViewById(R.id.ca_time_layout);
		ca_price_layout=(RelativeLayout) findViewById(R.id.ca_price_layout);
		ca_phone_layout=(RelativeLayout) findViewById(R.id.ca_phone_layout);
		ca_content_layout=(RelativeLayout) findViewById(R.id.ca_content_layout);
		ca_title=(TextView) findViewById(R.id.ca_title);
		ca_movie=(TextView) findViewById(R.id.ca_movie);
		ca_moviedata_title=(TextView) findViewById(R.id.ca_moviedata_title);
		ca_moviedata_score=(TextView) findViewById(R.id.ca_moviedata_score);
		ca_space=(TextView) findViewById(R.id.ca_space);
		ca_time=(TextView) findViewById(R.id.ca_time);
		ca_price=(TextView) findViewById(R.id.ca_price);
		ca_phone=(TextView) findViewById(R.id.ca_phone);
		ca_content=(TextView) findViewById(R.id.ca_content);
		ca_submit=(TextView) findViewById(R.id.ca_submit);
		ca_pro=(RelativeLayout) findViewById(R.id.ca_pro);
		ca_progress=(EasyProgress) findViewById(R.id.ca_progress);
		ca_havespace=(RelativeLayout) findViewById(R.id.ca_havespace);
		ca_nospace=(LinearLayout) findViewById(R.id.ca_nospace);
		ca_create_space=(TextView) findViewById(R.id.ca_create_space);
		
		// Setting firsttid to the passed tid stops onResume from fetching the movie a second time,
		// because the GetHidden started in onCreate already sends this tid.
		if(getIntent().getStringExtra("tid")!=null){
			tid=getIntent().getStringExtra("tid");
			firsttid=tid;
			if(commonUtil.isNetworkAvailable()){
				new GetMySpace().execute();
			}
		}else if(getIntent().getStringExtra("spaceid")!=null){
			spaceid=getIntent().getStringExtra("spaceid");
			spacename=getIntent().getStringExtra("spacename");
			spaceperson=getIntent().getStringExtra("spaceperson");
			ca_pro.setVisibility(View.GONE);
			ca_progress.setVisibility(View.GONE);
			ca_havespace.setVisibility(View.VISIBLE);
		}else{
			if(commonUtil.isNetworkAvailable()){
				new GetMySpace().execute();
			}
		}
		
		ca_moviedata_layout=(LinearLayout) findViewById(R.id.ca_moviedata_layout);
		ca_moviedata_star=(RatingBar) findViewById(R.id.ca_moviedata_star);
		// Captured once at creation, in the same 年月日 form the time picker and DoSubmit expect; it
		// serves as the default start time.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	    nowdate = sDateFormat.format(new java.util.Date());
	    
		ca_back.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				finish();
				CreateActivity.this.overridePendingTransition(R.anim.left_to_center,  R.anim.center_to_right);
			}
		});
		
		ca_title_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CreateActivity.this,CreateActivityTitle.class));
			}
		});
		
		ca_movie_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CreateActivity.this,CreateActivitySearchMovie.class));
			}
		});
		
		ca_space_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Any isonline other than "0" or "1", such as the empty value before movie data
				// arrives, makes this click do nothing.
				if(isonline.equals("0")){
					if(newMovieFlag){
						startActivity(new Intent(CreateActivity.this,CreateActivityNear.class));
					}else{
						startActivity(new Intent(CreateActivity.this,CreateActivitySpace.class));
					}
				}else if(isonline.equals("1")){
					startActivity(new Intent(CreateActivity.this,CreateActivityNear.class));
				}
			}
		});
		
		ca_time_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {		
				// Seeds a default when no time is chosen yet. With no pubdate it uses nowdate. If
				// today is not later than pubdate (release today or in the future), it uses
				// release day at 00:00, so a pubdate of yyyy-MM-dd becomes yyyy年MM月dd日 00:00.
				if(ca_time.getText().toString().equals("")||ca_time.getText().toString().equals("时间")){
					if(pubdate.equals("")){
						ca_time.setText(nowdate);
					}else{
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						String nowStr = sDateFormat.format(new java.util.Date());
						if(!compare_date(nowStr, pubdate)){
							// Only the first two hyphens are replaced, turning the date part into
							// the 年/月 form before 日 is appended.
							String time=pubdate.replaceFirst("-", "年").replaceFirst("-", "月");
							time=time+"日 00:00";
							ca_time.setText(time);
						}else{
							ca_time.setText(nowdate);
						}
					}
				}
				// The picker is seeded from the current text, so the text must already be in the
				// yyyy年MM月dd日 HH:mm form.
				DateTimePickDialogUtil2 dateTimePicKDialog = new DateTimePickDialogUtil2(CreateActivity.this, ca_time.getText().toString());
				dateTimePicKDialog.dateTimePicKDialog(ca_time);
				// If the text is empty after the picker is set up, the placeholder "时间" is
				// restored, which validate treats as unset.
				if(ca_time.getText().toString().equals("")){
					ca_time.setText("时间");
				}
			}
		});
		
		ca_price_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CreateActivity.this,CreateActivityPrice.class));
			}
		});
		
		ca_phone_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CreateActivity.this,CreateActivityPhone.class));
			}
		});
		
		ca_content_layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CreateActivity.this,CreateActivityContent.class));
			}
		});
		
		ca_submit.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Submission needs both passing validation and a network; otherwise nothing is
				// sent.
				if(validate()){
					if(commonUtil.isNetworkAvailable()){
						new DoSubmit().execute();
					}
				}
			}
		});
	}

	/**
	 * Checks run in a fixed order and only the first missing item is toasted. Time counts as
	 * missing when empty or still "时间". Price is required only for a non-cinema space (isonline
	 * "0" and not newMovieFlag).
	 */
	private boolean validate() {
		if(tid.equals("")){
			Toast.makeText(CreateActivity.this, "请选择电影", Toast.LENGTH_SHORT).show();
		}else if(spaceid.equals("")){
			Toast.makeText(CreateActivity.this, "请选择观影空间", Toast.LENGTH_SHORT).show();
		}else if(ca_time.getText().toString().equals("")||ca_time.getText().toString().equals("时间")){
			Toast.makeText(CreateActivity.this, "请选择观影开始时间", Toast.LENGTH_SHORT).show();
		}else if(isonline.equals("0") && !newMovieFlag && price.equals("")){
			Toast.makeText(CreateActivity.this, "请选择观影价格", Toast.LENGTH_SHORT).show();
		}else if(phone.equals("")){
			Toast.makeText(CreateActivity.this, "请填写联系电话", Toast.LENGTH_SHORT).show();
		}else if(detailmessage.equals("")){
			Toast.makeText(CreateActivity.this, "请填写活动简介", Toast.LENGTH_SHORT).show();
		}else{
			return true;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.left_to_center,  R.anim.center_to_right);
	}
	/**
	 * DATE1 晚于 DATE2 时返回 true，相等或更早时返回 false
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean compare_date(String DATE1, String DATE2) {	    
		// flag starts true, so if either string fails to parse the method returns true, as though
		// DATE1 were later.
		boolean flag=true;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                System.out.println("dt1 在dt2前");
            } else if (dt1.getTime() < dt2.getTime()) {
                System.out.println("dt1在dt2后");
                flag=false;
            }else{
            	flag=false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return flag;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// A tid that differs from the last requested one means a new movie was picked, so its data
		// and the mode decisions are reloaded.
		if(!tid.equals("")&&!tid.equals(firsttid)){
			firsttid=tid;
			if(commonUtil.isNetworkAvailable()){
				new GetHidden().execute();
			}
		}
		// Only non-empty values are copied, so a value emptied elsewhere leaves the old text on
		// screen.
		if(!tid.equals("")){
			ca_movie.setVisibility(View.GONE);
			ca_moviedata_layout.setVisibility(View.VISIBLE);
		}
		if(!viewingTitle.equals("")){
			ca_title.setText(viewingTitle);
		}
		if(!spacename.equals("")){
			ca_space.setText(spacename);
		}
		if(!price.equals("")){
			ca_price.setText("价格 ："+price+" 元/人");
		}
		if(!phone.equals("")){
			ca_phone.setText("联系电话 ："+phone);
		}
		if(!detailmessage.equals("")){
			ca_content.setText("简介 ："+detailmessage);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the progress view if it is still showing when the activity goes away.
		if(ca_progress!=null){
			if(ca_progress.getVisibility()==View.VISIBLE){
				ca_progress.setVisibility(View.GONE);
			}
		}
	}
	
	class DoSubmit extends AsyncTask<String,String,String>{
		/**
		 * Set to false only when the request gets no response; onPostExecute then shows the
		 * network prompt instead of a result.
		 */
		boolean Net=true;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ca_submit.setText("正在提交，请稍后...");
			ca_submit.setEnabled(false);
		}
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The subject is the first 10 chars of the description; a 15-char message gives its
			// first 10. This also overwrites the shared viewingTitle.
			if(detailmessage.length()>10){
				viewingTitle=detailmessage.substring(0, 10);
			}else{
				viewingTitle=detailmessage;
			}
			params.add(new BasicNameValuePair("subject", viewingTitle));
			params.add(new BasicNameValuePair("message", detailmessage));
			params.add(new BasicNameValuePair("moviespacetid", spaceid));
			// Converts "yyyy年MM月dd日 HH:mm" to "yyyy-MM-dd HH:mm". GetOldData applies the reverse
			// mapping, so the two must stay in step.
			String time=ca_time.getText().toString();
			time=time.replace("年", "-");
			time=time.replace("月", "-");
			time=time.replace("日", "");
			params.add(new BasicNameValuePair("movieactivitystarttime", time));
			params.add(new BasicNameValuePair("movieactivitynummax", spaceperson));
			// An empty price, which happens for cinema spaces, is sent as "0" and stored back into
			// the static field.
			if(price.equals("")){
				price="0";
			}
			params.add(new BasicNameValuePair("movieactivityprice", price));
			params.add(new BasicNameValuePair("movieactivityphone", phone));
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("posttime", posttime));
			// The same fixed fid is used in the body, in the new-thread URL and in GetHidden's
			// URLs.
			params.add(new BasicNameValuePair("fid", "41"));
			params.add(new BasicNameValuePair("movieactivityrelatedtid", tid));
			params.add(new BasicNameValuePair("movieactivityspacetype", isonline));
			String url;
			// Edit mode adds the existing thread's tid and pid from GetPid and posts to the edit
			// endpoint instead of the new-thread one.
			if(getIntent().getStringExtra("fromTid")!=null){
				params.add(new BasicNameValuePair("newthfid", "41"));
				params.add(new BasicNameValuePair("delattachop", "0"));
				params.add(new BasicNameValuePair("tid", fromTid));
				params.add(new BasicNameValuePair("pid", pid));
				params.add(new BasicNameValuePair("page", "1"));
				url=CommonUtil.SERVER_IP+"forum.php?mod=post&action=edit&editsubmit=yes&fromapp=1&androidflag=1";
			}else{
				url=CommonUtil.SERVER_IP+"forum.php?mod=post&androidflag=1&action=newthread&topicsubmit=yes&fid=41";
			}
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			String result="";
			// With no response the task returns null; a response lacking data/success leaves
			// result as "".
			if(json==null){
				Net=false;
				return null;
			}else{
				try {
					JSONObject retObject = json.getJSONObject("data");
					result = retObject.getString("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The button is re-enabled before the result is checked, so the user can retry after a
			// failure.
			ca_submit.setText("确认发起");
			ca_submit.setEnabled(true);
			if(Net){
				// Only a "success" value of "1" counts as accepted; the activity then closes.
				if(result.equals("1")){
					Toast.makeText(CreateActivity.this, "提交成功,请耐心等待审核", Toast.LENGTH_SHORT).show();
					finish();
					CreateActivity.this.overridePendingTransition(R.anim.left_to_center,  R.anim.center_to_right);
				}else{
					Toast.makeText(CreateActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				CommonUtil.setNetworkMethod(CreateActivity.this);
			}
		}
	}
	
	
	/**
	 * Loads the new-thread form tokens and, when a movie is chosen, its title, image, rating,
	 * isonline and pubdate. onPostExecute uses these to switch the form between cinema and
	 * non-cinema mode.
	 */
	class GetHidden extends AsyncTask<String,String,String>{
		boolean Net=true;
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url;
			if(tid.equals("")){
				url=CommonUtil.SERVER_IP+"forum.php?mod=post&action=newthread&fid=41&androidflag=1";
			}else{
				url=CommonUtil.SERVER_IP+"forum.php?mod=post&action=newthread&fid=41&movietid="+tid+"&androidflag=1";
			}
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if(json==null){
				Net=false;
			}else{
				try {
					JSONObject jsonObject = json.getJSONObject("data");
					formhash=jsonObject.getString("formhash");
					posttime=jsonObject.getString("posttime");
					if(!tid.equals("")){
						jsonObject=jsonObject.getJSONObject("moviedata");
						title=jsonObject.getString("title");
						// The server returns a relative image path, so it is prefixed with the
						// server address.
						image=CommonUtil.SERVER_IP+jsonObject.getString("image");
						itemratingaverage=jsonObject.getString("itemratingaverage");
						isonline=jsonObject.getString("isonline");
						pubdate=jsonObject.getString("pubdate");
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress view is hidden whether or not the request succeeded.
			ca_progress.setVisibility(View.GONE);
			if(Net){
				if(ca_pro.getVisibility()==View.VISIBLE){
					Animation b = AnimationUtils.loadAnimation(CreateActivity.this, R.anim.alpha_have_none);
					ca_pro.setAnimation(b);
					ca_pro.startAnimation(b);
					ca_pro.setVisibility(View.GONE);
				}
				if(!tid.equals("")){
					ca_moviedata_image.setImageResource(R.drawable.empty_photo);
					ImageLoader.getInstance().loadImage(image, ca_moviedata_image, true);
					ca_moviedata_title.setText(title);
					if(!itemratingaverage.equals("")){
						// The rating is halved for the star bar: "8.4" gives a rating of 4.2.
						float star=Float.parseFloat(itemratingaverage);
						ca_moviedata_star.setRating(star/2);
					}else{
						ca_moviedata_star.setRating(0);
					}
					ca_moviedata_score.setText(itemratingaverage+"分");
					// First result: the form is set up from scratch. In edit mode (fromTid set),
					// the space and time labels loaded by GetOldData are kept.
					if(firstIsonline.equals("")){//第一次进入
						firstIsonline=isonline;
						if(isonline.equals("0")){//非电影院
							if(!pubdate.equals("")){
								SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
								String nowStr = sDateFormat.format(new java.util.Date());
								// compare_date(now, pubdate) is true when today is later than the
								// release date, so the movie counts as not new and a screening
								// space with a price applies.
								if(compare_date(nowStr, pubdate)){//当前时间晚于上映时间，按不是新电影对待
									if(fromTid.equals("")){
										ca_space.setText("选择观影空间");
									}
									ca_price_layout.setVisibility(View.VISIBLE);
									newMovieFlag=false;
								}else{
									newMovieFlag=true;
									if(fromTid.equals("")){
										ca_space.setText("选择电影院");
										ca_time.setText("时间");
									}
									ca_price_layout.setVisibility(View.GONE);
								}
							}else{
								if(fromTid.equals("")){
									ca_space.setText("选择观影空间");
								}
								ca_price_layout.setVisibility(View.VISIBLE);
								newMovieFlag=false;
							}
						}else{//电影院
							if(fromTid.equals("")){
								ca_space.setText("选择电影院");
								ca_time.setText("时间");
							}
							ca_price_layout.setVisibility(View.GONE);
							newMovieFlag=true;
						}
					}else{
						// Non-cinema to non-cinema resets only when newMovieFlag flips; with an
						// empty pubdate nothing changes.
						if(firstIsonline.equals("0")&&isonline.equals("0")){//从非电影院切回非电影院
							if(!pubdate.equals("")){
								SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
								String nowStr = sDateFormat.format(new java.util.Date());
								if(compare_date(nowStr, pubdate)){//当前时间晚于上映时间，按不是新电影对待
									if(newMovieFlag){
										spaceid="";
										spacename="";
										price="";
										ca_space.setText("选择观影空间");
										ca_price_layout.setVisibility(View.VISIBLE);
										newMovieFlag=false;
									}
								}else{
									if(!newMovieFlag){
										newMovieFlag=true;
										spaceid="";
										spacename="";
										price="";
										ca_space.setText("选择电影院");
										ca_price_layout.setVisibility(View.GONE);
										ca_time.setText("时间");
									}
								}
							}
						}else if(firstIsonline.equals("1")&&isonline.equals("0")){//从电影院切回非电影院
							if(!pubdate.equals("")){
								SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
								String nowStr = sDateFormat.format(new java.util.Date());
								if(compare_date(nowStr, pubdate)){//当前时间晚于上映时间，按不是新电影对待
									newMovieFlag=false;
									spaceid="";
									spacename="";
									price="";
									ca_space.setText("选择观影空间");
									ca_price_layout.setVisibility(View.VISIBLE);
								}
							}else{
								newMovieFlag=false;
								spaceid="";
								spacename="";
								price="";
								ca_space.setText("选择观影空间");
								ca_price_layout.setVisibility(View.VISIBLE);
							}
							ca_time.setText("时间");
						}else if(firstIsonline.equals("0")&&isonline.equals("1")){
							newMovieFlag=true;
							spaceid="";
							spacename="";
							price="";
							ca_space.setText("选择电影院");
							ca_price_layout.setVisibility(View.GONE);
							ca_time.setText("时间");
						}else if(firstIsonline.equals("1")){
							if(isonline.equals("1")){
								
							}
						}
						// Stored so the next result can tell which transition occurred.
						firstIsonline=isonline;
					}
				}
			}else{
				CommonUtil.setNetworkMethod(CreateActivity.this);
			}
		}
	}
	
	/**
	 * Counts the user's own screening spaces. The result is the count as a string, "0" when the
	 * list cannot be parsed, and null with Net false when there is no response.
	 */
	class GetMySpace extends AsyncTask<String,String,String>{
		boolean Net=true;
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String GetDataUrl =CommonUtil.SERVER_IP+"home.php?mod=space&do=threadmoviespace&view=me&from=space&androidflag=1";
			JSONObject json = jp.makeHttpRequest(GetDataUrl, "GET", params);
			if(json==null){
				Net=false;
			}else{
				try {
					JSONObject jsonObject = json.getJSONObject("data");
					JSONArray array = jsonObject.getJSONArray("list");
					return array.length()+"";
				}catch (JSONException e) {
					e.printStackTrace();
				}
				return "0";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net){
				// No spaces shows the panel that leads to CreateSpace; any count above zero shows
				// the has-space panel.
				if(result.equals("")||result.equals("0")){
					Animation b = AnimationUtils.loadAnimation(CreateActivity.this, R.anim.alpha_none_have);
					ca_nospace.setAnimation(b);
					ca_nospace.startAnimation(b);
					ca_nospace.setVisibility(View.VISIBLE);
					ca_create_space.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(CreateActivity.this, CreateSpace.class));
						}
					});
				}else{
					Animation b = AnimationUtils.loadAnimation(CreateActivity.this, R.anim.alpha_none_have);
					ca_havespace.setAnimation(b);
					ca_havespace.startAnimation(b);
					ca_havespace.setVisibility(View.VISIBLE);
				}
			}else{
				CommonUtil.setNetworkMethod(CreateActivity.this);
			}
		}
	}
	
	/**
	 * Loads the post being edited into the shared fields, replacing the defaults initAttr set. It
	 * relies on fid and pid, which GetPid must have filled first.
	 */
	class GetOldData extends AsyncTask<String,String,String>{
		boolean Net=true;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP+"forum.php?mod=post&action=edit&fid="+fid+"&tid="+fromTid+"&pid="+pid+"&page=1&nodeletereply=1&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if(json==null){
				Net=false;
			}else{
				try {
					JSONObject jsonObject = json.getJSONObject("data");
					formhash=jsonObject.getString("formhash");
					posttime=jsonObject.getString("posttime");
					viewingTitle=jsonObject.getString("subject");
					detailmessage=jsonObject.getString("message");
					// The movie's tid comes from the old post. firsttid is still empty in edit
					// mode, so onPostExecute's check starts GetHidden for it. That also replaces
					// formhash and posttime with the new-thread page's values.
					tid=jsonObject.getString("movietid");
					spaceid=jsonObject.getString("moviespacetid");
					spacename=jsonObject.getString("moviespacesubject");
					price=jsonObject.getString("movieactivityprice");
					movieactivitystarttime=jsonObject.getString("movieactivitystarttime");
					phone=jsonObject.getString("movieactivityphone");
					spaceperson=jsonObject.getString("movieactivitynummax");
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net){
				if(movieactivitystarttime!=null&&!movieactivitystarttime.equals("")){
					// Turns "yyyy-MM-dd HH:mm" into "yyyy年MM月dd日 HH:mm". "日 " replaces the first
					// space, so the stored value must contain one.
					movieactivitystarttime=movieactivitystarttime.replaceFirst("-", "年");
					movieactivitystarttime=movieactivitystarttime.replaceFirst("-", "月");
					movieactivitystarttime=movieactivitystarttime.replaceFirst(" ", "日 ");
					ca_time.setText(movieactivitystarttime);
				}
				if(!tid.equals("")&&!tid.equals(firsttid)){
					firsttid=tid;
					if(commonUtil.isNetworkAvailable()){
						new GetHidden().execute();
					}
				}
				// Repeats onResume's copying, because onResume ran before this task finished.
				if(!tid.equals("")){
					ca_movie.setVisibility(View.GONE);
					ca_moviedata_layout.setVisibility(View.VISIBLE);
				}
				if(!viewingTitle.equals("")){
					ca_title.setText(viewingTitle);
				}
				if(!spacename.equals("")){
					ca_space.setText(spacename);
				}
				if(!price.equals("")){
					ca_price.setText("价格 ："+price+" 元/人");
				}
				if(!phone.equals("")){
					ca_phone.setText("联系电话 ："+phone);
				}
				if(!detailmessage.equals("")){
					ca_content.setText("简介 ："+detailmessage);
				}
			}else{
				CommonUtil.setNetworkMethod(CreateActivity.this);
			}
		}
	}
	
	/**
	 * Resolves the pid and fid of the thread being edited; both are needed by GetOldData's URL and
	 * by DoSubmit.
	 */
	class GetPid extends AsyncTask<String,String,String>{
		boolean Net=true;
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();	
			String url= CommonUtil.SERVER_IP+"misc.php?mod=getthreaddata&tid="+fromTid+"&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if(json==null){
				Net=false;
			}else{
				try {
					JSONObject jsonObject = json.getJSONObject("data");
					pid=jsonObject.getString("pid");
					fid=jsonObject.getString("fid");
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(Net){
				// pid stays empty when the response lacked it. Editing cannot continue without it,
				// so the screen closes after a toast.
				if(!pid.equals("")){
					new GetOldData().execute();
				}else{
					Toast.makeText(CreateActivity.this, "获取编辑数据失败，请重新获取", Toast.LENGTH_SHORT).show();
					finish();
					CreateActivity.this.overridePendingTransition(R.anim.left_to_center,  R.anim.center_to_right);
				}
			}else{	
				CommonUtil.setNetworkMethod(CreateActivity.this);
			}
		}
	}

}
