/*
 * Settings screen for the app: shows cache size, version badge, day/night switch, selected city
 * and the account header, and turns taps on each row into analytics events plus an action.
 * onCreate applies the night setting, inflates the layout and calls initAttr, which loads the
 * stored user and city, binds every view and attaches the listeners; if the network is up it also
 * starts GetVersion. Network and file work runs in AsyncTask subclasses whose onPostExecute writes
 * back into the shared fields (sVersion, formhash) and views on the UI thread. onResume and
 * invisibleOnScreen reread the "selectcity" and "userinfo" preferences, so logins, logouts and
 * city changes made on other screens show up here.
 */
package com.mp.fanpian.set;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.see.SelectCity;
import com.mp.fanpian.service.UpdateService;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.userinfo.NightActivity;
import com.mp.fanpian.userinfo.UploadPhotoActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.FileControl;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SetFunctionActivity extends SwipeBackActivity {
	private SharePopup sharePop;
	/**
	 * Built during field initialisation, before onCreate; here it is only used for network checks
	 * and avatar URLs.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);
	private ImageLoader imageLoader;
	/**
	 * The city currently shown; onResume compares it with the saved city to decide whether the
	 * label needs redrawing.
	 */
	private String currCity = "";// 切换城市
	private FileControl fileControl = new FileControl();
	// 我的相关
	private LinearLayout set_cache, set_banben;
	private RelativeLayout set_feedback, set_aboutus,set_qq;
	private ImageView set_function_back;
	private TextView cache;
	private String fileCacheSize = "";// 缓存文件夹的大小
	private ProgressDialog hostpDialog;// 缓存清除
	private JSONParser jp;
	private ImageView version_new;// 版本更新提示
	private MyApplication myApplication;
	private RelativeLayout set_my_loginout, set_share, set_city,
			set_day_night_layout;// 邀请好友
	/**
	 * formhash stays empty until GetFormhash stores the server value; the avatar click treats
	 * empty as "not fetched yet".
	 */
	private String formhash = "", uid = "", username = "";// 头像上传
	private ImageView set_photo, set_day_night_image_top,
			set_day_night_image_top2, set_day_night_image_bg;// 用户头像头像
	private LinearLayout set_my_layout;
	private TextView set_city_text, set_name;
	private RelativeLayout set_function_weixin;
	/**
	 * Server version code, 0 until a version task parses a numeric reply; while it is 0,
	 * checkVersion reports the app as current for any non-negative local version.
	 */
	private int sVersion = 0;
	private View set_my_loginout_view ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, so whatever it applies to this activity is in place before
		// the layout is inflated.
		CommonUtil.getNight(this);
		setContentView(R.layout.set_function);
		this.overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		jp = new JSONParser(this);
		myApplication = (MyApplication) getApplication();
		initAttr();
		// Without a network no request is made, sVersion stays 0 and the update badge keeps the
		// visibility given in the layout.
		if (commonUtil.isNetworkAvailable()) {
			new GetVersion().execute();
		}
	}

	private void initAttr() {
		// Must be assigned before initUserData runs below, because the logged-in branch loads the
		// avatar through it.
		imageLoader = ImageLoader.getInstance();
		// 读取用户相关信息
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// An empty uid means nobody is logged in; initUserData branches on exactly this.
		uid = sp.getString("uid", "");
		username = sp.getString("username", "");
		cache = (TextView) findViewById(R.id.cache);
		// Measures the external cache directory when storage is mounted, otherwise the internal
		// one; CancleClear makes the same choice when deleting.
		fileCacheSize = fileControl.getAutoFileOrFilesSize((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? getExternalCacheDir() : getCacheDir()).getPath());
		cache.setText(fileCacheSize);
		version_new = (ImageView) findViewById(R.id.version_new);
		set_cache = (LinearLayout) findViewById(R.id.set_cache);
		set_banben = (LinearLayout) findViewById(R.id.set_banben);
		set_feedback = (RelativeLayout) findViewById(R.id.set_feedback);
		set_aboutus = (RelativeLayout) findViewById(R.id.set_aboutus);
		set_function_back = (ImageView) findViewById(R.id.set_function_back);
		set_my_loginout = (RelativeLayout) findViewById(R.id.set_my_loginout);
		set_share = (RelativeLayout) findViewById(R.id.set_share);
		set_city = (RelativeLayout) findViewById(R.id.set_city);
		set_city_text = (TextView) findViewById(R.id.set_city_text);
		set_my_layout = (LinearLayout) findViewById(R.id.set_my_layout);
		set_photo = (ImageView) findViewById(R.id.set_photo);
		set_qq= (RelativeLayout) findViewById(R.id.set_qq);
		set_name = (TextView) findViewById(R.id.set_name);
		set_function_weixin = (RelativeLayout) findViewById(R.id.set_function_weixin);
		set_day_night_layout = (RelativeLayout) findViewById(R.id.set_day_night_layout);
		set_day_night_image_bg = (ImageView) findViewById(R.id.set_day_night_image_bg);
		set_day_night_image_top = (ImageView) findViewById(R.id.set_day_night_image_top);
		set_day_night_image_top2 = (ImageView) findViewById(R.id.set_day_night_image_top2);
		set_my_loginout_view=findViewById(R.id.set_my_loginout_view);
		// 白天，夜晚相关
		SharedPreferences spday = getSharedPreferences("night", Context.MODE_PRIVATE);
		// The layout's tag records the current mode ("1" night, "0" day) so the click handler can
		// read it without going back to the preferences.
		if (spday.getBoolean("night", false)) {
			set_day_night_layout.setTag("1");
			set_day_night_image_top.setVisibility(View.GONE);
			set_day_night_image_top2.setVisibility(View.VISIBLE);
			set_day_night_image_bg.setBackgroundResource(R.drawable.bg_green_radiu5);

		} else {
			set_day_night_layout.setTag("0");
			set_day_night_image_top.setVisibility(View.VISIBLE);
			set_day_night_image_top2.setVisibility(View.GONE);
			set_day_night_image_bg.setBackgroundResource(R.drawable.bg_gray2_radiu5);
		}
		// 白天，夜晚点击切换
		set_day_night_layout.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Both branches do the same steps with opposite values: store the new flag and
				// nightchange=true with a synchronous commit, open NightActivity, then recreate.
				// The commit must finish first so the recreated activities read the new value.
				if (set_day_night_layout.getTag().toString().equals("0")) {
					set_day_night_layout.setTag("1");
					// 记录新的状态
					SharedPreferences sp = getSharedPreferences("night", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("night", true);
					edit.putBoolean("nightchange", true);
					edit.commit();
					Intent intent = new Intent(SetFunctionActivity.this,NightActivity.class);
					startActivity(intent);
					// The main screen is kept in a static field; recreating it lets it pick up the
					// new theme, and the null check covers the case where it has not been created.
					if (MyApplication.indexActivity != null) {
						MyApplication.indexActivity.recreate();
					}
					// Recreating reruns onCreate, which reapplies the theme and rebuilds the tag
					// and images from the saved flag.
					SetFunctionActivity.this.recreate();
				} else {
					set_day_night_layout.setTag("0");
					// 记录新的状态
					SharedPreferences sp = getSharedPreferences("night", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("night", false);
					edit.putBoolean("nightchange", true);
					edit.commit();
					Intent intent = new Intent(SetFunctionActivity.this,NightActivity.class);
					startActivity(intent);
					if (MyApplication.indexActivity != null) {
						MyApplication.indexActivity.recreate();
					}
					SetFunctionActivity.this.recreate();
				}
			}
		});
		// 微信
		set_function_weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetFunctionActivity.this,AddWeiXin.class));
			}
		});
		// Runs after uid, username and imageLoader are set, since it reads all three.
		initUserData();
		// 获取当前城市
		SharedPreferences city_sp = getSharedPreferences("selectcity", Context.MODE_PRIVATE);
		// A city chosen in SelectCity wins; with none saved, the city held in MyApplication is
		// shown.
		if (city_sp.getString("city", "").equals("")) {
			currCity = MyApplication.cityname;
		} else {
			currCity = city_sp.getString("city", "");
		}
		set_city_text.setText("城市 （" + currCity + "）");
		// 切换城市
		set_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(SetFunctionActivity.this,"V3.1_点击城市cell",new JSONObject());
				startActivity(new Intent(SetFunctionActivity.this,SelectCity.class));
			}
		});
		// 返回
		set_function_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(SetFunctionActivity.this,"V3.1_点击退出设置页按钮");
				SetFunctionActivity.this.finish();
				SetFunctionActivity.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		// 清理
		set_cache.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(SetFunctionActivity.this,"V3.1_点击清理缓存cell",new JSONObject());
				new CancleClear().execute();
			}
		});
		// 版本
		set_banben.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(SetFunctionActivity.this,"设置页版本更新项cell",new JSONObject());
				// No new request is made here; checkVersion compares against whatever GetVersion
				// stored earlier. Without a network the tap does nothing beyond the event.
				if (commonUtil.isNetworkAvailable()) {
					checkVersion();
				}
			}
		});
		// 关于我们
		set_aboutus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(SetFunctionActivity.this,"V3.1_点击关于我们cell",new JSONObject());
				Intent intent = new Intent(SetFunctionActivity.this,AboutUsActivity.class);
				startActivity(intent);
			}
		});
		// 意见反馈
		set_feedback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(SetFunctionActivity.this,"V3.1_点击意见反馈cell",new JSONObject());
				Intent intent = new Intent(SetFunctionActivity.this,FeedBackActivity.class);
				startActivity(intent);
			}
		});
		// 退出登录
		set_my_loginout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(SetFunctionActivity.this,"V3.1_点击退出登录cell",new JSONObject());
				showLoginOutDialog();
			}
		});
		// 邀请
		set_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().onEvent(SetFunctionActivity.this,"V3.1_点击邀请好友项cell",new JSONObject());
				// The popup is kept in sharePop because onActivityResult reads its controller to
				// complete single sign-on for the share target.
				sharePop = new SharePopup(SetFunctionActivity.this, "翻片,换个姿势找电影",
						"一个动作让发现电影变得更有趣，改变找电影的方式。下载地址： http://download.example/app/",
						CommonUtil.SHARE_IMAGE, "http://download.example/app/");
			}
		});
		//添加QQ
		set_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetFunctionActivity.this,AddQQ.class));
			}
		});
	}

	private void initUserData() {
		// Logged out: the logout row and its divider are hidden, a placeholder avatar is shown and
		// tapping the header opens the login screen.
		if (uid.equals("")) {
			// 没登陆的状态
			set_my_loginout.setVisibility(View.GONE);
			set_my_loginout_view.setVisibility(View.GONE);
			set_name.setText("登录/注册");
			set_photo.setImageResource(R.drawable.noavatar_small);
			set_my_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ZhugeSDK.getInstance().onEvent(SetFunctionActivity.this,"V3.1_点击用户头像按钮");
					startActivity(new Intent(SetFunctionActivity.this,Login.class));
				}
			});
		} else {
			// 已经登陆的状态
			set_my_loginout.setVisibility(View.VISIBLE);
			set_my_loginout_view.setVisibility(View.VISIBLE);
			set_name.setText(username);
			// The placeholder is set first so it stays visible until the loader replaces it with
			// the user's "middle" size avatar.
			set_photo.setImageResource(R.drawable.noavatar_small);
			imageLoader.loadImage(commonUtil.getImageUrl(uid, "middle"),
					set_photo, true);
			set_my_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the first tap only GetFormhash is started, and that task opens the upload
					// screen itself on success; later taps reuse the stored formhash and open it
					// directly.
					if (formhash.equals("")) {
						if (commonUtil.isNetworkAvailable()) {
							new GetFormhash().execute();
						}
					} else {
						ZhugeSDK.getInstance().onEvent(SetFunctionActivity.this,"V3.1_点击用户头像按钮");
						Intent intent = new Intent(SetFunctionActivity.this,UploadPhotoActivity.class);
						intent.putExtra("formhash", formhash);
						intent.putExtra("uid", uid);
						startActivity(intent);
					}
				}
			});
		}
	}

	/* 系统返回处理 */
	@SuppressLint("NewApi")
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.left_to_center,R.anim.center_to_right);
		ZhugeSDK.getInstance().onEvent(this, "V3.1_点击系统退出设置页按钮");
	}

	public void showLoginOutDialog() {
		// The dialog uses a custom layout; its child views are looked up after show() and wired to
		// cancel or confirm.
		final View inputDialog = LayoutInflater.from(this).inflate(R.layout.exit, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setView(inputDialog, 0, 0, 0, 0);
		dialog.show();
		TextView exit_title = (TextView) inputDialog.findViewById(R.id.exit_title);
		TextView exit_message = (TextView) inputDialog.findViewById(R.id.exit_message);
		TextView my_list_detail_detele_cancel = (TextView) inputDialog.findViewById(R.id.my_list_detail_detele_cancel);
		TextView my_list_detail_detele_ok = (TextView) inputDialog.findViewById(R.id.my_list_detail_detele_ok);
		exit_title.setText("翻片");
		exit_message.setText("确定要退出登录？");
		my_list_detail_detele_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 智能统计
				JSONObject eventObject = new JSONObject();
				// Re-identifies the analytics user with blank fields so that later events are no
				// longer attributed to the account being logged out.
				try {
					eventObject.put("用户名", "");
					eventObject.put("uid","");  
					eventObject.put("手机号","");  
					eventObject.put("头像","");  
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().identify(getApplicationContext(),"", eventObject);
				// 清除登录信息
				SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Clears every key in "userinfo", including uid, so any screen that rereads it
				// afterwards sees a logged-out user.
				editor.clear();
				editor.commit();
				// 清空cookie
				setCookie("");
				SharedPreferences prefs = getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsWriter = prefs.edit();
				prefsWriter.clear();
				prefsWriter.commit();
				// Static flag left for other screens to read.
				MyApplication.LoginOutFlag = true;
				Toast.makeText(SetFunctionActivity.this, "退出成功！",Toast.LENGTH_SHORT).show();
				set_my_loginout.setVisibility(View.GONE);
				set_my_loginout_view.setVisibility(View.GONE);
				// The fields are reset before initUserData so it takes the logged-out branch, even
				// though the activity finishes right after.
				uid = "";
				username = "";
				initUserData();
				dialog.dismiss();
				SetFunctionActivity.this.finish();
				SetFunctionActivity.this.overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
	}

	// 清空 Cookie
	private void setCookie(String cookie) {
		// openFileOutput in private mode truncates the file, so passing "" leaves cookie.txt
		// empty; I/O errors are printed and otherwise ignored.
		try {
			// 打开cookie文件
			FileOutputStream fos = openFileOutput("cookie.txt",
					Context.MODE_PRIVATE);
			// 把字符串内容转成字节数组
			byte[] buf = cookie.getBytes();
			// 把内容写入文件
			fos.write(buf);
			fos.flush();
			// 关闭流
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* 设置文本到剪切板 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Leading and trailing whitespace is trimmed before copying; this uses the older text
		// ClipboardManager, hence the deprecation suppression.
		cmb.setText(content.trim());
		Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
	}

	/* 检查服务器版本 */
	public void checkVersion() {
		// Plain integer compare: with localVersion 30 and sVersion 31 the upgrade dialog appears;
		// with 31 and 31 only the toast does.
		if (MyApplication.localVersion < sVersion) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("软件升级")
					.setMessage("发现新版本,建议(在连接wifi的情况下)立即更新使用.")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// 开启更新服务UpdateService
									// 这里为了把update更好模块化，可以传一些updateService依赖的值
									// 如布局ID，资源ID，动态获取的标题,这里以app_name为例
									Intent updateIntent = new Intent(SetFunctionActivity.this,UpdateService.class);
									updateIntent.putExtra("app_name",
											getResources().getString(R.string.app_name));
									updateIntent.setAction("com.mp.service.UpdateService");
									startService(updateIntent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			alert.create().show();
		} else {
			Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shows a progress dialog, deletes the image folder and the cache directory on a worker
	 * thread, then dismisses the dialog and refreshes the size label.
	 */
	class CancleClear extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			hostpDialog = new ProgressDialog(SetFunctionActivity.this);
			hostpDialog.setMessage("正在清理，请稍等...");
			hostpDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String folderPath = "";
			// Image cache folder fanpian/ImgCach under the external storage root, deleted whatever
			// the storage state is.
			folderPath = Environment.getExternalStorageDirectory().getPath()+ "/fanpian" + "/ImgCach";
			fileControl.deleteAllFiles(folderPath);
			// 清除缓存目录
			String cachePath;
			// The same mounted check as in initAttr decides which cache directory is emptied.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				cachePath = getExternalCacheDir().getPath();
			} else {
				cachePath = getCacheDir().getPath();
			}
			fileControl.deleteAllFiles(cachePath);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hostpDialog.dismiss();
			Toast.makeText(SetFunctionActivity.this,"清除成功！", 2000).show();
			String folderPath = "";
			folderPath = Environment.getExternalStorageDirectory().getPath()
					+ "/fanpian" + "/ImgCach";
			// The size shown afterwards is measured on the image folder path.
			String size = fileControl.getAutoFileOrFilesSize(folderPath);
			cache.setText(size);
		}
	}

	// 获取版本
	class Version extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			// Reads the plain-text body of SERVER_VERSION; lines are joined without separators,
			// and on an I/O error the method returns "".
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(CommonUtil.SERVER_VERSION);
			HttpEntity httpEntity = null;
			InputStream is = null;
			BufferedReader reader;
			String line = null;
			StringBuilder sb;
			String str = "";
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
				reader = new BufferedReader(new InputStreamReader(is, "utf-8"),8);
				sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				is.close();
				str = sb.toString();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only an all-digit body is accepted: "31" becomes 31, while "" or "3.1" leaves
			// sVersion and the badge untouched.
			boolean rn = result.matches("[0-9]+");
			if (rn) {
				sVersion = Integer.parseInt(result);
				if (MyApplication.localVersion < sVersion) {
					version_new.setVisibility(View.VISIBLE);
				} else {
					version_new.setVisibility(View.GONE);
				}
			}
		}
	}

	class Version22 extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			// Reads the whole response of a fixed page into one string and prints it to standard
			// output; the task returns null.
			String url3 = "http://www.baidu.com/";
			HttpGet mHttpGet = new HttpGet(url3);
			HttpClient mHttpClient = new DefaultHttpClient();
			try {
				HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
				HttpEntity mHttpEntity = mHttpResponse.getEntity();
				InputStream mInputStream = mHttpEntity.getContent();
				BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(mInputStream));
				String line = "";
				String result = "";
				while ((line = mBufferedReader.readLine()) != null) {
					result += line;
				}
				System.out.println(result);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	// 获取版本
	class GetVersion extends AsyncTask<String, String, String> {
		/**
		 * Set to false when JSONParser returns null, which onPostExecute treats as a network
		 * failure.
		 */
		boolean Net = true;

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP + "api/appversion/android.php?androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			String newversion = "";
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					// If "data" or "version" is missing, the exception is caught and newversion
					// stays "", which onPostExecute then ignores.
					newversion = data.getString("version");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return newversion;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (Net) {
				// Same digit check as in Version: a numeric version updates sVersion and shows the
				// badge only when the server is newer.
				boolean rn = result.matches("[0-9]+");
				if (rn) {
					sVersion = Integer.parseInt(result);
					if (MyApplication.localVersion < sVersion) {
						version_new.setVisibility(View.VISIBLE);
					} else {
						version_new.setVisibility(View.GONE);
					}
				}
			} else {
				// A failed request goes to CommonUtil.setNetworkMethod instead of changing the
				// badge.
				CommonUtil.setNetworkMethod(SetFunctionActivity.this);
			}
		}
	}

	// 获取formhash
	class GetFormhash extends AsyncTask<String, String, String> {
		boolean Net = true;
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP+ "forum.php?mod=collection&action=edit&op=create&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {
					JSONObject data = json.getJSONObject("data");
					// formhash is written on the worker thread and read in onPostExecute and by
					// later avatar clicks on the UI thread.
					formhash = data.getString("formhash");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// If the request succeeded but no formhash came back, nothing happens and the user
			// must tap the avatar again to retry.
			if (Net && !formhash.equals("")) {
				upstate = true;
				Intent intent = new Intent(SetFunctionActivity.this,UploadPhotoActivity.class);
				intent.putExtra("formhash", formhash);
				intent.putExtra("uid", uid);
				startActivity(intent);
			} else if (!Net) {
				CommonUtil.setNetworkMethod(SetFunctionActivity.this);
			}
		}
	}

	// 切换城市跳转时候用
	public void invisibleOnScreen() {
		// Repeats onResume's refresh: a changed, non-empty saved city updates the label, and a
		// changed uid rebuilds the header.
		SharedPreferences sp = getSharedPreferences("selectcity", Context.MODE_PRIVATE);
		// An empty saved city never overwrites the label, so clearing the city preference keeps
		// the last shown name.
		if (!sp.getString("city", "").equals(currCity)) {
			if (!sp.getString("city", "").equals("")) {
				currCity = sp.getString("city", "");
				set_city_text.setText("城市 （" + currCity + "）");
			}
		}
		SharedPreferences usersp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Comparing uids catches both a login and a logout made on another screen; username is
		// reloaded with it before the header is redrawn.
		if (!uid.equals(usersp.getString("uid", ""))) {
			uid = usersp.getString("uid", "");
			username = usersp.getString("username", "");
			initUserData();
		}
	}

	private boolean upstate = false;

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The analytics SDK is initialised on every resume, before any click can send an event.
		ZhugeSDK.getInstance().init(getApplicationContext());
		// 获取当前城市
		SharedPreferences city_sp = getSharedPreferences("selectcity", Context.MODE_PRIVATE);
		// Picks up a city chosen in SelectCity when returning from it.
		if (!city_sp.getString("city", "").equals(currCity)) {
			if (!city_sp.getString("city", "").equals("")) {
				currCity = city_sp.getString("city", "");
				set_city_text.setText("城市 （" + currCity + "）");
			}
		}
		SharedPreferences usersp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Returning from Login with a stored uid switches the header to the logged-in layout here.
		if (!uid.equals(usersp.getString("uid", ""))) {
			uid = usersp.getString("uid", "");
			username = usersp.getString("username", "");
			initUserData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = sharePop.mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the analytics library can measure time spent on
		// this screen.
		MobclickAgent.onPause(this);
	}

}
