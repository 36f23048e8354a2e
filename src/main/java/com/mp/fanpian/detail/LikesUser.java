/*
 * Shows, in a grid, the users who liked the thread whose tid comes in the intent, with an optional
 * title from the intent. GetLikeUser fetches the likers list in the background and turns each
 * entry into a map holding uid, username and an avatar URL built by CommonUtil; its onPostExecute
 * toggles the empty-state view and binds a UsersAdapter to the grid. Tapping a cell logs an
 * analytics event and opens FindOther with that user's uid and username. onResume and onPause
 * report the screen to the analytics SDKs.
 */
package com.mp.fanpian.detail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.back.SwipeBackActivity;
import com.mp.fanpian.find.FindOther;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikesUser extends SwipeBackActivity {
 
	private GridView likes_user_gridview;
	/**
	 * Filled only by GetLikeUser's background work and read in its onPostExecute; each run
	 * appends, so it would hold duplicates if the task ran twice.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	private JSONParser jp;
	private CommonUtil commonUtil = new CommonUtil(this);
	private String tid = "";
	private ImageView likes_user_back;
	private TextView likes_user_title;
	private LinearLayout likes_user_nodata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(this);
		setContentView(R.layout.likes_user);
		overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
		jp = new JSONParser(this);
		
		initAttr();
	}

	private void initAttr() {
		tid = getIntent().getStringExtra("tid");
		
		likes_user_back = (ImageView) findViewById(R.id.likes_user_back);
		likes_user_gridview = (GridView) findViewById(R.id.likes_user_gridview);
		likes_user_title = (TextView) findViewById(R.id.likes_user_title);
		likes_user_nodata = (LinearLayout) findViewById(R.id.likes_user_nodata) ;
		// Without a title extra the layout's own title text stays.
		if (getIntent().getStringExtra("title") != null) {
			likes_user_title.setText(getIntent().getStringExtra("title"));
		}
		
		likes_user_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
						overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
					}
				});
		// With no network nothing is fetched, and the grid and empty-state view stay as the layout
		// defines them.
		if(commonUtil.isNetworkAvailable()) {
			new GetLikeUser().execute();
		}
	}

    /**
     *帖子点赞的用户
     *
     */
    class GetLikeUser extends AsyncTask <String, String, String>{
        boolean Net = true;
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
		    String url = CommonUtil.SERVER_IP + "forum.php?mod=viewthread_likers&tid=" + tid + "&androidflag=1&from=android";
		    JSONObject json = jp.makeHttpRequest(url, "GET", params);
			if (json == null) {
				Net = false;
			} else {
				try {			
					JSONObject j = json.getJSONObject("data");
					JSONArray jsonArray = j.getJSONArray("list");
					// Each list entry becomes one map; a missing uid or username stops the loop,
					// keeping the entries already added.
					for (int i=0; i<jsonArray.length(); i++) {
						JSONObject c = jsonArray.getJSONObject(i);
						String uid = c.get("uid").toString();
						String username = c.get("username").toString();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("uid", uid);
						map.put("username", username);
						// Asks CommonUtil for the medium avatar URL of this uid, which the adapter
						// later loads into the cell.
						map.put("userimage", commonUtil.getImageUrl(uid, "middle"));
						mapList.add(map);
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty list, whether from no likers, a failed request or a parse error, shows the
			// empty-state view; the adapter is set either way.
			if (mapList.size()==0) {
				likes_user_nodata.setVisibility(View.VISIBLE);
			} else {
				likes_user_nodata.setVisibility(View.GONE);
			}
			UsersAdapter adapter = new UsersAdapter(mapList);
			likes_user_gridview.setAdapter(adapter);
		}
    	
    }
	class UsersAdapter extends BaseAdapter{
		private LayoutInflater mInflater = LayoutInflater.from(LikesUser.this);
		private List<Map<String, Object>> mList;
		 
		public UsersAdapter(List<Map<String, Object>> pList) {
		    // A null or empty list is replaced by a fresh empty one, so getCount returns 0 instead
		    // of failing.
		    if(pList != null && pList.size() > 0) {
		    	mList = pList;
		    }else {
		    	mList = new ArrayList<Map<String, Object>>();
		    }
		}
		 
	    @Override
	     public int getCount() {
	         return mList.size();
	    }
		 
	    @Override
	    public Object getItem(int arg0) {
	        return mList.get(arg0);
	    }
		 
	    @Override
	    public long getItemId(int arg0) {
	        // Positions double as ids, since the maps carry no numeric key.
	        return arg0;
	    }
	    
	    @Override
	    public View getView(final int position, View convertView, ViewGroup arg2) {
	        ViewHolder holder;
	        // Recycled cells reuse their ViewHolder from the tag, saving view lookups on every
	        // scroll.
	        if(convertView == null) {
	        	holder = new ViewHolder();
	        	convertView = mInflater.inflate(R.layout.likes_user_item, null);
	        	holder.likess_user_item_image = (ImageView) convertView.findViewById(R.id.likess_user_item_image);
	        	holder.likess_user_item_text = (TextView) convertView.findViewById(R.id.likess_user_item_text);
	        	convertView.setTag(holder);
	        }else {
	        	holder = (ViewHolder) convertView.getTag();
	        }
		 
	        // Resetting to the placeholder first keeps a recycled cell from showing the previous
	        // user's avatar while the new one loads.
	        holder.likess_user_item_image.setImageResource(R.drawable.noavatar_small);
	        ImageLoader.getInstance().loadImage(mList.get(position).get("userimage").toString(), holder.likess_user_item_image, true);
	        holder.likess_user_item_text.setText(mList.get(position).get("username").toString());
	        // A new listener is set on each bind so the captured position always matches the
	        // cell's current user.
	        convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					JSONObject eventObject = new JSONObject();
					try {
						eventObject.put("所点击用户名", mList.get(position).get("username").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sends a click event with the tapped username as its property before opening
					// the profile.
					ZhugeSDK.getInstance().onEvent(LikesUser.this, "V3.1_赞过的人页点击头像", eventObject);
					Intent intent = new Intent(LikesUser.this, FindOther.class);
					intent.putExtra("uid", mList.get(position).get("uid").toString());
					intent.putExtra("username", mList.get(position).get("username").toString());
					startActivity(intent);
				}
			});
	        return convertView;
	    }
	    public final class ViewHolder{
	    	public ImageView likess_user_item_image;
	    	public TextView likess_user_item_text;
		}
    }
	@Override
    public void onBackPressed() {
    	super.onBackPressed();
    	overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
    }
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The analytics SDK is re-initialised with this activity on every resume, next to the
		// other SDK's onResume call.
		ZhugeSDK.getInstance().init(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
