package com.mp.fanpian.utils;

import android.content.Context;
import android.widget.VideoView;

/**
 * The standard play/pause/seek controller for a VideoView, keeping what the player screen knows
 * about the clip (its names, analytics tag, thread id, intro, picture and address).
 */
public class MediaController extends android.widget.MediaController {
	public final String title;
	public final VideoView videoView;
	public final String zhuge;
	public final String tid;
	public final String name;
	public final String intro;
	public final String image;
	public final String url;

	public MediaController(Context context, String title, VideoView videoView, String zhuge,
			String tid, String name, String intro, String image, String url) {
		super(context);
		this.title = title;
		this.videoView = videoView;
		this.zhuge = zhuge;
		this.tid = tid;
		this.name = name;
		this.intro = intro;
		this.image = image;
		this.url = url;
	}
}
