package com.mp.fanpian.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner that the screens show while they load.
 */
public class EasyProgress extends ProgressBar {
	public EasyProgress(Context context) {
		super(context);
		setIndeterminate(true);
	}

	public EasyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
