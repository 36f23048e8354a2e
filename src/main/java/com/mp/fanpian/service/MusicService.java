package com.mp.fanpian.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.view.View;

import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.ToastUtil;

import java.io.IOException;

/**
 * Plays the film music MyApplication.musicUrl. Each start says with the extra "playing" what the
 * state was before the tap: true pauses, false plays (goes on with the loaded track when it is
 * musicUrl, else loads musicUrl). The callers keep MyApplication.startMusic (1 while playing);
 * when the track ends or fails it is set back to 0 and the spinning music icon is stopped.
 * stopService ends the playing.
 */
public class MusicService extends Service {

	private MediaPlayer player;
	private String playerUrl = "";
	private boolean prepared;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		if (intent.getBooleanExtra("playing", false)) {
			if (player != null && prepared && player.isPlaying()) {
				player.pause();
			}
		} else if (player != null && playerUrl.equals(MyApplication.musicUrl)) {
			// a track still being prepared starts in onPrepared
			if (prepared && !player.isPlaying()) {
				player.start();
			}
		} else if (MyApplication.musicUrl != null && !MyApplication.musicUrl.equals("")) {
			play(MyApplication.musicUrl);
		}
		return START_NOT_STICKY;
	}

	private void play(String url) {
		release();
		playerUrl = url;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				// paused while it was being prepared: stays paused
				if (MyApplication.startMusic == 1) {
					mp.start();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopped();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				ToastUtil.show(MusicService.this, "音乐播放失败");
				stopped();
				return true;
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			ToastUtil.show(this, "音乐播放失败");
			stopped();
		}
	}

	/* the track ended or can't be played */
	private void stopped() {
		MyApplication.startMusic = 0;
		if (MyApplication.musicImage != null) {
			MyApplication.musicImage.clearAnimation();
			MyApplication.musicImage.setVisibility(View.GONE);
		}
		stopSelf();
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
		playerUrl = "";
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}
}
