/*
 * Shows the device's PNG and JPEG images in a grid and lets the user pick one image or take a new
 * photo. onCreate starts a background MediaStore scan. The scan fills parentImages with one map
 * per image, with a camera placeholder first, and fills childArray with one JSON row per folder.
 * The worker then messages mHandler, which builds the grid adapter on the UI thread. The folder
 * button passes childArray as a string to AlbumListActivity, and its result narrows the grid to
 * one folder, while the chosen image ends up in MyApplication.mSelectedImage, set either by
 * AlbumAdapter or by onActivityResult after a camera capture.
 */
package com.mp.fanpian.uploadimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.MyApplication;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity extends Activity {

	private GridView album_gridview;
	private TextView album_title;
	private LinearLayout album_to_list;
	private TextView album_submit;
	private TextView album_cancel;
	private ProgressDialog mProgressDialog;
	private AlbumAdapter mAdapter;
	/**
	 * Every scanned image as a map with keys path, name, width, size, ppath, pname and bm; when
	 * any image exists, the first entry is the camera placeholder whose path is "0".
	 */
	private List<Map<String, Object>> parentImages = new ArrayList<Map<String, Object>>();
	/**
	 * Subset of parentImages whose ppath matches the folder picked in AlbumListActivity; rebuilt
	 * from scratch on each pick.
	 */
	private List<Map<String, Object>> childImages = new ArrayList<Map<String, Object>>();
	/**
	 * Folder rows (cover image path, pname, ppath, pcount) that are serialized to a string for
	 * AlbumListActivity.
	 */
	private JSONArray childArray = new JSONArray();
	private String parentName = "";
	/**
	 * Folders that already have a row in childArray, so each directory is listed once; set to null
	 * when the scan ends.
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();
	/**
	 * Path of the last camera capture, copied from the adapter and handed to every adapter built
	 * afterwards.
	 */
	private String cameraPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.album);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		initView();
		getImages();
	}

	/**
	 * Returns early with a toast when external storage is not mounted, which leaves the grid
	 * empty; otherwise it shows a progress dialog that mHandler dismisses after the worker thread
	 * finishes.
	 */
	private void getImages() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String topImage = null;
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = AlbumActivity.this
						.getContentResolver();
				// Only PNG and JPEG rows are read, newest _ID first, so the first row read is the
				// most recent image.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/png", "image/jpeg", "image/jpg" },
						MediaStore.Images.Media._ID + " DESC");
				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					String name = mCursor
							.getString(mCursor
									.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					String width = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.WIDTH));
					String size = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.SIZE));
					// On the first row only, the newest image becomes the cover of the all-images
					// row and a camera placeholder is inserted ahead of every real image; with no
					// rows, neither is added.
					if (topImage == null) {
						topImage = path;
						Map<String, Object> image = new HashMap<String, Object>();
						image.put("path", "0");
						image.put("name", "相机");
						image.put("width", "0");
						image.put("size", "0");
						image.put("ppath", "0");
						image.put("pname", "0");
						image.put("bm", null);
						parentImages.add(image);
					}
					File parentFile = new File(path).getParentFile();
					// An image without a parent directory is skipped entirely: it gets no map and
					// no folder row.
					if (parentFile == null) {
						continue;
					}
					String dirPath = parentFile.getAbsolutePath();
					String dirName = parentFile.getName();
					Map<String, Object> image = new HashMap<String, Object>();
					image.put("path", path);
					image.put("name", name);
					image.put("width", width);
					image.put("size", size);
					image.put("ppath", dirPath);
					image.put("pname", dirName);
					image.put("bm", null);
					parentImages.add(image);
					// Only the first image met in a folder creates its folder row and becomes that
					// row's cover; given the sort order, this is the folder's newest image.
					if (mDirPaths.contains(dirPath)) {
						continue;
					} else {
						mDirPaths.add(dirPath);
						if (!parentName.equals(dirPath)) {
							// pcount counts the directory's files whose names end in .jpg, .png or
							// .jpeg, matched case-sensitively, so it can differ from the number of
							// MediaStore rows for that folder; a null listing means the folder
							// gets no row.
							String[] sPic = parentFile
									.list(new FilenameFilter() {
										@Override
										public boolean accept(File dir,
												String filename) {
											if (filename.endsWith(".jpg")
													|| filename.endsWith(".png")
													|| filename.endsWith(".jpeg"))
												return true;
											return false;
										}
									});
							if (sPic != null) {
								int size2 = sPic.length;
								parentName = dirPath;
								JSONObject json = new JSONObject();
								try {
									json.put("path", path);
									json.put("pname", dirName);
									json.put("ppath", dirPath);
									json.put("pcount", size2 + "");
									childArray.put(json);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				JSONObject json = new JSONObject();
				try {
					json.put("path", topImage);
					json.put("pname", "所有图片");
					json.put("ppath", "");
					// The all-images row counts every cursor row, so 40 matching images give
					// pcount 40; it is stored as a number, while folder counts are strings.
					json.put("pcount", mCursor.getCount());
					// Goes before every folder, as the first row of the folder list.
					JSONArray folders = childArray;
					childArray = new JSONArray().put(json);
					for (int i = 0; i < folders.length(); i++) {
						childArray.put(folders.get(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mCursor.close();
				mDirPaths = null;
				// The Handler was created on the UI thread, so handleMessage runs there; the
				// message code is not examined.
				mHandler.sendEmptyMessage(0x110);
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			mAdapter = new AlbumAdapter(AlbumActivity.this, parentImages,
					cameraPath);
			album_gridview.setAdapter(mAdapter);
		};
	};

	private void initView() {
		album_gridview = (GridView) findViewById(R.id.album_gridview);
		album_title = (TextView) findViewById(R.id.album_title);
		album_to_list = (LinearLayout) findViewById(R.id.album_to_list);
		album_submit = (TextView) findViewById(R.id.album_submit);
		album_cancel = (TextView) findViewById(R.id.album_cancel);
		album_to_list.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AlbumActivity.this,
						AlbumListActivity.class);
				// The folder list receives its rows as a JSON string, and a pick comes back under
				// request 5 with result code 5.
				intent.putExtra("childArray", childArray.toString());
				startActivityForResult(intent, 5);
			}
		});
		// Submit and cancel both just close the screen, because any selection is already held in
		// MyApplication.mSelectedImage.
		album_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlbumActivity.this.finish();
				AlbumActivity.this.overridePendingTransition(
						R.anim.left_to_center, R.anim.center_to_right);
			}
		});
		album_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlbumActivity.this.finish();
				AlbumActivity.this.overridePendingTransition(
						R.anim.left_to_center, R.anim.center_to_right);
			}
		});
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than 0, which is RESULT_CANCELED, is handled.
		if (resultCode != 0) {
			// Request 0 is the camera capture started by AlbumAdapter, which keeps the picture's
			// path. The picture becomes the only selected image.
			if (requestCode == 0) {
				cameraPath = mAdapter.cameraPath;
				// The name is the text between the last slash and the last dot, so /sdcard/123.jpg
				// gives 123.
				String nameStr = cameraPath.substring(
						cameraPath.lastIndexOf("/") + 1,
						cameraPath.lastIndexOf("."));
				// The size is the file length in bytes, stored as a string; the width is fixed at
				// 200 and both folder keys are empty.
				String picSize = new File(cameraPath).length() + "";
				Map<String, Object> image = new HashMap<String, Object>();
				image.put("path", cameraPath);
				image.put("name", nameStr);
				image.put("width", "200");
				image.put("size", picSize);
				image.put("ppath", "");
				image.put("pname", "");
				image.put("bm", null);
				MyApplication.mSelectedImage.clear();
				MyApplication.mSelectedImage.add(image);
				finish();
				overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
			}
			if (requestCode == 5) {
				childImages = new ArrayList<Map<String, Object>>();
				String ppath = data.getStringExtra("ppath");
				String pname = data.getStringExtra("pname");
				album_title.setText(pname);
				// The all-images row is recognized by its pname. Any other pick keeps only images
				// whose ppath equals the chosen folder, which also drops the camera placeholder
				// because its ppath is "0".
				if (!pname.equals("所有图片")) {
					for (int i = 0; i < parentImages.size(); i++) {
						if (parentImages.get(i).get("ppath").equals(ppath)) {
							childImages.add(parentImages.get(i));
						}
					}
					mAdapter = new AlbumAdapter(this, childImages, cameraPath);
					album_gridview.setAdapter(mAdapter);
				} else {
					// Going back to the full list brings the camera cell back as the first cell.
					mAdapter = new AlbumAdapter(AlbumActivity.this,
							parentImages, cameraPath);
					album_gridview.setAdapter(mAdapter);
				}
			}
		}
	}
}
