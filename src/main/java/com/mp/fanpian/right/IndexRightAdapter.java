/*
 * Lists movie rows and lets the user post a review thread about one of them. Tapping a row stores
 * that row's id in movieid and runs GetMovieData. That task posts to the server, copies the
 * returned movie fields and a new formhash into adapter fields, and then opens showCreateDialog.
 * The dialog's confirm button runs DoCreate, which sends those same fields plus the typed text as
 * a new thread. On success it opens DetailMain with the new tid. The tasks and the dialog share
 * state only through the adapter's string fields, so a fetch has to finish before a post reads
 * them.
 */
package com.mp.fanpian.right;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.fanpian.R;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.ToastUtil;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexRightAdapter extends BaseAdapter {
	
	/**
	 * Each row map is read by the keys image, title, original_title, year and id. Every value must
	 * be non-null, because getView and the click handler call toString on it.
	 */
	public List<Map<String,Object>>mList;
	private LayoutInflater mInflater;
	private ProgressDialog pDialog; 
	private CommonUtil commonUtil;
	private JSONParser jp;
	
	/**
	 * Kept as a field so DoCreate can still read the typed text on its background thread after the
	 * dialog holding it has been dismissed.
	 */
	private EditText index_right_dialog_edit;
	
	/**
	 * Starts as the constructor value and is replaced by each successful GetMovieData, so a later
	 * post sends the value the server returned last.
	 */
	private String formhash="";
	/**
	 * Written by the row click just before GetMovieData starts, and sent by that task as
	 * inputitemid.
	 */
	private String movieid="";
	/**
	 * This and the fields below are filled by GetMovieData and stay empty strings until a fetch
	 * succeeds. A fetch that throws partway through leaves a mix of new and earlier values.
	 */
	private String id = "";
	private String fid = "";
	private String title = "";
	private String original_title = "";
	private String casts = "";
	private String year = "";
	private String attachment = "";
	private String aid = "";
	private String tid = "";
	private String directors = "";
	private String posttime = "";
	private String reppid = "";
	private String noticeauthor = "";
	private String noticetrimstr = "";
	private String noticeauthormsg = "";
	private String reppost = "";
	
	private Context context;
	
	public IndexRightAdapter(Context context,List<Map<String,Object>>pList,String formhash) {
		mInflater = LayoutInflater.from(context);
		commonUtil = new CommonUtil(context);
		jp = new JSONParser(context);
		this.formhash = formhash;
		this.context = context;
		// A null or empty list is swapped for a new empty list so getCount never dereferences
		// null. A non-empty list is kept as the same object the caller passed in.
		if (pList != null && pList.size() > 0) {
			mList = pList;
		}else{
			mList = new ArrayList<Map<String,Object>>();
		}
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views are cached in a ViewHolder tag. A recycled row
		// reuses that tag and skips the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.index_right_item,null);
			holder.index_right_item_image=(ImageView)convertView.findViewById(R.id.index_right_item_image);
			holder.index_right_item_title=(TextView)convertView.findViewById(R.id.index_right_item_title);
			holder.index_right_item_content=(TextView)convertView.findViewById(R.id.index_right_item_content);
			holder.index_right_item_time=(TextView)convertView.findViewById(R.id.index_right_item_time);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
     
        ImageLoader.getInstance().loadImage(mList.get(position).get("image").toString(), holder.index_right_item_image, true);
        holder.index_right_item_title.setText(mList.get(position).get("title").toString());
        holder.index_right_item_content.setText(mList.get(position).get("original_title").toString());
        holder.index_right_item_time.setText(mList.get(position).get("year").toString());
        
        // The listener is set again on every bind so a recycled row fetches the movie at its
        // current position, not the position it was first created for.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				movieid = mList.get(position).get("id").toString();
				// With no network the tap does nothing and shows no message.
				if(commonUtil.isNetworkAvailable())new GetMovieData().execute();
			}
		});
		return convertView;
	}
	
	public final class ViewHolder{
		public ImageView index_right_item_image;
        public TextView index_right_item_title;
        public TextView index_right_item_content;
        public TextView index_right_item_time;
    }
	 
	/**
	 * Builds the review dialog from the title and attachment of the last fetch. The attachment is
	 * a path that is appended to SERVER_IP to form the image address.
	 */
	public void showCreateDialog(){
		View view = LayoutInflater.from(context).inflate(R.layout.index_right_dialog, null);
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		 final AlertDialog dialog=builder.create();
		 dialog.setView(view,0, 0, 0, 0); 
		 // The dialog closes only through the cancel button or a confirm with non-blank text.
		 dialog.setCanceledOnTouchOutside(false);
		 dialog.show();
			
		 ImageView index_right_dialog_image=(ImageView)view.findViewById(R.id.index_right_dialog_image);
		 TextView index_right_dialog_text=(TextView)view.findViewById(R.id.index_right_dialog_text);
		 index_right_dialog_edit=(EditText)view.findViewById(R.id.index_right_dialog_edit);
		 TextView index_right_dialog_cancel=(TextView)view.findViewById(R.id.index_right_dialog_cancel);
		 TextView index_right_dialog_ok=(TextView)view.findViewById(R.id.index_right_dialog_ok);
		 index_right_dialog_text.setText(title);
		 ImageLoader.getInstance().loadImage(CommonUtil.SERVER_IP+attachment, index_right_dialog_image, true);
		 
		 index_right_dialog_cancel.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	              dialog.dismiss();
	          }
	      });
		 index_right_dialog_ok.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	        	  // Blank or whitespace-only text shows a toast and keeps the dialog open.
	        	  // Otherwise the dialog is dismissed even when offline, and in that case nothing
	        	  // is posted.
	        	  if(index_right_dialog_edit.getText().toString().trim().equals("")){
	      			  ToastUtil.show(context, "请输入点评内容进行发布");
	      		  }else{
	      			if(commonUtil.isNetworkAvailable())new DoCreate().execute();
	      			dialog.dismiss();
	      		  }
	          }
	      });
	}
	
	 
	 /**
	  * Net becomes false only when makeHttpRequest returns null. Otherwise the result is "1" for
	  * an accepted post and "" for any other reply.
	  */
	 class DoCreate extends AsyncTask<String,String,String>{
    	boolean Net = true;
    	
        protected void onPreExecute() {
			super.onPreExecute();
			// pDialog is shared with GetMovieData. Each task replaces it, and onPostExecute
			// dismisses whichever dialog was stored last.
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("正在发布，请稍后...");
			pDialog.show();
		};

		@Override
		protected String doInBackground(String... params) {
			String json = null;
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("formhash", formhash));
			data.add(new BasicNameValuePair("posttime", posttime));
			data.add(new BasicNameValuePair("fid", fid));
			data.add(new BasicNameValuePair("special", "6"));
			data.add(new BasicNameValuePair("subject", title));
			data.add(new BasicNameValuePair("message", index_right_dialog_edit.getText().toString()));
			// The same aid is sent under two keys, attachnew_android and aid.
			data.add(new BasicNameValuePair("attachnew_android", aid));
			data.add(new BasicNameValuePair("itemid", id));
			data.add(new BasicNameValuePair("itemtitle", title));
			data.add(new BasicNameValuePair("itemoriginal_title", original_title));
			data.add(new BasicNameValuePair("aid", aid));
			data.add(new BasicNameValuePair("itemdirectors", directors));
			data.add(new BasicNameValuePair("itemcasts", casts));
			data.add(new BasicNameValuePair("itemyear", year));
			// fid is sent both in the query string and in the form body.
			String url = CommonUtil.SERVER_IP+"forum.php?mod=post&action=newthread&topicsubmit=yes&fid="+fid+"&androidflag=1";
			
			JSONObject jsonObject = jp.makeHttpRequest(url, "POST", data);        
			if(jsonObject == null){
				Net = false;
			}else{
				// Set to "" before parsing, so a missing key or a JSONException still leaves a
				// non-null result that leads to the failure toast.
				json = "";
				try {
					JSONObject responseObject = jsonObject.getJSONObject("data");
					String success = responseObject.getString("success");
					if(success.equals("1")){
						// Replaces the fetched tid with the id of the new thread, which
						// onPostExecute passes on.
						tid = responseObject.getString("tid");
						json = "1";
					}else{
						json = "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return json;
		}
		 
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed first on every path.
			pDialog.dismiss();
			if(Net == false){
				Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
			}else{
				if(result.equals("1")){
					ToastUtil.show(context, "发布成功");
					// For example, a reply with success "1" and tid "123" opens DetailMain with
					// the extra tid "123". The context is then cast to Activity and finished, so
					// it must be an Activity.
					Intent intent = new Intent(context, DetailMain.class);
					intent.putExtra("tid", tid);
					context.startActivity(intent);
					((Activity)context).finish();
				}else{
					ToastUtil.show(context, "发布失败");
				}
			}
		}
	 }
	
	 /**
	  * json stays null unless result is "1" and every movie field parses. Net only records whether
	  * any reply arrived.
	  */
	 class GetMovieData extends AsyncTask<String,String,String>{
	    	boolean Net = true;
	    	
	        protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(context);
				pDialog.setMessage("数据获取中...");
				pDialog.show();
			};

			@Override
			protected String doInBackground(String... params) {
				String json = null;
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("formhash", formhash));
				data.add(new BasicNameValuePair("getonemoviesubmit", "1"));
				data.add(new BasicNameValuePair("submitgetonemovie", "1"));
				data.add(new BasicNameValuePair("inputitemid", movieid));
				String url = CommonUtil.SERVER_IP+"forum.php?mod=getthreadmovie&action=get&androidflag=1";
				
				JSONObject jsonObject = jp.makeHttpRequest(url, "POST", data);        
				if(jsonObject == null){
					Net = false;
				}else{
					try {
						JSONObject responseObject = jsonObject.getJSONObject("data");
						String result = responseObject.getString("result");
						if(result.equals("1")){
							JSONObject moviedata = responseObject.getJSONObject("moviedata");
							id = moviedata.getString("id");
							fid = moviedata.getString("fid");
							title = moviedata.getString("title");
							original_title = moviedata.getString("original_title");
							casts = moviedata.getString("casts");
							year = moviedata.getString("year");
							attachment = moviedata.getString("attachment");
							aid = moviedata.getString("aid");
							tid = moviedata.getString("tid");
							directors = moviedata.getString("directors");
							formhash = responseObject.getString("formhash");
							posttime = responseObject.getString("formhash");
							String type = responseObject.getString("type");
							// Only type "1" also reads the postdata block. Any other type leaves
							// those fields as they were.
							if(type.equals("1")){
								JSONObject postdata = responseObject.getJSONObject("postdata");
								reppid = postdata.getString("reppid");
								noticeauthor = postdata.getString("noticeauthor");
								noticetrimstr = postdata.getString("noticetrimstr");
								noticeauthormsg = postdata.getString("noticeauthormsg");
								reppost = postdata.getString("reppost");
							}
							json = "1";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				// The result is "1" only when the whole reply was read.
				return json;
			}
			 
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pDialog.dismiss();
				// A null reply shows the network toast. A reply that was read but not accepted
				// falls through to the fetch-failure toast instead.
				if(Net == false){
					Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
				}else{
					// The dialog opens only when the movie data was read in full.
					if("1".equals(result)){
						showCreateDialog();
					}else{
						ToastUtil.show(context, "数据获取失败");
					}
				}
			}
		 }
	
}
