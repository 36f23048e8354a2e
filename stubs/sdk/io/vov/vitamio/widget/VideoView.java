/*
 * Stand-in for the vitamio player SDK's video view: Android's own android.widget.VideoView, with
 * the vitamio listener types adapted onto Android's and a seek to a long position. Positions and
 * durations (milliseconds) are Android's ints, which callers widen to long.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {

	private android.media.MediaPlayer lastPlayer;
	private MediaPlayer lastWrapper;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Seeks to a position in milliseconds. */
	public void seekTo(long msec) {
		super.seekTo((int) Math.max(0, Math.min(Integer.MAX_VALUE, msec)));
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
		if (listener == null) {
			super.setOnPreparedListener((android.media.MediaPlayer.OnPreparedListener) null);
			return;
		}
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				listener.onPrepared(wrap(mp));
			}
		});
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
		if (listener == null) {
			super.setOnCompletionListener((android.media.MediaPlayer.OnCompletionListener) null);
			return;
		}
		super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				listener.onCompletion(wrap(mp));
			}
		});
	}

	public void setOnInfoListener(final MediaPlayer.OnInfoListener listener) {
		if (listener == null) {
			super.setOnInfoListener((android.media.MediaPlayer.OnInfoListener) null);
			return;
		}
		super.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return listener.onInfo(wrap(mp), what, extra);
			}
		});
	}

	private MediaPlayer wrap(android.media.MediaPlayer mp) {
		if (lastWrapper == null || lastPlayer != mp) {
			lastPlayer = mp;
			lastWrapper = new MediaPlayer(mp);
		}
		return lastWrapper;
	}
}
