/*
 * Plays a video from the "url" intent extra full-screen in landscape, with vertical swipes that
 * change volume or brightness. onCreate runs initAttr, which reads the extras, builds the media
 * controller and wires the playback listeners, and then initAttr2, which sets up the overlay
 * views, audio manager and gesture detector. Touch events go to the gesture detector, whose
 * onScroll sends swipes on the right edge to onVolumeSlide and swipes on the left edge to
 * onBrightnessSlide. Each slide reads a baseline the first time it runs in a gesture, and
 * endGesture clears that baseline and hides the overlay. Leaving the screen by back, the back
 * button or completion reports progress through GetTime.
 */
package com.mp.fanpian.see;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.mp.fanpian.R;
import com.mp.fanpian.service.MusicService;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.MediaController;
import com.mp.fanpian.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoViewActivity extends Activity {
	private String VideoURL = "";
	private String name = "";
	private String zhuge = "";
	private String tid = "";
	private String intro = "";
	private String image = "";
	private VideoView videoview;
	private RelativeLayout video_view_pro;
	private EasyProgress video_view_progress;
	private LinearLayout video_view_back;
	
	
	private LinearLayout video_view_type_layout;
	private ImageView video_view_type;
	private TextView video_view_size;
	
	//滑动控制音量
	private AudioManager mAudioManager;
	private int mMaxVolume;
	/**
	 * Volume and brightness at the start of the current swipe, with -1 meaning not yet read, so
	 * every slide step is applied to this fixed baseline rather than piling up on itself.
	 */
	private int mVolume = -1;
	private float mBrightness = -1f;
	
	private GestureDetector mGestureDetector;
	private boolean firstScroll = true;
	private boolean firstX = false;

    /** 触摸事件先交给手势识别处理 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = mGestureDetector.onTouchEvent(event);
        
        // Only when the detector does not consume the event is ACTION_UP treated as the end of a
        // swipe.
        if (!result) {
            // 处理手势结束
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                endGesture();
                break;
            }
            result = super.onTouchEvent(event);
        }
        
        return result ;
    }
    
    /**
     * Resets the baselines so the next swipe reads fresh values, and hides the overlay half a
     * second later; removing pending message 0 first keeps an earlier timer from hiding it too
     * soon.
     */
    private void endGesture() {
        mVolume = -1;
        mBrightness = -1f;
        firstScroll = true;
        // 隐藏
        mDismissHandler.removeMessages(0);
        mDismissHandler.sendEmptyMessageDelayed(0, 500);
    }
    
    /**
     * 滑动改变声音大小
     * 
     * @param percent
     */
    private void onVolumeSlide(float percent) {
        // percent is the full finger travel since the down event, so it is added to the volume
        // captured once per gesture.
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0)
                mVolume = 0;
        }
        
        // Example: max 15, starting volume 6, percent 0.5 gives 7 + 6 = 13, which shows as
        // 13/15*100, truncated to 86%.
        int index = (int) (percent * mMaxVolume) + mVolume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;
        
        // 变更声音
        
        if(video_view_type_layout.getVisibility() == View.GONE){
			video_view_type.setImageResource(R.drawable.video_voice_icon);
			video_view_type_layout.setVisibility(View.VISIBLE);
		}
		float volumei = (float)index/(float)mMaxVolume;
		float volumeimath = volumei * (float)100;
		video_view_size.setText((int)volumeimath + "%");
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }
    

    /**
     * Any message hides the overlay; endGesture only sends what 0.
     */
    private Handler mDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	video_view_type_layout.setVisibility(View.GONE);
        }
    };
    
    /**
     * 滑动改变亮度
     * 
     * @param percent
     */
    private void onBrightnessSlide(float percent) {
        // A window brightness of zero or below, such as the default "no override" value, starts
        // from 0.5 instead.
        if (mBrightness < 0) {
            mBrightness = getWindow().getAttributes().screenBrightness;
            if (mBrightness <= 0.00f)
                mBrightness = 0.50f;
            if (mBrightness < 0.01f)
                mBrightness = 0.01f;
        }
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // Example: start 0.5, finger raised 216 px on a 1080 px screen gives percent 0.2,
        // brightness 0.7, shown as 70%; results stay within 0.01 to 1.0.
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        
		int lightperget = (int)(lpa.screenBrightness * (float)100);
		if(video_view_type_layout.getVisibility() == View.GONE){
			video_view_type.setImageResource(R.drawable.video_light_icon);
			video_view_type_layout.setVisibility(View.VISIBLE);
		}
		video_view_size.setText(lightperget + "%");
        getWindow().setAttributes(lpa);
    }

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		/**
         * 滑动
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        	// e1 is the down event of the gesture, so the zone is chosen by where the swipe began,
        	// not where the finger is now.
        	float mOldX = e1.getX(), mOldY = e1.getY();
            
        	int y = (int) e2.getRawY();
        	Display disp = getWindowManager().getDefaultDisplay();
            int windowWidth = disp.getWidth();
            int windowHeight = disp.getHeight();
            
            // Only the right fifth controls volume and the left fifth brightness; swipes in the
            // middle change nothing. Volume doubles the travel, so half the screen height covers
            // the full range.
            if (mOldX > windowWidth * 4.0 / 5)// 右边滑动
                onVolumeSlide((mOldY - y) * 2 / windowHeight);
            else if (mOldX < windowWidth / 5.0)// 左边滑动
                onBrightnessSlide((mOldY - y) / windowHeight);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.video_view);
		initAttr();
		initAttr2();
	}
	
	private void initAttr2(){
		video_view_type_layout = (LinearLayout) findViewById(R.id.video_view_type_layout);
		video_view_type = (ImageView) findViewById(R.id.video_view_type);
		video_view_size = (TextView) findViewById(R.id.video_view_size);
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
	}
	
	private void initAttr(){
		// When the shared flag says music is playing, MusicService is sent "playing" true, the
		// flag is cleared and the shared music image is hidden and its animation stopped.
		if(MyApplication.startMusic == 1){
			//通知前台音乐播放线程
			Intent mpintent = new Intent(VideoViewActivity.this, MusicService.class);
			MyApplication.startMusic = 0;
			mpintent.putExtra("playing", true);
			MyApplication.musicImage.setVisibility(View.GONE);
			MyApplication.musicImage.clearAnimation();
			startService(mpintent); 
		}
		Intent inintent = getIntent();
		// Without a URL a toast is shown and the activity is asked to finish.
		if(inintent.getStringExtra("url") != null){
			VideoURL = inintent.getStringExtra("url");
		}else{
			Toast.makeText(VideoViewActivity.this, "链接地址出错", Toast.LENGTH_SHORT).show();
			finish();
		}
		if(inintent.getStringExtra("name") != null){
			name = inintent.getStringExtra("name");
		}
		if(inintent.getStringExtra("tid") != null){
			tid = inintent.getStringExtra("tid");
		}
		if(inintent.getStringExtra("intro") != null){
			intro = inintent.getStringExtra("intro");
		}
		if(inintent.getStringExtra("image") != null){
			image = inintent.getStringExtra("image");
		}
		if(inintent.getStringExtra("zhuge") != null){
			zhuge = inintent.getStringExtra("zhuge");
		}
		videoview = (VideoView) findViewById(R.id.video_view_view);
		video_view_pro = (RelativeLayout) findViewById(R.id.video_view_pro);
		video_view_progress = (EasyProgress) findViewById(R.id.video_view_progress);
		video_view_back = (LinearLayout) findViewById(R.id.video_view_back);
		try {
			
			// The controller gets the title, tracking key, tid, intro, image and URL along with
			// the video view.
			MediaController mediacontroller = new MediaController(VideoViewActivity.this, name, videoview, zhuge, tid, name, intro, image, VideoURL);
			videoview.setMediaController(mediacontroller);
			Uri video = Uri.parse(VideoURL);
			videoview.setVideoURI(video);
			mediacontroller.setAnchorView(videoview);
			
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
		
		// The loading overlay stays up until the stream is prepared; playback starts only here.
		videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer arg0) {
				
				video_view_pro.setVisibility(View.GONE);
				video_view_progress.setVisibility(View.GONE);
				videoview.start();  
				videoview.requestFocus();
			}
		});
		videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// The position at completion is reported before the activity closes with the
				// slide-out animation.
				GetTime(videoview.getCurrentPosition());
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) { 
				video_view_pro.setVisibility(View.GONE);
				video_view_progress.setVisibility(View.GONE);
				Toast.makeText(VideoViewActivity.this, "视频加载失败", Toast.LENGTH_SHORT).show();
				// Returning true marks the error as handled, so VideoView shows no dialog of its
				// own and does not call the completion listener.
				return true;
			}
		});
		video_view_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				GetTime(videoview.getCurrentPosition());
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// super finishes the activity; the report and the exit animation follow.
		super.onBackPressed();
		GetTime(videoview.getCurrentPosition());
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}
	/**
	 * Converts milliseconds to whole seconds, e.g. 95,400 ms gives 95, and sends "position /
	 * duration" plus the title as a ZhugeSDK event.
	 */
	private void GetTime(int position){
		int TIME = position / 1000;
		int TIMESUM = videoview.getDuration() / 1000;
		JSONObject VideoEnd = new JSONObject();
		try {
			VideoEnd.put("播放进度", TIME + "秒" + " / " + TIMESUM + "秒");
			VideoEnd.put("片名", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The event name carries the "zhuge" extra as a prefix when it was passed; it is read
		// again from the intent here, not from the field.
		if(getIntent().getStringExtra("zhuge") != null){
			ZhugeSDK.getInstance().onEvent(VideoViewActivity.this, "V3.1_" + getIntent().getStringExtra("zhuge") + "播放结束", VideoEnd);
		}else{
			ZhugeSDK.getInstance().onEvent(VideoViewActivity.this, "V3.1_播放结束", VideoEnd);
		}
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(this);
		// Landscape is requested again on every resume if another orientation is set.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Hides the loading indicator if it is still showing when the activity is destroyed.
		if(video_view_progress != null && video_view_progress.getVisibility() == View.VISIBLE){
			video_view_progress.setVisibility(View.GONE);
		}
		
	}
}
