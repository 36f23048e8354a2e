/*
 * onCreate reads the extras, shows the current avatar and, on a first start, opens the source
 * menu. The menu starts the album pick or the camera, and onActivityResult hands the picture's Uri
 * to an UploadFiles task. The task decodes and crops on a background thread, removes any camera
 * entry, fetches a formhash if none was passed, and posts the bytes. onPostExecute then evicts the
 * cached avatar and closes the screen on success. The uploading flag keeps the menu from opening
 * during a task, and cameraUri lives in the instance state so a recreated activity still finds the
 * camera's photo.
 */
package com.mp.fanpian.userinfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.EasyProgress;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.ToastUtil;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * Changes the user's avatar (extras formhash, uid): a picture from the album or the camera is
 * cut to a centred square, scaled to AVATAR_SIZE and posted as raw JPEG bytes to
 * forum.php?mod=uploadphoto_android, with the session's Cookie header from cookie.txt; the cached
 * copies of the avatar are then dropped and the screen closes.
 */
public class UploadPhotoActivity extends SwipeBackActivity {
	/**
	 * Request codes tell onActivityResult which source answered; any other code is ignored there.
	 */
	private static final int REQUEST_ALBUM = 1;
	private static final int REQUEST_CAMERA = 2;
	/**
	 * Side of the finished avatar in pixels. It is also the floor that decodeAvatar's power-of-two
	 * sampling will not go below.
	 */
	private static final int AVATAR_SIZE = 300;
	/**
	 * An empty formhash makes doInBackground fetch one before posting.
	 */
	private String formhash = "", uid = "";
	private ImageView uploadphoto_back, uploadphoto_image;
	private TextView uploadphoto_choose;
	private EasyProgress uploadphoto_progress;
	private View uploadphoto_layout;
	private CommonUtil commonUtil = new CommonUtil(this);
	private JSONParser jp;
	/* where the camera writes its photo: a media-store entry made for it, removed once read */
	private Uri cameraUri;
	/**
	 * Set in onPreExecute and cleared in onPostExecute. While it is true, the choose button does
	 * nothing.
	 */
	private boolean uploading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView to apply to the inflated layout.
		CommonUtil.getNight(this);
		setContentView(R.layout.uploadphoto);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		if (getIntent().getStringExtra("formhash") != null) {
			formhash = getIntent().getStringExtra("formhash");
		}
		if (getIntent().getStringExtra("uid") != null) {
			uid = getIntent().getStringExtra("uid");
		}
		// The camera app may run long enough for this activity to be recreated. Restoring the Uri
		// lets onActivityResult read the photo from it.
		if (savedInstanceState != null && savedInstanceState.getString("cameraUri") != null) {
			cameraUri = Uri.parse(savedInstanceState.getString("cameraUri"));
		}
		uploadphoto_layout = findViewById(R.id.uploadphoto_layout);
		uploadphoto_back = (ImageView) findViewById(R.id.uploadphoto_back);
		uploadphoto_image = (ImageView) findViewById(R.id.uploadphoto_image);
		uploadphoto_choose = (TextView) findViewById(R.id.uploadphoto_choose);
		uploadphoto_progress = (EasyProgress) findViewById(R.id.uploadphoto_progress);
		ImageLoader.getInstance().loadImage(commonUtil.getImageUrl(uid, "middle"), uploadphoto_image, true);
		uploadphoto_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		uploadphoto_choose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!uploading) {
					showUploadPop();
				}
			}
		});
		// Only a first start opens the menu by itself; a recreated activity waits for the user.
		if (savedInstanceState == null) {
			// the menu opens at once; it needs the window, so it waits for the layout
			uploadphoto_layout.post(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						showUploadPop();
					}
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraUri != null) {
			outState.putString("cameraUri", cameraUri.toString());
		}
	}

	private void showUploadPop() {
		View menu = LayoutInflater.from(this).inflate(R.layout.upload_userphoto_menu, null);
		// The window covers the whole screen, so a tap on its outside area reaches the view that
		// dismisses it.
		final PopupWindow pop = new PopupWindow(menu, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.show_pop_anim);
		pop.showAtLocation(uploadphoto_layout, Gravity.BOTTOM, 0, 0);
		TextView native_image = (TextView) menu.findViewById(R.id.native_image);
		TextView photo_image = (TextView) menu.findViewById(R.id.photo_image);
		TextView cancel_image = (TextView) menu.findViewById(R.id.cancel_image);
		View outside = menu.findViewById(R.id.image_menu_outside);
		// The outside area is optional in the menu layout, hence the null check.
		if (outside != null) {
			outside.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
		}
		native_image.setText("从相册选择");
		photo_image.setText("拍照");
		cancel_image.setText("取消");
		native_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				takeAlbum();
			}
		});
		photo_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				takePhoto();
			}
		});
		cancel_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	private void takeAlbum() {
		// ACTION_PICK over external images returns the chosen picture's Uri in the result's data.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			startActivityForResult(intent, REQUEST_ALBUM);
		} catch (ActivityNotFoundException e) {
			ToastUtil.show(this, "没有可用的相册");
		}
	}

	private void takePhoto() {
		try {
			ContentValues values = new ContentValues();
			// The entry is made before the camera starts so the camera writes into it. The
			// millisecond stamp keeps names from repeating.
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "avatar_" + System.currentTimeMillis() + ".jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (RuntimeException e) {
			cameraUri = null;
		}
		if (cameraUri == null) {
			ToastUtil.show(this, "无法使用相机");
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		// The camera app needs write access to the media-store entry it was given.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			// With no camera app, the empty entry made above is deleted at once.
			removeCameraEntry();
			ToastUtil.show(this, "没有可用的相机");
		}
	}

	/**
	 * Deletes the camera's media-store entry and clears the field, so a second call does nothing.
	 * It is called on the main thread and from the task's background thread.
	 */
	private void removeCameraEntry() {
		if (cameraUri != null) {
			try {
				getContentResolver().delete(cameraUri, null, null);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			cameraUri = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CAMERA) {
			return;
		}
		// A cancelled or failed camera run leaves an empty entry, which is deleted here.
		if (resultCode != RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				removeCameraEntry();
			}
			return;
		}
		// The camera was told where to write, so its own Uri is used and the result data is
		// ignored. An album result carries the Uri in data, which may be null.
		Uri picture = requestCode == REQUEST_CAMERA ? cameraUri : (data == null ? null : data.getData());
		if (picture == null) {
			return;
		}
		if (commonUtil.isNetworkAvailable()) {
			// The task is told the source so it can delete the camera entry once the picture is
			// decoded.
			new UploadFiles(requestCode == REQUEST_CAMERA).execute(picture.toString());
		} else {
			if (requestCode == REQUEST_CAMERA) {
				removeCameraEntry();
			}
			CommonUtil.setNetworkMethod(this);
		}
	}

	/* the picture cut to a centred square of AVATAR_SIZE, turned upright; null if unreadable */
	private Bitmap decodeAvatar(Uri uri) throws IOException {
		// First pass reads only the size. A stream that is not an image leaves outWidth and
		// outHeight at -1, so side is negative and null is returned.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		if (in == null) {
			return null;
		}
		BitmapFactory.decodeStream(in, null, bounds);
		in.close();
		int side = Math.min(bounds.outWidth, bounds.outHeight);
		if (side <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Doubles the sample size while the halved short side still reaches AVATAR_SIZE. For a
		// 4000x3000 photo (side 3000): 1500, 750 and 375 pass, 187 does not, so inSampleSize is 8
		// and the short side decodes to 375.
		while (side / (options.inSampleSize * 2) >= AVATAR_SIZE) {
			options.inSampleSize *= 2;
		}
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (bitmap == null) {
			return null;
		}
		// Continuing the example, a 500x375 decode gives s=375. The crop starts at x=62, y=0, and
		// scale = 300/375 = 0.8.
		int w = bitmap.getWidth(), h = bitmap.getHeight(), s = Math.min(w, h);
		Matrix matrix = new Matrix();
		float scale = (float) AVATAR_SIZE / s;
		matrix.postScale(scale, scale);
		// Rotating after the scale keeps the square a 300x300 square for any of the four turns.
		matrix.postRotate(rotation(uri));
		return Bitmap.createBitmap(bitmap, (w - s) / 2, (h - s) / 2, s, s, matrix, true);
	}

	/* a camera photo's turn, from its EXIF orientation */
	private int rotation(Uri uri) {
		// Reading EXIF from an InputStream needs API 24 (N), so older systems get no turn. Album
		// pictures go through here as well.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return 0;
		}
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return 0;
			}
			int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			in.close();
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// An unreadable stream counts as upright.
			return 0;
		}
	}

	/* the Cookie header that the session's requests left in cookie.txt ("" when there is none) */
	private String getCookie() {
		try {
			InputStream is = openFileInput("cookie.txt");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len;
			while ((len = is.read(buff)) > 0) {
				bos.write(buff, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	// 上传头像
	class UploadFiles extends AsyncTask<String, String, String> {
		private final boolean fromCamera;
		/**
		 * Kept from the background thread so onPostExecute can show it after a success.
		 */
		private Bitmap avatar;
		boolean Net = true;

		UploadFiles(boolean fromCamera) {
			this.fromCamera = fromCamera;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			uploading = true;
			uploadphoto_progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				// SecurityException covers a Uri this app is not allowed to open.
				avatar = decodeAvatar(Uri.parse(args[0]));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			// The camera entry goes whether or not decoding worked, and before any network use.
			if (fromCamera) {
				removeCameraEntry();
			}
			if (avatar == null) {
				return "noimage";
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The request body is just these JPEG bytes, quality 90, with no form fields around
			// them.
			avatar.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			byte[] body = baos.toByteArray();
			HttpURLConnection con = null;
			try {
				// MyIndex passes an empty formhash: ask for one as the settings screen does
				if (formhash.equals("")) {
					JSONObject json = jp.makeHttpRequest(CommonUtil.SERVER_IP
							+ "forum.php?mod=collection&action=edit&op=create&androidflag=1", "GET",
							new ArrayList<NameValuePair>());
					// No reply counts as a network failure. A reply without data.formhash throws
					// JSONException, which gives "0" with Net still true.
					if (json == null) {
						Net = false;
						return "";
					}
					// Stored in the field, so a later upload from this screen skips the fetch.
					formhash = json.getJSONObject("data").getString("formhash");
				}
				URL url = new URL(CommonUtil.SERVER_IP + "forum.php?mod=uploadphoto_android&formhash=" + formhash);
				con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(15 * 1000);
				con.setReadTimeout(30 * 1000);
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestProperty("enctype", "multipart/form-data;boundary=*****");
				con.setRequestProperty("Cookie", getCookie());
				// The body length is known up front, so it is streamed with a fixed Content-Length
				// instead of being buffered.
				con.setFixedLengthStreamingMode(body.length);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.flush();
				out.close();
				int code = con.getResponseCode();
				// Codes of 400 and above carry their body on the error stream. Either way it is
				// read to the end and dropped.
				InputStream is = code < 400 ? con.getInputStream() : con.getErrorStream();
				if (is != null) {
					byte[] buffer = new byte[1024];
					while (is.read(buffer) != -1) {
						// the reply is not used
					}
					is.close();
				}
				con.disconnect();
				// Only 200 counts as success; a redirect such as 302 gives "0".
				return code == HttpURLConnection.HTTP_OK ? "1" : "0";
			} catch (IOException e) {
				e.printStackTrace();
				if (con != null) {
					con.disconnect();
				}
				// Any IOException is reported as a network failure, which brings up the network
				// dialog.
				Net = false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			uploading = false;
			uploadphoto_progress.setVisibility(View.GONE);
			// The order matters: an unreadable picture is reported even though Net stays true, and
			// a network failure comes before the result check.
			if (result.equals("noimage")) {
				ToastUtil.show(UploadPhotoActivity.this, "无法读取这张图片");
			} else if (!Net) {
				CommonUtil.setNetworkMethod(UploadPhotoActivity.this);
			} else if (result.equals("1")) {
				// The new picture is shown first, then the old one is evicted from the caches so
				// other screens fetch it again.
				uploadphoto_image.setImageBitmap(avatar);
				evictAvatar();
				ToastUtil.show(UploadPhotoActivity.this, "头像上传成功");
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			} else {
				ToastUtil.show(UploadPhotoActivity.this, "头像上传失败，请稍后再试");
			}
		}
	}

	/* drops the old avatar from the loader's memory and disk caches, so screens load the new one */
	private void evictAvatar() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Both "middle" and "big" are dropped; the disk copy is found by the MD5 of its URL, and
		// the memory copy by the URL itself.
		String[] sizes = { "middle", "big" };
		for (String size : sizes) {
			String imagePath = commonUtil.getImageUrl(uid, size);
			File file = imageLoader.getDiskCacheDir(this, imageLoader.md5(imagePath));
			if (file.exists()) {
				file.delete();
			}
			if (imageLoader.getBitmapFromLruCache(imagePath) != null) {
				imageLoader.mLruCache.remove(imagePath);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
