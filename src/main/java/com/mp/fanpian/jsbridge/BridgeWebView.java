package com.mp.fanpian.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * A WebView whose page reports taps on its images to the default handler. After each page has
 * loaded, a small script is run in it: a tap on an &lt;img&gt; sends {"0":[index]}, index being the
 * image's place among the page's images (document.images, in document order), through the
 * JavaScript interface "FanpianBridge". The handler runs on the main thread; what it passes to
 * its CallBackFunction goes to the page's window.onBridgeCallback(data), if the page has one.
 */
public class BridgeWebView extends WebView {

	private static final String INTERFACE = "FanpianBridge";

	/* one click listener on the document, so images added later are counted too */
	private static final String TAP_SCRIPT = "javascript:(function(){"
			+ "if(window.__fanpianBridge)return;window.__fanpianBridge=1;"
			+ "document.addEventListener('click',function(e){"
			+ "var t=e.target;if(!t||t.tagName!='IMG')return;"
			+ "var n=Array.prototype.indexOf.call(document.images,t);"
			+ "if(n>=0)" + INTERFACE + ".send(JSON.stringify({'0':[n]}));"
			+ "},true);})();";

	private BridgeHandler defaultHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface" })
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new Bridge(), INTERFACE);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadUrl(TAP_SCRIPT);
			}
		});
	}

	/** The handler that gets the page's messages. */
	public void setDefaultHandler(BridgeHandler handler) {
		defaultHandler = handler;
	}

	/* called by the page, on a thread of the WebView's own */
	class Bridge {
		@JavascriptInterface
		public void send(final String data) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (defaultHandler == null) {
						return;
					}
					defaultHandler.handler(data, new CallBackFunction() {
						@Override
						public void onCallBack(String answer) {
							loadUrl("javascript:window.onBridgeCallback&&window.onBridgeCallback("
									+ JSONObject.quote(answer == null ? "" : answer) + ");");
						}
					});
				}
			});
		}
	}
}
