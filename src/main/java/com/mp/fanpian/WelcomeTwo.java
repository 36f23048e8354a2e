/*
 * Welcome screen that closes itself when a swipe on its root layout ends at or above the point
 * where the swipe was first seen moving.
 */
package com.mp.fanpian;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.mp.fanpian.utils.CommonUtil;

public class WelcomeTwo extends Activity{
	
	private RelativeLayout welcome_two;
	private boolean flag = true;
	private int y0 = 0,y1 = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.welcome_two);
		welcome_two = (RelativeLayout)findViewById(R.id.welcome_two);
		welcome_two.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				// flag means y0 has not been taken yet: the first ACTION_MOVE of a gesture records
				// y0, and ACTION_UP re-arms flag and compares. With y0 800 and y1 300, 800 >= 300
				// holds and the screen finishes; the listener returns false in every case.
				switch (ev.getAction()) {
	        	case MotionEvent.ACTION_MOVE:
	        		if(flag){
	        			flag = false;
	        			y0 = (int) ev.getY();
	        		}
	                break;
	        	case MotionEvent.ACTION_UP:
	        		flag = true;
					y1 = (int) ev.getY();
					if(y0 >= y1){
						finish();
					}
	                break;
	            default:
	                break;
	        	}
				return false;
			}
		});
	}
	
}
