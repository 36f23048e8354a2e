package com.mp.fanpian.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

/**
 * Asks the server and reads its JSON answer. The session cookies are kept in
 * {@link PersistentCookieStore} and written to the app's cookie.txt, which the uploads send.
 */
public class JSONParser {
	private static final int TIMEOUT = 15 * 1000;
	private final Context context;

	/** The context is kept as given: a screen may make its parser before it is attached to one. */
	public JSONParser(Context context) {
		this.context = context;
	}

	/**
	 * @param method "GET" (the params go into the query) or "POST" (a form body)
	 * @return the answer's JSON object, or null when the request or its answer fails
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		client.setCookieStore(cookieStore);
		try {
			HttpUriRequest request;
			if ("POST".equals(method)) {
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				request = post;
			} else {
				if (params != null && !params.isEmpty()) {
					url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
				}
				request = new HttpGet(url);
			}
			HttpResponse response = client.execute(request);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			saveCookieFile(cookieStore.getCookies());
			return new JSONObject(body);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/* cookie.txt holds the Cookie header that the uploads send */
	private void saveCookieFile(List<Cookie> cookies) {
		StringBuilder sb = new StringBuilder();
		for (Cookie cookie : cookies) {
			sb.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
		}
		try {
			FileOutputStream fos = context.openFileOutput("cookie.txt", Context.MODE_PRIVATE);
			try {
				fos.write(sb.toString().getBytes("UTF-8"));
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
