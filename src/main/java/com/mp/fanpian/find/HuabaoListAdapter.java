/*
 * Binds picture-thread rows (keys such as imageurl, subject, intro, liketimes, replies, isliked
 * and tid) to list items, each with a nested image grid. The like image toggles its state on
 * screen at once and writes it back into the row map. It then sends a like or unlike through
 * DoLike, using the formhash given at construction. The comment parts open SalonComment, and the
 * rest of the row opens FindHuabao, each with the row's tid.
 */
package com.mp.fanpian.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.right.FindHuabao;
import com.mp.fanpian.right.IndexFindGridAdapter;
import com.mp.fanpian.salon.SalonComment;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class HuabaoListAdapter extends BaseAdapter {

	/**
	 * Public so callers can replace or append rows and then call notifyDataSetChanged.
	 */
	public List<Map<String, Object>> mList;

	private LayoutInflater mInflater;
	
	private Context context;
	
	/**
	 * Sent with every like and unlike request DoLike builds.
	 */
	private String formhash;
	
	private CommonUtil commonUtil;
	
	private JSONParser jp;
	
	private int width =0;
	private int height = 0;

	/**
	 * context must be an Activity, because the constructor casts it to one to read the display
	 * metrics.
	 */
	public HuabaoListAdapter(Context context, List<Map<String, Object>> pList,String formhash) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		
		this.context = context;
		this.formhash = formhash;
		
		commonUtil = new CommonUtil(context);
		jp = new JSONParser(context);
		
		// 获取屏幕的宽高

		DisplayMetrics dm = new DisplayMetrics();

		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		width = dm.widthPixels;
		height = dm.heightPixels;
		

		// A null or empty list is replaced by a new list, so mList is never null, and an empty
		// list passed in is not shared with the caller.
		if (pList != null && pList.size()>0) {
			mList = pList;
		} else {
			mList = new ArrayList<Map<String, Object>>();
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

	/**
	 * Held in the row's tag so that a recycled convertView reuses its looked-up views instead of
	 * calling findViewById again.
	 */
	public final class ViewHolder {
		private GridView huabao_list_item_gridview; //画报列表
		private TextView huabao_list_item_title, huabao_list_item_desc,
				huabao_list_item_like_count, huabao_list_item_comment_count; //标题、简介、点赞数、评论数
		private ImageView huabao_list_item_like_image,
				huabao_list_item_comment_image; //点赞、评论
		
		private LinearLayout huabao_list_item_like_layout,huabao_list_item_comment_layout;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.huabao_list_item, null);
			
			holder.huabao_list_item_like_layout = (LinearLayout) convertView.findViewById(R.id.huabao_list_item_like_layout);
			holder.huabao_list_item_comment_layout = (LinearLayout) convertView.findViewById(R.id.huabao_list_item_comment_layout);
			
			holder.huabao_list_item_gridview = (GridView) convertView.findViewById(R.id.huabao_list_item_gridview); //画报列表
			holder.huabao_list_item_title = (TextView) convertView.findViewById(R.id.huabao_list_item_title);//标题
			holder.huabao_list_item_desc = (TextView) convertView.findViewById(R.id.huabao_list_item_desc); //简介
			holder.huabao_list_item_like_count = (TextView) convertView.findViewById(R.id.huabao_list_item_like_count); //点赞数
			holder.huabao_list_item_comment_count = (TextView) convertView.findViewById(R.id.huabao_list_item_comment_count); //评论数
			holder.huabao_list_item_like_image = (ImageView) convertView.findViewById(R.id.huabao_list_item_like_image); //点赞
			holder.huabao_list_item_comment_image = (ImageView) convertView.findViewById(R.id.huabao_list_item_comment_image); //评论
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// String.split drops trailing empty strings, so "A,B," yields two URLs; each bind gives
		// the grid a new adapter.
		String[] imageurls = mList.get(position).get("imageurl").toString().split(",");
		holder.huabao_list_item_gridview.setAdapter(new IndexFindGridAdapter(imageurls, context, "画报页",mList.get(position).get("subject").toString()));
		
		// Html.fromHtml renders any markup in the subject and intro instead of showing the tags.
		holder.huabao_list_item_title.setText(Html.fromHtml(mList.get(position).get("subject").toString())); //标题
		holder.huabao_list_item_desc.setText(Html.fromHtml(mList.get(position).get("intro").toString())); //简介
		holder.huabao_list_item_like_count.setText(mList.get(position).get("liketimes").toString()); //点赞数
		holder.huabao_list_item_comment_count.setText(mList.get(position).get("replies").toString()); //评论数
		
		// The tag mirrors the like state, so the click handler reads the current state from the
		// view and not from the bind-time data.
		if(mList.get(position).get("isliked").toString().equals("1")){
			holder.huabao_list_item_like_image.setImageResource(R.drawable.salon_liked); //已点赞
			holder.huabao_list_item_like_image.setTag("1");
		}else{
			holder.huabao_list_item_like_image.setImageResource(R.drawable.salon_like); //未点赞
			holder.huabao_list_item_like_image.setTag("0");
		}
		
		// A new listener is set on every bind so that it captures this bind's position and holder
		// and not those of a recycled row.
		holder.huabao_list_item_like_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				String uid = sp.getString("uid", "");
				// With no stored uid the user is sent to Login, and the like state stays as it is.
				if(uid.equals("")){
					context.startActivity(new Intent(context, Login.class));
				}else{
					// Liked → unlike: liketimes "12" shows 11, the row stores "11" and DoLike("1")
					// sends op=unlike; otherwise +1 and DoLike("0"). Offline, the local change
					// stays and no request is sent. A liketimes that is not integer text makes
					// parseInt throw.
					if(holder.huabao_list_item_like_image.getTag().toString().equals("1")){
						holder.huabao_list_item_like_image.setImageResource(R.drawable.salon_like);
						holder.huabao_list_item_like_image.setTag("0");
						int liketimes = Integer.parseInt(mList.get(position).get("liketimes").toString()) -1;
						holder.huabao_list_item_like_count.setText(liketimes+"");
						mList.get(position).put("isliked", "0");
						mList.get(position).put("liketimes", liketimes+"");
						if(commonUtil.isNetworkAvailable()){
							new DoLike("1", mList.get(position).get("tid").toString()).execute();
						}
					}else{
						holder.huabao_list_item_like_image.setImageResource(R.drawable.salon_liked);
						holder.huabao_list_item_like_image.setTag("1");
						int liketimes = Integer.parseInt(mList.get(position).get("liketimes").toString()) +1;
						holder.huabao_list_item_like_count.setText(liketimes+"");
						mList.get(position).put("isliked", "1");
						mList.get(position).put("liketimes", liketimes+"");
						if(commonUtil.isNetworkAvailable()){
							new DoLike("0", mList.get(position).get("tid").toString()).execute();
						}
					}
				}
			}
		});
		
		// The like area, the comment area and the comment image all open SalonComment with this
		// row's tid.
		holder.huabao_list_item_like_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,SalonComment.class);
						intent.putExtra("tid", mList.get(position).get("tid").toString());
						context.startActivity(intent);
					}
				});
		
		holder.huabao_list_item_comment_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SalonComment.class);
				intent.putExtra("tid", mList.get(position).get("tid").toString());
				context.startActivity(intent);
			}
		});

		holder.huabao_list_item_comment_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SalonComment.class);
				intent.putExtra("tid", mList.get(position).get("tid").toString());
				context.startActivity(intent);
			}
		});
		
		// Tapping anywhere else on the row opens FindHuabao for this row's tid.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,FindHuabao.class);
				intent.putExtra("tid", mList.get(position).get("tid").toString());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	/**
	 * state "0" sends op=like and any other value sends op=unlike, using the adapter's formhash.
	 */
	class DoLike extends AsyncTask<String, String, String>{

		String state = "";
		String tid = "";
		
		public DoLike(String state, String tid){
			this.state = state;
			this.tid = tid;
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String DOLIKEURL = "";
			if(state.equals("0")){
				DOLIKEURL = CommonUtil.SERVER_IP+"forum.php?mod=threadlikecp&op=like&tid="+tid+"&formhash="+formhash+"&androidflag=1";
			}else{
				DOLIKEURL = CommonUtil.SERVER_IP+"forum.php?mod=threadlikecp&op=unlike&tid="+tid+"&formhash="+formhash+"&androidflag=1";
			}
			// The response is discarded, so a failed request does not undo the like state already
			// shown.
			jp.makeHttpRequest(DOLIKEURL, "GET",params);
			
			return null;
		}
	}
}
