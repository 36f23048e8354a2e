/*
 * Builds a full-screen "more" menu for one feed item and wires its buttons to actions: joining a
 * list, opening the movie page, caching media through DoSave, sharing through SharePopup, deleting
 * after a confirm dialog, and saving a quote image to external storage. The constructor stores the
 * item data in fields and then calls showPop, so creating the object is what shows the menu. Which
 * buttons appear depends on type, from, position and movietid. Deletes and the image save run as
 * AsyncTasks whose results come back on the UI thread as toasts. savePicTask and savePic share the
 * bm, savePath, picName, picExists and picCW fields.
 */
package com.mp.fanpian.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.SharePopup;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.right.DoSave;
import com.mp.fanpian.right.IndexFind2Adapter;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.UploadImageUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPop {
	private Context context;
	private CommonUtil commonUtil;
	/**
	 * type and from are compared against literal strings in showPop and DoDeleteDialog, and
	 * movietid "0" hides the movie button; the constructor replaces these empty defaults with its
	 * arguments.
	 */
	private String type="",movietid="";
	private String formhash="";
	private String ctid="",tid="";
	private String title="",message="",image="",from="";
	private IndexFind2Adapter indexFind2Adapter;
	/**
	 * position is the index removed from the adapter's mList after a successful single-item
	 * delete; the value -100 hides the share button.
	 */
	private int position;
	/**
	 * An empty fileUrl makes the cache button show a toast instead of starting DoSave.
	 */
	private String fileUrl;
	private JSONParser jp;
	/**
	 * showPop runs last, after commonUtil and jp exist, because the popup's listeners and tasks
	 * use both; context must be an Activity, since showPop and DoDeleteMyCreate cast it.
	 */
	public FindPop(Context context,String movietid,
			String type,String formhash,String ctid,
			String tid,String title,String message,
			String image,String from,IndexFind2Adapter indexFind2Adapter,
			int position,String fileUrl) {
		super();
		this.context=context;
		this.type=type;
		this.formhash=formhash;
		this.ctid=ctid;
		this.tid=tid;
		this.title=title;
		this.message=message;
		this.image=image;
		this.from=from;
		this.movietid=movietid;
		this.indexFind2Adapter=indexFind2Adapter;
		this.position=position;
		this.fileUrl=fileUrl;
		commonUtil = new CommonUtil(context);
		jp=new JSONParser(context);
		showPop();
	}
	private void showPop() {
		View menu=LayoutInflater.from(context).inflate(R.layout.find_pop,null);
		// -1 for width and height is MATCH_PARENT, so the popup covers the whole window, and
		// tapping find_pop_layout dismisses it.
		final PopupWindow pop=new PopupWindow(menu,-1,-1,false);
		
		pop.setAnimationStyle(R.style.dialogWindowAnim);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// Focusable, outside-touchable and given a background drawable, so touches outside the
		// content and the back key can close the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Anchored to the activity's decor view at 0,0, which is another place where context must
		// be an Activity.
		pop.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		
		RelativeLayout find_pop_layout=(RelativeLayout) menu.findViewById(R.id.find_pop_layout);
		TextView find_pop_add=(TextView) menu.findViewById(R.id.find_pop_add);
		TextView find_pop_save=(TextView) menu.findViewById(R.id.find_pop_save);
		TextView find_pop_share=(TextView) menu.findViewById(R.id.find_pop_share);
		TextView find_pop_delete=(TextView) menu.findViewById(R.id.find_pop_delete);
		LinearLayout find_pop_saveimage=(LinearLayout) menu.findViewById(R.id.find_pop_saveimage);
		TextView find_pop_cancel=(TextView) menu.findViewById(R.id.find_pop_cancel);
		View find_pop_save_view=menu.findViewById(R.id.find_pop_save_view);
		View find_pop_delete_view=menu.findViewById(R.id.find_pop_delete_view);
		View find_pop_add_view=menu.findViewById(R.id.find_pop_add_view);
		RelativeLayout find_pop_layout_bg=(RelativeLayout) menu.findViewById(R.id.find_pop_layout_bg);
		
		find_pop_layout_bg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_find_pop_bg));
		LinearLayout find_pop_movie = (LinearLayout) menu.findViewById(R.id.find_pop_movie);
		
		// For a user-created list the add button stays hidden, so the relabelled "add to another
		// list" text below is only visible when from, not type, is "MyCreateYingdan".
		if (type.equals("MyCreateYingdan")) {
			find_pop_add.setVisibility(View.GONE);
			find_pop_add_view.setVisibility(View.GONE);
		}
		// Caching is offered only for the three media types: video, music and movie clip.
		if (type.equals("threadvideo")||type.equals("threadmusic")||type.equals("movieclip")) {
			find_pop_save.setVisibility(View.VISIBLE);
			find_pop_save_view.setVisibility(View.VISIBLE);
		}else {
			find_pop_save.setVisibility(View.GONE);
			find_pop_save_view.setVisibility(View.GONE);
		}
		
		// Delete is offered when the item is the user's own list or sits inside it; DoDeleteDialog
		// repeats these two tests, checking type first, to choose which request to send.
		if (from.equals("MyCreateYingdan")||type.equals("MyCreateYingdan")) {
			find_pop_delete.setVisibility(View.VISIBLE);
			find_pop_delete_view.setVisibility(View.VISIBLE);
			find_pop_add.setText("加入其它影单");
			find_pop_delete.setText("从该影单删除");
		}else {
			find_pop_delete.setVisibility(View.GONE);
			find_pop_delete_view.setVisibility(View.GONE);
		}
		
		if (position==-100) {
			find_pop_share.setVisibility(View.GONE);
		}
		if (movietid.equals("0")) {
			find_pop_movie.setVisibility(View.GONE);
		}else {
			find_pop_movie.setVisibility(View.VISIBLE);
		}
		// Only "taici" items get the save-image button; the task starts only when the network is
		// available, but the popup closes either way.
		if (type.equals("taici")) {
			find_pop_saveimage.setVisibility(View.VISIBLE);
			find_pop_saveimage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (commonUtil.isNetworkAvailable()) {
						new savePicTask().execute();
					}
					pop.dismiss();
				}
			});
		}else {
			find_pop_saveimage.setVisibility(View.GONE);
		}
		find_pop_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pop.dismiss();
			}
		});
		find_pop_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(context, "V3.1_更多页点击加入影单按钮");
				Intent intent=new Intent(context,JoinTheYingdan.class);
				intent.putExtra("tid", tid);
				context.startActivity(intent);
				pop.dismiss();
			}
		});
		find_pop_movie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(context, "V3.1_更多页点击查看影片按钮");
				Intent intent=new Intent(context,DetailMain.class);
				intent.putExtra("tid", movietid);
				intent.putExtra("indexfind", "11");
				context.startActivity(intent);
				pop.dismiss();
			}
		});
		find_pop_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Example: type "movieclip" with a non-empty fileUrl logs the clip category with
				// the title and hands fileUrl, image and title to DoSave; an empty fileUrl only
				// shows the cannot-cache toast.
				if (!fileUrl.equals("")) {
					JSONObject eventObject=new JSONObject();
					
					try {
						if (type.equals("threadvideo")) {
							eventObject.put("类型", "短片");
						}else if (type.equals("movieclip")) {
							eventObject.put("类型", "电影片段");
						}else {
							eventObject.put("类型", "电影原声");
						}
						
						eventObject.put("名称", title);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ZhugeSDK.getInstance().onEvent(context, "V3.1_更多页点击缓存按钮", eventObject);
					new DoSave(context, fileUrl, image,title);
				}else {
					Toast.makeText(context, "无法缓存", Toast.LENGTH_SHORT).show();
				}
				pop.dismiss();
				
			}
		});
		find_pop_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				JSONObject eventObject=new JSONObject();
				try {
					eventObject.put("内容标题", title);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(context, "V3.1_更多页点击分享按钮", eventObject);
		    	// A created list is shared as its collection page by ctid; every other item is
		    	// shared as its thread page by tid.
		    	if (type.equals("MyCreateYingdan")) {
			    	new SharePopup(context,title,message,image,CommonUtil.SERVER_IP+"forum.php?mod=collection&action=view&v=2&ctid="+ctid);
				}else {
					new SharePopup(context,title,message,image,CommonUtil.SERVER_IP+"forum.php?mod=viewthread&tid="+tid);
				}
				pop.dismiss();
			}
		});
		find_pop_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ZhugeSDK.getInstance().onEvent(context, "V3.1_更多页点击删除按钮");
				// The confirm dialog is built on context rather than on the popup, so dismissing
				// the popup right after does not close it.
				DoDeleteDialog();
				pop.dismiss();
			}
		});
		find_pop_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pop.dismiss();
			}
		});
	}
	/**
	 * Uses the shared confirm layout. When type is "MyCreateYingdan", confirming deletes the whole
	 * list with DoDeleteMyCreate; otherwise, when from is "MyCreateYingdan", it deletes one item
	 * with DoDeleteFind. showPop only shows the delete button when one of these holds.
	 */
	private void DoDeleteDialog() {
		View menu=LayoutInflater.from(context).inflate(R.layout.exit,null);
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final android.app.AlertDialog dialog=builder.create();
		// Zero padding lets the custom layout fill the dialog.
		dialog.setView(menu,0,0,0,0);
		dialog.show();
		//设置确认对话框布局
		TextView exit_title=(TextView) menu.findViewById(R.id.exit_title);
		TextView exit_message=(TextView) menu.findViewById(R.id.exit_message);
		TextView my_list_detail_detele_cancel=(TextView) menu.findViewById(R.id.my_list_detail_detele_cancel);
		TextView my_list_detail_detele_ok=(TextView) menu.findViewById(R.id.my_list_detail_detele_ok);
		
		exit_title.setText("提示");
		if (type.equals("MyCreateYingdan")) {
			exit_message.setText("是否删除整个影单？");
			my_list_detail_detele_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(commonUtil.isNetworkAvailable()){
					    new DoDeleteMyCreate().execute();
					}
					dialog.dismiss();
				}
			});
		}else if (from.equals("MyCreateYingdan")) {
			exit_message.setText("是否删除该内容？");
			my_list_detail_detele_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(commonUtil.isNetworkAvailable()){
					    new DoDeleteFind().execute();
					}
					dialog.dismiss();
				}
			});
		}
		
		my_list_detail_detele_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Posts formhash, ctid and delthread=tid; the server's data.result of "1" means success. Net
	 * turns false only when the request returns null, and then onPostExecute calls
	 * CommonUtil.setNetworkMethod instead of showing a toast.
	 */
	class DoDeleteFind extends AsyncTask<String, String, String>{
		boolean Net=true;
		@Override
		protected String doInBackground(String... arg0) {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("ctid", ctid));
			params.add(new BasicNameValuePair("delthread", tid));
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=edit&op=delthread&androidflag=1";

			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null) {
				Net=false;
				return null;
			}
			String result = "";
			try {
				// If parsing fails, result stays "", which onPostExecute reports as a failed
				// delete.
				result = json.getJSONObject("data").get("result").toString();
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			if(Net){
				if (result.equals("1")) {
					Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
					if (indexFind2Adapter != null) {
						// Removes the row at the constructor's position and refreshes the list;
						// without an adapter, only the toast is shown.
						indexFind2Adapter.mList.remove(position);
						indexFind2Adapter.notifyDataSetChanged();
					}
				}else {
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				CommonUtil.setNetworkMethod(context);
			}
		}
	}
	/**
	 * Same protocol as DoDeleteFind, but with op=remove and ctid sent in both the URL and the
	 * body. On success it finishes the hosting activity, because the list it showed no longer
	 * exists.
	 */
	class DoDeleteMyCreate extends AsyncTask<String, String, String>{
		boolean Net=true;
		@Override
		protected String doInBackground(String... arg0) {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formhash", formhash));
			params.add(new BasicNameValuePair("ctid", ctid));
			String url = CommonUtil.SERVER_IP
					+ "forum.php?mod=collection&action=edit&op=remove&ctid=" + ctid+"&androidflag=1";

			JSONObject json = jp.makeHttpRequest(url, "POST", params);
			if (json == null) {
				Net=false;
				return null;
			}
			String result = "";
			try {
				result = json.getJSONObject("data").get("result").toString();
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			if(Net){
				if (result.equals("1")) {
					Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
					((Activity) context).finish();
				}else {
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				CommonUtil.setNetworkMethod(context);
			}
		}
	}
/**
 * Takes the text between the last slash and the last dot of image and adds ".jpg". Example:
 * "img/pic.png" gives "pic.jpg". For "img/pic" the last dot is missing (-1) or comes before the
 * slash, so end falls below start, the whole tail is used, and the result is again "pic.jpg".
 */
private String picFileName() {
	int start = image.lastIndexOf("/") + 1;
	int end = image.lastIndexOf(".");
	if (end < start) {
		end = image.length();
	}
	return image.substring(start, end) + ".jpg";
}
/**
 * State shared by savePicTask and savePic: bm is the downloaded bitmap, picName is the full target
 * path shown in the success toast, and picExists and picCW choose which toast appears.
 */
private Bitmap bm;
private String savePath = "";
private String picName = "";
private boolean picExists = false, picCW = false;
	
     /**
       * 保存图片
       */
      private void savePic() {
          if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI == null) {
              Toast.makeText(context,
                      "请插入内存卡！", Toast.LENGTH_SHORT).show();
              return;
          }

          // The folders must exist before writing, because FileOutputStream does not create
          // missing parent directories.
          this.createFolder();

          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          // The bitmap is compressed to JPEG at quality 75 into memory before the file is opened.
          bm.compress(Bitmap.CompressFormat.JPEG, 75, bos);
          byte[] b = bos.toByteArray();

          // 获得存储卡的路径
          String sdPath = Environment.getExternalStorageDirectory()
                  .getPath();
          // This is the same path savePicTask.doInBackground computed and checked, so picName
          // names the file actually written.
          savePath = sdPath + "/fanpian" + "/image";
          String picSaveName = picFileName();
          this.picName = savePath + "/" + picSaveName;

          File file = new File(savePath, picSaveName);
          FileOutputStream fos = null;
          try {
              fos = new FileOutputStream(file);
              BufferedOutputStream bos2 = new BufferedOutputStream(fos);
              bos2.write(b);
              if (null != bos) {
                  bos.close();
              }
              if (null != bos2) {
                  bos2.close();
              }
              if (null != fos) {
                  fos.close();
              }

          } catch (FileNotFoundException e) {
              e.printStackTrace();
              // A failed write sets picCW, so onPostExecute shows the error toast instead of the
              // saved path.
              picCW = true;
          } catch (IOException e) {
              e.printStackTrace();
              picCW = true;
          } finally {
              UploadImageUtils.closeQuietly(fos);
          }

          // 通知图库更新
          Uri localUri = Uri.fromFile(file);
          // The media-scanner broadcast makes the new file appear in the gallery.
          Intent localIntent = new Intent(
                  "android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
           context.sendBroadcast(localIntent);

      }
    
    /**
     * onPreExecute shows a progress dialog. doInBackground either finds the target file already
     * present or downloads image and calls savePic. onPostExecute checks picCW before picExists.
     * Example: saving the same image a second time finds the file, skips the download and shows
     * the already-saved toast.
     */
    class savePicTask extends AsyncTask<String, String, String>{
		private ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();		
			pd=new ProgressDialog(context);
			pd.setMessage("图片保存中...");
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// 获得存储卡目录
			String sdPath = Environment.getExternalStorageDirectory().getPath();
			savePath = sdPath + "/fanpian" + "/image";
			String picSaveName = picFileName();
			picName = savePath + "/" + picSaveName;
			if (fileIsExists(picName)) {
				picExists = true;
			} else {
				// A null bitmap means the download or the decode failed; that sets picCW and skips
				// writing.
				bm = getPic(image);
				if (null != bm) {
					// 请求网络正常，服务器图片没有损坏，可进行操作
					savePic();
					picExists = false;
				} else {
						picCW = true;
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			pd.dismiss();
			if (picCW) {
				Toast.makeText(context, "图片显示错误，无法下载",
						Toast.LENGTH_SHORT).show();
			} else if (picExists) {
				Toast.makeText(context, "图片已保存过", Toast.LENGTH_SHORT)
				.show();
			} else {
				Toast.makeText(context,
						"图片已保存到" + picName, Toast.LENGTH_LONG)
						.show();
			}
		}
	}
    
    /**
      * 获取显示的图片
      */
     public Bitmap getPic(String uriPic) {
         // Opens an HttpURLConnection and decodes the stream with BitmapFactory; an IOException
         // returns null, and data that is not a decodable image also yields null from
         // decodeStream.
         Bitmap mBitmap = null;
         InputStream in = null;
         HttpURLConnection conn = null;
         URL url = null;

         try {
             url = new URL(uriPic);
         } catch (MalformedURLException e) {
             e.printStackTrace();
         }
         try {
             conn = (HttpURLConnection) url.openConnection();
             conn.connect();
             in = conn.getInputStream();
             mBitmap = BitmapFactory.decodeStream(in);
             in.close();
         } catch (IOException e) {
             e.printStackTrace();
             mBitmap = null;
         }

         return mBitmap;
     }
     
    /**
       * 判断文件是否存在
       */
      public boolean fileIsExists(String strFile) {
          try {
              File f = new File(strFile);
              if (f.exists()) {
                  return true;
              }
          } catch (Exception e) {
              return false;
          }
          return false;
      }
      
    /**
        * 创建卡中个人文件夹
        */
       private void createFolder() {
           String packageName = "/fanpian";
           final String FIRST_PATH = Environment.getExternalStorageDirectory()
                   .getPath() + packageName;
           // 创建第一级目录
           File file1 = new File(FIRST_PATH);
           if (!file1.exists()) {
               file1.mkdir();
           }
           // 创建第二级目录
           final String SECOND_PATH = FIRST_PATH + "/image";
           File file2 = new File(SECOND_PATH);
           if (!file2.exists()) {
               file2.mkdir();
           }
       }
}
