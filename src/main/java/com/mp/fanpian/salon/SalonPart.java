/*
 * Screen where the signed-in user posts text, a picture or both to a channel. On creation,
 * GetHidden fetches the form fields (formhash, posttime, fid, channelid, channelname), which the
 * later requests reuse; if it has not finished or has failed, they are still empty strings.
 * Pictures are chosen in AlbumActivity and passed back through the shared list
 * MyApplication.mSelectedImage. onResume reads that list and caches a downscaled bitmap under
 * "bm". On submit, volidate runs and then DoSubmit. DoSubmit uploads each picture in two requests
 * (raw JPEG bytes, then a registration that returns an aid) and posts the thread with that aid; a
 * success code of "1" finishes the screen with result 656.
 */
package com.mp.fanpian.salon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.uploadimage.AlbumActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.PictureUtils;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SalonPart extends SwipeBackActivity {

	/**
	 * Built from this activity; used for the network checks and for the avatar image URL.
	 */
	private CommonUtil commonUtil = new CommonUtil(this);
	private ImageView salon_part_back, salon_part_photo,
			salon_part_camera_image, salon_part_camera_image2,
			salon_part_camera_delete;
	private TextView salon_part_submit, salon_part_name;
	private EditText salon_part_edit;
	// FormData
	private String formhash = "", posttime = "", fid = "", special = "",
			channelid = "", channelname = "";
	/**
	 * Created in onCreate, so it is null before then. Every JSON request here goes through it,
	 * including both background tasks.
	 */
	private JSONParser jp;
	/**
	 * Local file that uploadFiles streams as its request body.
	 */
	private String uploadFile = Environment.getDataDirectory()
			+ "/data/com.mp.fanpian/temp.jpg";
	private String actionUrl = CommonUtil.SERVER_IP
			+ "misc.php?mod=uploadandroid";
	private final int NONE = 0;
	private final int PHOTOHRAPH = 1;
	private final int PHOTOZOOM = 2;
	private final int PHOTORESOULT = 3;
	private final String IMAGE_UNSPECIFIED = "image/*";
	// 附件
	private ImageView salon_part_upload_image;
	/**
	 * Trimmed text body returned by the raw upload request. It is forwarded unchanged as the
	 * "attachment" field when the upload is registered.
	 */
	private String attachment = "";
	private String attachnew = "";
	private String uid = "";
	/**
	 * Attachment id taken from the registration reply and sent as attachnew_android. 0 means no
	 * registered picture.
	 */
	private int aid = 0;
	private RelativeLayout salon_part_upload_layout;
	private Bitmap bmp = null;
	private String bstr = "";
	private ImageLoader imageLoader;

	/**
	 * jp must exist before GetHidden runs. The shared selection list is replaced with a fresh
	 * empty one here, so a selection left by an earlier screen is not posted and the listeners set
	 * in initAttr find a non-null list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.salon_part);
		overridePendingTransition(R.anim.right_to_center,
				R.anim.center_to_left);
		jp = new JSONParser(this);
		imageLoader = ImageLoader.getInstance();
		MyApplication.mSelectedImage = new ArrayList<>();
		initAttr();
		// Without a network the form fields stay empty and no retry is made on this screen.
		if (commonUtil.isNetworkAvailable()) {
			new GetHidden().execute();
		}

	}

	private void initAttr() {

		// May be null when the extra is absent. It is overwritten by the server's value once
		// GetHidden succeeds.
		channelid = getIntent().getStringExtra("channelid");
		// Empty string when no user is stored. It feeds both the avatar URL and the upload
		// registration URL.
		uid = getSharedPreferences("userinfo", MODE_PRIVATE).getString("uid", "");
		salon_part_back = (ImageView) findViewById(R.id.salon_part_back);
		salon_part_photo = (ImageView) findViewById(R.id.salon_part_photo);
		salon_part_camera_image = (ImageView) findViewById(R.id.salon_part_camera_image);
		salon_part_camera_image2 = (ImageView) findViewById(R.id.salon_part_camera_image2);
		salon_part_camera_delete = (ImageView) findViewById(R.id.salon_part_camera_delete);
		salon_part_submit = (TextView) findViewById(R.id.salon_part_submit);
		salon_part_edit = (EditText) findViewById(R.id.salon_part_edit);
		salon_part_name = (TextView) findViewById(R.id.salon_part_name);

		// The channel-name link is shown only when the launcher supplied a title. Tapping it opens
		// SalonDetail for the same channelid.
		if (getIntent().getStringExtra("title")!=null) {
			salon_part_name.setVisibility(View.VISIBLE);
			salon_part_name.setText(getIntent().getStringExtra("title"));
		}else{
			salon_part_name.setVisibility(View.GONE);
		}
		
		salon_part_name.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SalonPart.this,SalonDetail.class);
				intent.putExtra("ctid", channelid);
				startActivity(intent);
			}
		});
		// Removing the picture puts the add button back and empties the shared list, so volidate
		// and DoSubmit then treat the post as text only.
		salon_part_camera_delete
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {

						salon_part_camera_image.setVisibility(View.VISIBLE);
						salon_part_camera_image2.setVisibility(View.GONE);
						salon_part_camera_delete.setVisibility(View.GONE);
						MyApplication.mSelectedImage.clear();
					}
				});
		// The placeholder avatar shows until the loader replaces it with the user's "middle"
		// image.
		salon_part_photo.setImageResource(R.drawable.noavatar_small);
		ImageLoader.getInstance().loadImage(
				commonUtil.getImageUrl(uid, "middle"), salon_part_photo, true);

		salon_part_back.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyApplication.mSelectedImage.clear();
				ZhugeSDK.getInstance().onEvent(SalonPart.this,"V3.1_参与沙龙页点击退出按钮");
				finish();
				overridePendingTransition(R.anim.left_to_center,
						R.anim.center_to_right);
			}
		});

		// Both picture views open AlbumActivity with startActivity rather than for a result. The
		// choice comes back only through MyApplication.mSelectedImage, which onResume reads.
		salon_part_camera_image
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {

						startActivity(new Intent(SalonPart.this,
								AlbumActivity.class));

					}
				});

		salon_part_camera_image2
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {

						startActivity(new Intent(SalonPart.this,
								AlbumActivity.class));
					}
				});

		salon_part_submit
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// With no network the tap does nothing and shows no message.
						if (commonUtil.isNetworkAvailable()) {
							if (volidate()) {
								ZhugeSDK.getInstance().onEvent(SalonPart.this,"V3.1_参与沙龙页点击发布按钮");
								new DoSubmit().execute();
							}
						}
					}
				});

	}

	/**
	 * super.onBackPressed finishes the activity first; the selection is then cleared so the next
	 * screen starts empty, and the exit animation is set after finishing.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MyApplication.mSelectedImage.clear();
		ZhugeSDK.getInstance().onEvent(SalonPart.this,"V3.1_参与沙龙页点击系统退出按钮");
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	/**
	 * Rejects only when there is no picture and the text is blank after trimming. Either a picture
	 * or any non-blank text is enough to pass.
	 */
	private boolean volidate() {
		if (MyApplication.mSelectedImage.size() == 0
				&& salon_part_edit.getText().toString().trim().equals("")) {
			Toast.makeText(SalonPart.this, "请添加图片或文字的其中一项",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	
	/**
	 * First stage: the bitmap is sent as the whole POST body as raw JPEG bytes, with formhash in
	 * the query and the stored cookie. Second stage: a form request registers the upload and
	 * yields aid. image must be a Bitmap, normally the "bm" entry set in onResume. A null or other
	 * value throws, the exception is caught below, and the method returns with aid unchanged.
	 */
	private void DoUploadPicture(String fileName, String fileWidth,
			String fileSize, Object image) {
		try {
			String BOUNDARY = "*****";
			URL url = new URL(CommonUtil.SERVER_IP
					+ "misc.php?mod=uploadandroid&formhash=" + formhash);
			final HttpURLConnection con = (HttpURLConnection) url
					.openConnection();

			/* allow Inputs & Outputs */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);

			/* Set the Method Type */
			con.setRequestMethod("POST");

			/* Set the Header fields */
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("enctype",
					"multipart/form-data;boundary=" + BOUNDARY);
			// Session cookie read from cookie.txt. It is an empty string if the file cannot be
			// read.
			con.setRequestProperty("Cookie", getCookie2());

			Bitmap bm = (Bitmap) image;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 30 of 100 trades image detail for a smaller upload.
			bm.compress(Bitmap.CompressFormat.JPEG, 30, baos);
			byte[] bt = baos.toByteArray();
			try {
				OutputStream os = con.getOutputStream();
				try {
					os.write(bt);
				} finally {
					os.close();
				}

				InputStream is = con.getInputStream();
				StringBuffer b = new StringBuffer();
				try {
					// Each byte is cast straight to a char, so only single-byte reply text comes
					// through intact.
					for (;;) {
						int ch = is.read();
						if (ch == -1)
							break;
						b.append((char) ch);
					}
				} finally {
					is.close();
				}
				attachment = b.toString().trim();
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			return;
		}

		// 合成bbs地址
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("filename", fileName));
		params.add(new BasicNameValuePair("width", fileWidth));
		params.add(new BasicNameValuePair("filesize", fileSize));
		params.add(new BasicNameValuePair("attachment", attachment));
		String insertUrl = CommonUtil.SERVER_IP
				+ "misc.php?mod=swfupload&operation=upload&type=image&inajax=yes&infloat=yes&simple=2&androidflag=1&uid="
				+ uid + "&fid=" + fid;
		JSONObject json = jp.makeHttpRequest(insertUrl, "POST", params);
		// A missing reply also leaves aid as it was.
		if (json == null) {
			return;
		}
		try {
			// If the reply has no integer "aid", aid keeps its earlier value.
			aid = json.getInt("aid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same two-stage upload as DoUploadPicture, but the body is streamed in 1024-byte chunks from
	 * uploadFile. The filename gets ".jpg" appended, and the registration URL uses fid 49 instead
	 * of the fetched fid.
	 */
	private void uploadFiles(String fileName, String fileWidth) {
		String fileSize = "";
		String BOUNDARY = "*****";
		HttpURLConnection con = null;
		try {
			URL url = new URL(CommonUtil.SERVER_IP
					+ "misc.php?mod=uploadandroid&formhash=" + formhash);
			con = (HttpURLConnection) url
					.openConnection();
			/* allow Inputs & Outputs */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			/* Set the Method Type */
			con.setRequestMethod("POST");
			/* Set the Header fields */
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("enctype",
					"multipart/form-data;boundary=" + BOUNDARY);
			con.setRequestProperty("Cookie", getCookie2());
			final DataOutputStream ds = new DataOutputStream(
					con.getOutputStream());
			FileInputStream fStream = new FileInputStream(uploadFile);
			try {
			// The size is taken from available() before any bytes are read, so it is the byte
			// count the stream reports as readable at that moment.
			fileSize = fStream.available() + "";
			int bufferSize = 1024;// buffer 为一个list ,设置 buffer 是用来批量读写 byte 的,而不是每次读写一个
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			// 读取文件并传给httpconnection代表的地址
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			} finally {
				fStream.close();
			}
			ds.flush();
			InputStream is = con.getInputStream();
			StringBuffer b = new StringBuffer();
			for (;;) {
				int ch = is.read();
				if (ch == -1)
					break;
				b.append((char) ch);
			}
			ds.close();
			attachment = b.toString().trim();
		} catch (Exception e) {
			if (con != null) {
				con.disconnect();
			}
			return;
		}

		// 合成bbs地址
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("filename", fileName + ".jpg"));
		params.add(new BasicNameValuePair("width", fileWidth));
		params.add(new BasicNameValuePair("filesize", fileSize));
		params.add(new BasicNameValuePair("attachment", attachment));
		String insertUrl = CommonUtil.SERVER_IP
				+ "misc.php?mod=swfupload&operation=upload&type=image&inajax=yes&infloat=yes&simple=2&androidflag=1&uid="
				+ uid + "&fid=49";
		JSONObject json = jp.makeHttpRequest(insertUrl, "POST", params);
		try {
			aid = json.getInt("aid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads cookie.txt from the app's private file storage. A missing or unreadable file yields an
	 * empty string.
	 */
	private String getCookie2() {
		InputStream is;
		try {
			is = openFileInput("cookie.txt");
			return readInputStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads until read reports no more bytes, closes both streams, then decodes the bytes with the
	 * platform default charset.
	 */
	private String readInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len = 0;
		byte[] buff = new byte[1024];
		while ((len = is.read(buff)) > 0) {
			bos.write(buff, 0, len);
		}
		bos.flush();
		is.close();
		bos.close();
		return bos.toString();
	}

	/**
	 * Returning from AlbumActivity with a selection swaps the add button for a thumbnail of the
	 * first entry; only index 0 is displayed. Its "bm" entry is filled once from "path", so
	 * DoUploadPicture receives a Bitmap; every entry is expected to hold "path".
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (MyApplication.mSelectedImage.size() > 0) {
			salon_part_camera_image.setVisibility(View.GONE);
			salon_part_camera_image2.setVisibility(View.VISIBLE);
			salon_part_camera_delete.setVisibility(View.VISIBLE);
			imageLoader.loadImage(MyApplication.mSelectedImage.get(0)
					.get("path").toString(), salon_part_camera_image2, false);
			if (MyApplication.mSelectedImage.get(0).get("bm") == null) {
				MyApplication.mSelectedImage.get(0).put(
						"bm",
						PictureUtils.getSmallBitmap(MyApplication.mSelectedImage.get(0).get("path").toString()));
			}
		}
		MobclickAgent.onResume(this);
		// The analytics SDK is initialised again on every resume, not only once in onCreate.
		ZhugeSDK.getInstance().init(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Posts the thread on a background thread and reports the outcome on the UI thread. It reads
	 * formhash, posttime, fid and channelid as left by GetHidden.
	 */
	class DoSubmit extends AsyncTask<String, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be dismissed by touching outside it, so the user cannot start a
			// second submit while one is running.
			pd = new ProgressDialog(SalonPart.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("发布中...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... args) {

			// Each selected entry is uploaded in turn and each success overwrites aid, so only the
			// last successful upload's aid reaches the post; a failed upload leaves aid at its
			// earlier value, which is 0 if none succeeded in this submit.
			aid = 0;
			for (int i = 0; i < MyApplication.mSelectedImage.size(); i++) {
				DoUploadPicture(MyApplication.mSelectedImage.get(i).get("name")
						.toString(), MyApplication.mSelectedImage.get(i)
						.get("width").toString(), MyApplication.mSelectedImage
						.get(i).get("size").toString(), MyApplication.mSelectedImage
						.get(i).get("bm"));
			}
			// A selected picture that did not go up stops the post, which then shows as failed.
			if (MyApplication.mSelectedImage.size() > 0 && aid == 0) {
				return "";
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("posttime", posttime));
			params.add(new BasicNameValuePair("fid", fid));
			String title = "";
			String msg = "";
			String fpbbsmessageempty="";
			msg = salon_part_edit.getText().toString();
			// Text over 10 characters gives a subject of its first 10 characters and keeps the
			// full text as the message; a 15-character text gives a 10-character subject. Empty
			// text becomes a fixed placeholder message with fpbbsmessageempty "1". Text of 1 to 10
			// characters is used as both subject and message with flag "0". Longer text leaves the
			// flag as an empty string.
			if (msg.length() > 10) {
				title = msg.substring(0, 10);
			} else {
				if (msg.equals("")) {
					msg = "上传图片";
					fpbbsmessageempty = "1";
				}else{
					fpbbsmessageempty = "0";
				}
				title = msg;
			}

			params.add(new BasicNameValuePair("subject", title));
			params.add(new BasicNameValuePair("message", msg));
			params.add(new BasicNameValuePair("fpbbsctypeid", channelid));
			params.add(new BasicNameValuePair("fpbbsmovietid", ""));
			params.add(new BasicNameValuePair("fpbbsmessageempty",fpbbsmessageempty));
			// Sent as a decimal string: "0" when no picture was registered.
			params.add(new BasicNameValuePair("attachnew_android", aid + ""));
			params.add(new BasicNameValuePair("formhash", formhash));

			String success = "";
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=post&androidflag=1&action=newthread&topicsubmit=yes&fid="
					+ fid;
			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null) {
				return success;
			}
			try {
				// Only "1" counts as success in onPostExecute. A reply without data.success leaves
				// the result as an empty string.
				success = json.getJSONObject("data").getString("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return success;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (SalonPart.this != null) {
				if (result.equals("1")) {
					// Result code 656 is set before finish, so a caller that started this screen
					// for a result receives it. The selection is cleared so it is not posted
					// again.
					setResult(656);
					MyApplication.mSelectedImage.clear();
					Toast.makeText(SalonPart.this, "已发布", Toast.LENGTH_SHORT)
							.show();
					finish();
				} else {
					Toast.makeText(SalonPart.this, "发布失败", Toast.LENGTH_SHORT)
							.show();
				}
			}

		}

	}

	/**
	 * Fetches the new-thread form with fid 45 and the launch channelid, then stores the server's
	 * formhash, posttime, fid, special, channelid and channelname in the activity's fields. It has
	 * no onPostExecute, so nothing on screen changes when it finishes or fails.
	 */
	class GetHidden extends AsyncTask<String, String, String> {
		boolean Net = true;

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=post&action=newthread&fid=45&channelid="
					+ channelid + "&androidflag=1";
			JSONObject json = jp.makeHttpRequest(url, "GET", params);

			if (json == null) {
				// A null reply leaves all form fields at their previous values.
				Net = false;
				return null;
			}
			String success = "";
			try {
				JSONObject data = json.getJSONObject("data");
				// The keys are read in order, so a JSONException on a later key keeps the values
				// already assigned, and the remaining fields keep their earlier values.
				formhash = data.getString("formhash");
				posttime = data.getString("posttime");
				fid = data.getString("fid");
				special = data.getString("special");
				channelid = data.getString("channelid");
				channelname = data.getString("channelname");
				return success;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return success;
		}

	}
}
