/*
 * Full-screen landscape video player built on Vitamio's VideoView that streams the URL passed in
 * its intent and draws its own overlay controls. Setup runs in a fixed order: initAttr reads the
 * extras and binds the views, initVideo wires the pause button, seek bar and audio manager, and
 * initVideoData sets the URI. Once the stream is prepared, a handler loop ticks each second to
 * refresh the time and seek bar and to auto-hide the controller. Screen drags pass through a
 * GestureDetector: horizontal drags seek, and vertical drags change music-stream volume or window
 * brightness depending on where they start. seekBarTouch is shared by the seek bar, gestures,
 * ticker and buffering handler so that a user seek is not overwritten.
 */
package com.mp.fanpian.see;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.right.DoSave;
import com.mp.fanpian.service.MusicService;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.MyApplication;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * The activity is its own gesture, info and completion listener; the gesture callbacks run only
 * when onTouchEvent forwards events to gestureDetector.
 */
public class VideoViewActivity2 extends Activity implements
		OnGestureListener, OnInfoListener, OnCompletionListener {
	private VideoView main_video_view;
	private RelativeLayout main_pro;
	private RelativeLayout main_video_controller;
	private ImageView main_video_pause;
	private TextView main_video_playtime, main_video_totaltime;
	private SeekBar main_video_progress;

	private RelativeLayout main_video_volume_layout;
	private AudioManager audiomanager;
	/**
	 * Display width and height in pixels, read once in initAttr; onScroll uses the width to split
	 * the screen into zones and the height to scale brightness drags.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;
	private GestureDetector gestureDetector;
	private ImageView main_video_volume_image;
	private TextView main_video_volume_text;
	/**
	 * True from onDown until the first onScroll of a drag, so the drag's mode is picked only once,
	 * from that first movement.
	 */
	private boolean firstScroll = false;
	/**
	 * Current drag mode: 0 for none (reset on ACTION_UP), otherwise one of the three MODIFY
	 * constants below.
	 */
	private int main_video_FLAG = 0;
	private final int main_video_MODIFY_PROGRESS = 1;
	private final int main_video_MODIFY_VOLUME = 2;
	private final int main_video_MODIFY_BRIGHT = 3;
	/**
	 * Minimum movement per scroll event, in dip, before a progress or volume step is taken;
	 * converted with dip2px.
	 */
	private float STEP_PROGRESS = 1.0f;
	private float STEP_VOLUME = 1.0f;
	/**
	 * Position and duration in milliseconds, with -1 meaning not yet read. playingTime is reset to
	 * -1 on each ACTION_UP so a new drag starts from the live position, and onPause also stores it
	 * for onResume.
	 */
	private long playingTime = -1, videoTotalTime = -1;
	private RelativeLayout main_video_bright_layout;
	private ImageView main_video_bright_image;
	private TextView main_video_bright_text;
	private RelativeLayout main_video_progress_layout;
	private ImageView main_video_progress_image;
	private TextView main_video_progress_text;
	private int currentVolume = 0, maxVolume = 0;

	/**
	 * Brightness base for the current drag, from 0.01 to 1; -1 forces a fresh read from the window
	 * at the next brightness scroll.
	 */
	private float mBrightness = -1f;
	/**
	 * Ticks counted while the controller is shown; -1 stops the ticker from counting and is set
	 * when a tap hides the controller.
	 */
	private int controllerCount = -1;
	private RelativeLayout main_video_bottom_layout, main_video_top_layout;
	private TextView main_video_title;
	private LinearLayout main_video_back;
	private ImageView main_video_cache, main_video_share;
	/**
	 * True while the user is seeking by seek bar or gesture; the ticker then stops writing the
	 * position, and buffering events leave the spinner alone.
	 */
	private boolean seekBarTouch = false;
	private long curPosition = 0;
	private String VideoURL = "", name = "", zhuge = "", tid = "", intro = "",
			image = "";
	/**
	 * Set when a buffering start paused playback, so that buffering end knows to restart it.
	 */
	private boolean needResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the Vitamio check returns false, onCreate stops here before any window or view
		// setup.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_view_now);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		// initAttr must run before initVideoData, which needs both the bound VideoView and the
		// VideoURL read from the intent.
		initAttr();

		initVideoData();
	}

	private void initAttr() {
		// When the flag is 1, it is cleared, the shared music image is hidden and its animation
		// stopped, and MusicService gets an intent with playing set to true before the video
		// starts.
		if (MyApplication.startMusic == 1) {
			Intent service = new Intent(VideoViewActivity2.this,
					MusicService.class);
			MyApplication.startMusic = 0;
			service.putExtra("playing", true);
			MyApplication.musicImage.setVisibility(View.GONE);
			MyApplication.musicImage.clearAnimation();
			startService(service);
		}
		Intent intent = getIntent();

		if (intent.getStringExtra("url") != null) {
			VideoURL = intent.getStringExtra("url");
		} else {
			// finish only schedules the close, so the rest of setup still runs with VideoURL left
			// empty.
			Toast.makeText(this, "链接地址出错", Toast.LENGTH_SHORT).show();
			finish();
		}
		if (intent.getStringExtra("name") != null) {
			name = intent.getStringExtra("name");
		}
		if (intent.getStringExtra("tid") != null) {
			tid = intent.getStringExtra("tid");
		}
		if (intent.getStringExtra("intro") != null) {
			intro = intent.getStringExtra("intro");
		}
		if (intent.getStringExtra("image") != null) {
			image = intent.getStringExtra("image");
		}
		if (intent.getStringExtra("zhuge") != null) {
			zhuge = intent.getStringExtra("zhuge");
		}

		gestureDetector = new GestureDetector(this, this);
		Display disp = getWindowManager().getDefaultDisplay();
		// Sizes are read once here, so later size changes are not picked up.
		videoWidth = disp.getWidth();
		videoHeight = disp.getHeight();

		main_video_view = (VideoView) findViewById(R.id.main_video_view);
		main_pro = (RelativeLayout) findViewById(R.id.main_pro);
		main_video_controller = (RelativeLayout) findViewById(R.id.main_video_controller);
		main_video_pause = (ImageView) findViewById(R.id.main_video_pause);

		main_video_playtime = (TextView) findViewById(R.id.main_video_playtime);
		main_video_totaltime = (TextView) findViewById(R.id.main_video_totaltime);

		main_video_progress = (SeekBar) findViewById(R.id.main_video_progress);

		main_video_volume_layout = (RelativeLayout) findViewById(R.id.main_video_volume_layout);
		main_video_volume_image = (ImageView) findViewById(R.id.main_video_volume_image);
		main_video_volume_text = (TextView) findViewById(R.id.main_video_volume_text);

		main_video_bright_layout = (RelativeLayout) findViewById(R.id.main_video_bright_layout);
		main_video_bright_image = (ImageView) findViewById(R.id.main_video_bright_image);
		main_video_bright_text = (TextView) findViewById(R.id.main_video_bright_text);

		main_video_progress_layout = (RelativeLayout) findViewById(R.id.main_video_progress_layout);
		main_video_progress_image = (ImageView) findViewById(R.id.main_video_progress_image);
		main_video_progress_text = (TextView) findViewById(R.id.main_video_progress_text);

		main_video_back = (LinearLayout) findViewById(R.id.main_video_back);
		main_video_title = (TextView) findViewById(R.id.main_video_title);
		main_video_cache = (ImageView) findViewById(R.id.main_video_cache);
		main_video_share = (ImageView) findViewById(R.id.main_video_share);

		main_video_top_layout = (RelativeLayout) findViewById(R.id.main_video_top_layout);
		main_video_bottom_layout = (RelativeLayout) findViewById(R.id.main_video_bottom_layout);

		// initVideo needs the views bound above, since it attaches listeners to the pause button
		// and seek bar.
		initVideo();
		main_video_view.setOnCompletionListener(this);
		main_video_view.setOnInfoListener(this);
		main_video_title.setText(name);
		main_video_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		main_video_cache.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new DoSave(VideoViewActivity2.this, VideoURL, image, name);
			}
		});

		main_video_share.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The shared link is the forum thread page for tid on the configured server.
				new SharePopup(VideoViewActivity2.this, name, intro, image,
						CommonUtil.SERVER_IP + "forum.php?mod=viewthread&tid="
								+ tid);
			}
		});

		// Swallow clicks on the bars so they don't reach the gesture handling
		main_video_top_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		main_video_bottom_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
	}

	private void initVideo() {
		MediaController mediaController = new MediaController(this);
		// The library controller stays hidden; the layout's own bars replace it, though it is
		// still attached to the view.
		mediaController.setVisibility(View.GONE);
		mediaController.setAnchorView(main_video_view);
		main_video_view.setMediaController(mediaController);
		main_video_pause.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Toggles the play state and swaps the icon to show the action the next tap will
				// perform.
				if (main_video_view.isPlaying()) {
					main_video_view.pause();
					main_video_pause.setImageResource(R.drawable.video_start);
				} else {
					main_video_view.start();
					main_video_pause.setImageResource(R.drawable.video_pause);
				}
			}
		});

		main_video_progress
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// Releasing the thumb resumes playback, since onProgressChanged paused it
					// during the drag.
					public void onStopTrackingTouch(SeekBar seekBar) {
						seekBarTouch = false;
						main_video_view.start();
					}

					public void onStartTrackingTouch(SeekBar seekbar) {
						seekBarTouch = true;
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only user drags seek; setProgress calls from the ticker and gestures
						// arrive with fromUser false. Progress is in milliseconds because
						// onPrepared sets the maximum to the duration.
						if (fromUser && seekBarTouch) {
							main_video_view.pause();
							main_video_view.seekTo(progress);
							curPosition = main_video_view.getCurrentPosition();
							main_video_playtime
									.setText(getTimeFormInt(curPosition));

						}
					}
				});

		audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The maximum is cached once; the volume drag maps the stream's 0..max steps to a
		// percentage.
		maxVolume = audiomanager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	private void initVideoData() {
		Uri video = Uri.parse(VideoURL);
		main_video_view.setVideoURI(video);
		main_video_view.setOnPreparedListener(new OnPreparedListener() {
			// Playback starts as soon as the stream is prepared, the seek bar range becomes the
			// duration in ms, and the one-second ticker starts; it runs until onDestroy removes
			// it.
			public void onPrepared(MediaPlayer mp) {
				main_video_view.start();
				main_video_pause.setImageResource(R.drawable.video_pause);
				main_video_progress.setMax((int) main_video_view.getDuration());
				main_video_totaltime.setText(getTimeFormInt(main_video_view
						.getDuration()));
				handler.postDelayed(runnable, 0);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback stops the ticker, which otherwise reposts itself every second and
		// keeps updating the views.
		handler.removeCallbacks(runnable);
		if (main_video_view != null) {
			main_video_view.stopPlayback();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent sees only touches that no child view consumed. Lifting the finger
		// ends any drag: the mode and cached position are cleared and all three feedback panels
		// are hidden.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			main_video_FLAG = 0;
			playingTime = -1;
			seekBarTouch = false;
			main_video_volume_layout.setVisibility(View.GONE);
			main_video_bright_layout.setVisibility(View.GONE);
			main_video_progress_layout.setVisibility(View.GONE);
		}
		return gestureDetector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		firstScroll = true;
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// e1 is the drag's first down event, so mOldX and mOldY are where the finger started; y is
		// the current raw screen Y.
		float mOldX = e1.getX(), mOldY = e1.getY();
		int y = (int) e2.getRawY();
		if (firstScroll) {
			// A mostly horizontal first move seeks. A mostly vertical one changes volume if it
			// began right of 3/5 of the width, or brightness if it began left of 2/5; a vertical
			// start in the middle fifth sets no mode. With width 1000, x 700 gives volume, x 300
			// brightness and x 500 nothing.
			if (Math.abs(distanceX) >= Math.abs(distanceY)) {
				main_video_progress_layout.setVisibility(View.VISIBLE);
				main_video_volume_layout.setVisibility(View.GONE);
				main_video_bright_layout.setVisibility(View.GONE);
				main_video_FLAG = main_video_MODIFY_PROGRESS;
			} else {
				if (mOldX > videoWidth * 3.0 / 5.0) {
					main_video_volume_layout.setVisibility(View.VISIBLE);
					main_video_bright_layout.setVisibility(View.GONE);
					main_video_progress_layout.setVisibility(View.GONE);
					main_video_FLAG = main_video_MODIFY_VOLUME;
				} else if (mOldX < videoWidth * 2.0 / 5.0) {
					main_video_bright_layout.setVisibility(View.VISIBLE);
					main_video_volume_layout.setVisibility(View.GONE);
					main_video_progress_layout.setVisibility(View.GONE);
					main_video_FLAG = main_video_MODIFY_BRIGHT;
					mBrightness = -1f;
				}
			}
		}
		if (main_video_FLAG == main_video_MODIFY_PROGRESS) {
			// Seeking restarts the countdown of a visible controller so it does not auto-hide
			// mid-drag.
			if (controllerCount != -1)
				controllerCount = 0;
			if (playingTime == -1)
				playingTime = main_video_view.getCurrentPosition();
			if (videoTotalTime == -1)
				videoTotalTime = main_video_view.getDuration();
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				// distanceX is the previous X minus the current one, so a positive value means the
				// finger moved left, which steps back. Each qualifying scroll event moves 1000 ms:
				// 4500 becomes 3500, and 800 becomes 0.
				if (distanceX >= dip2px(STEP_PROGRESS)) {
					main_video_progress_image
							.setImageResource(R.drawable.video_backward);
					if (playingTime > 1000)
						playingTime = playingTime - 1000;
					else
						playingTime = 0;
					System.out.println(playingTime + " -- ");
				} else if (distanceX <= -dip2px(STEP_PROGRESS)) {
					main_video_progress_image
							.setImageResource(R.drawable.video_forward);
					// Forward steps stop 10 ms before the end: with a total of 60000 and a
					// position of 59500, the result is 59990.
					if (playingTime + 1000 < videoTotalTime - 10)
						playingTime = playingTime + 1000;
					else
						playingTime = videoTotalTime - 10;
					System.out.println(playingTime + " ++ ");
				}
				if (playingTime < 0)
					playingTime = 0;
				// Setting seekBarTouch keeps the ticker from overwriting the display with the old
				// position; ACTION_UP clears it.
				seekBarTouch = true;
				main_video_view.seekTo(playingTime);
				main_video_progress_text.setText(getTimeFormInt(playingTime)
						+ "/" + getTimeFormInt(videoTotalTime));
				// The bottom time comes from the view's reported position after seekTo, while the
				// panel text shows the target playingTime.
				curPosition = main_video_view.getCurrentPosition();
				main_video_playtime.setText(getTimeFormInt(curPosition));
				main_video_progress.setProgress((int) curPosition);
			}
		} else if (main_video_FLAG == main_video_MODIFY_VOLUME) {
			int percentage = 0;
			currentVolume = audiomanager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// distanceY is the previous Y minus the current one, so moving the finger up raises
			// the volume by one step and moving it down lowers it, both kept within 0..maxVolume.
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				if (distanceY >= dip2px(STEP_VOLUME)) {
					if (currentVolume < maxVolume)
						currentVolume++;
					main_video_volume_image
							.setImageResource(R.drawable.video_volume);
				} else if (distanceY <= -dip2px(STEP_VOLUME)) {
					if (currentVolume > 0) {
						currentVolume--;
						if (currentVolume == 0)
							main_video_volume_image
									.setImageResource(R.drawable.video_volume);
					}
				}
				// Integer percentage: volume 7 of 15 gives 700 / 15 = 46%. The level is written
				// with flags 0, so no system volume panel appears.
				percentage = (currentVolume * 100) / maxVolume;
				main_video_volume_text.setText(percentage + "%");
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
						currentVolume, 0);
			}
		} else if (main_video_FLAG == main_video_MODIFY_BRIGHT) {
			main_video_bright_image.setImageResource(R.drawable.video_bright);
			// mBrightness is read from the window once per drag. A negative screenBrightness
			// means the window follows the system setting, so 0.5 is used as the base.
			if (mBrightness < 0) {
				mBrightness = getWindow().getAttributes().screenBrightness;
				if (mBrightness <= 0.00f)
					mBrightness = 0.50f;
				if (mBrightness < 0.01f)
					mBrightness = 0.01f;
			}
			WindowManager.LayoutParams lpa = getWindow().getAttributes();
			// Brightness follows total finger travel from the drag start, not per-event deltas.
			// With a base of 0.5, the finger 200 px above the start and videoHeight 1000, the
			// result is 0.7, shown as 70%.
			lpa.screenBrightness = mBrightness + (mOldY - y) / videoHeight;
			if (lpa.screenBrightness > 1.0f)
				lpa.screenBrightness = 1.0f;
			else if (lpa.screenBrightness < 0.01f)
				lpa.screenBrightness = 0.01f;
			getWindow().setAttributes(lpa);
			main_video_bright_text.setText(((int) (lpa.screenBrightness * 100))
					+ "%");
		}
		// Cleared after every event so the later events of this drag keep the mode already chosen.
		firstScroll = false;
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		// A tap toggles the controller; showing it starts the countdown from 0, and hiding it sets
		// -1 so the ticker stops counting.
		if (main_video_controller.getVisibility() == View.GONE) {
			main_video_controller.setVisibility(View.VISIBLE);
			controllerCount = 0;
		} else {
			main_video_controller.setVisibility(View.GONE);
			controllerCount = -1;
		}
		return false;
	}

	/**
	 * Formats milliseconds as minutes and zero-padded seconds, with no hours. 125000 becomes 2:05,
	 * 3725000 becomes 62:05, and zero or negative gives 0:00.
	 */
	private String getTimeFormInt(long time) {
		String result = "0:00";
		if (time <= 0)
			return result;

		long secondnd = time / 1000 / 60;
		long million = time / 1000 % 60;

		String str1 = String.valueOf(secondnd);
		String str2 = million >= 10 ? String.valueOf(million)
				: "0" + String.valueOf(million);
		result = str1 + ":" + str2;
		return result;
	}

	/**
	 * Converts dip to pixels with rounding: at density 2.0, 1 dip gives (int)(2.0 + 0.5) = 2 px;
	 * at 1.5 it also gives 2.
	 */
	private int dip2px(float dipValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	private final Handler handler = new Handler();
	// Ticks every second: updates the progress display and hides the controller after a few seconds
	private final Runnable runnable = new Runnable() {
		public void run() {
			// The position is refreshed only while playing and while no seek is in progress.
			if (main_video_view.isPlaying() && seekBarTouch == false) {
				curPosition = main_video_view.getCurrentPosition();
				main_video_playtime.setText(getTimeFormInt(curPosition));
				main_video_progress.setProgress((int) curPosition);
			}
			// On the tick that finds 5, the controller is hidden and the count is set to -1, after
			// which the increment leaves it at 0.
			if (controllerCount != -1) {
				if (controllerCount == 5) {
					controllerCount = -1;
					main_video_controller.setVisibility(View.GONE);
				}
				controllerCount++;
			}
			// Reposts itself every second until onDestroy removes it.
			handler.postDelayed(runnable, 1000);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// The position is saved so that onResume can seek back to it.
		if (main_video_view != null) {
			main_video_view.pause();
			playingTime = main_video_view.getCurrentPosition();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume after creation playingTime is still -1, so nothing happens here and
		// onPrepared starts playback instead.
		if (playingTime != -1 && main_video_view != null) {
			main_video_view.seekTo(playingTime);
			main_video_view.start();
		}
	}

	public void onCompletion(MediaPlayer mp) {
		// The end of playback closes the player.
		finish();

	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		// Buffering start pauses a playing video, records that it did so, and shows the spinner
		// unless the user is seeking; buffering end reverses both.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (main_video_view != null && main_video_view.isPlaying()) {
				main_video_view.pause();
				needResume = true;
			}
			if (seekBarTouch == false)
				main_pro.setVisibility(View.VISIBLE);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (needResume && main_video_view != null) {
				main_video_view.start();
				needResume = false;
			}
			if (seekBarTouch == false)
				main_pro.setVisibility(View.GONE);
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// The download rate is only printed to standard output.
			System.out.println("下载速度：   " + extra);
			break;
		}
		return false;
	}
}
