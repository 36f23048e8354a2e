/*
 * Stand-in for the vitamio player SDK's media player: the player handed to the listeners of the
 * stand-in VideoView, wrapping Android's own android.media.MediaPlayer. Info codes are Android's:
 * buffering start/end, and the download rate (kbit/s in extra) is Android's network bandwidth
 * report (703).
 */
package io.vov.vitamio;

public class MediaPlayer {

	public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
	public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;
	/** Android's network bandwidth report, sent while a network stream buffers. */
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 703;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	private final android.media.MediaPlayer player;

	/** Wraps the Android player that a VideoView plays on. */
	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}
}
