/*
 * Opens the page named by the url extra in a WebView with JavaScript and DOM storage enabled. The
 * bar shows the title extra or, if that is empty, the page's own title. Clicked http and https
 * links load in the same view. Back steps through the page history before closing the screen,
 * whether it comes from the key or from SwipeBackActivity's left-edge swipe, which calls
 * onBackPressed. The bar's back arrow closes the screen at once.
 */
package com.mp.fanpian.detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * A web page (a post's source, a cinema's ticket page) under a title bar. Extras: url, title.
 * Links open in the same view; back goes back through the page's history first.
 */
public class ShowMovie extends SwipeBackActivity {

	private ImageView showmovie_back;
	private TextView showmovie_title;
	private WebView showmovie_webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.showmovie);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		showmovie_back = (ImageView) findViewById(R.id.showmovie_back);
		showmovie_title = (TextView) findViewById(R.id.showmovie_title);
		showmovie_webview = (WebView) findViewById(R.id.showmovie_webview);

		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		// A missing title leaves the bar empty, which lets onReceivedTitle fill it later.
		showmovie_title.setText(title == null ? "" : title);
		showmovie_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});

		WebSettings settings = showmovie_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// A wide viewport with overview mode lays the page out at its own width and zooms out to
		// fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		showmovie_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// the caller's title stays; a page title fills an empty bar only
				if (showmovie_title.getText().length() == 0 && pageTitle != null) {
					showmovie_title.setText(pageTitle);
				}
			}
		});
		showmovie_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// http(s) links stay in this view; other schemes (tel:, app links) are left alone
				if (link.startsWith("http://") || link.startsWith("https://")) {
					view.loadUrl(link);
				}
				return true;
			}
		});

		// A blank or missing url closes the screen with a toast; the return keeps loadUrl from
		// running.
		if (url == null || url.trim().equals("")) {
			ToastUtil.show(this, "链接地址出错");
			finish();
			return;
		}
		url = url.trim();
		// For example, "/m/1.html" and "m/1.html" both become SERVER_IP + "m/1.html"; http and
		// https addresses load as given.
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			// a path on the app's own server
			url = CommonUtil.SERVER_IP + (url.startsWith("/") ? url.substring(1) : url);
		}
		showmovie_webview.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (showmovie_webview != null && showmovie_webview.canGoBack()) {
			showmovie_webview.goBack();
			return;
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showmovie_webview.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing the WebView with the screen stops its page work while the screen is hidden.
		showmovie_webview.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy() so its resources are freed along with
		// the screen.
		if (showmovie_webview != null) {
			showmovie_webview.destroy();
		}
		super.onDestroy();
	}
}
