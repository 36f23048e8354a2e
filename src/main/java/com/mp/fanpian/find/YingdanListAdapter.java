/*
 * Binds a list of film-list maps (keys "image", "name", "desc", "ctid") to rows of
 * yingdan_list_item, sizing each row's image from the screen width read once in the constructor.
 * getView inflates or reuses a row through ViewHolder, shows a rotating placeholder unless the
 * image view already carries this row's URL as its tag, then asks the shared ImageLoader for the
 * real image and sets the texts. A row click logs an analytics event with the list name and opens
 * MyFollowYingdan with the row's fields. The inner DoLike task sends a like or unlike GET using
 * the formhash given to the constructor.
 */
package com.mp.fanpian.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class YingdanListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private CommonUtil commonUtil;
	private JSONParser jp;
	/**
	 * Screen width in pixels, taken once in the constructor and used to size every row's image and
	 * content area.
	 */
	private int width=0;
	private int height=0;
	/**
	 * Public so callers can replace or extend the rows; getCount, getItem and getView read it
	 * directly on each call.
	 */
	public List<Map<String, Object>> mList;
	private ImageLoader imageLoader;
	private Context context;
    /**
     * Handed in by the caller and appended to every DoLike URL.
     */
    private String formhash="";

	/**
	 * The context must be an Activity, because the constructor casts it to read the display
	 * metrics; a null or empty pList is replaced by a new empty list so getCount never sees null.
	 */
	public YingdanListAdapter(Context context, List<Map<String, Object>> pList,String ptformhash) {
		mInflater = LayoutInflater.from(context);
		this.context=context;
		this.formhash=ptformhash;
		commonUtil=new CommonUtil(context);
		jp=new JSONParser(context);
		imageLoader=ImageLoader.getInstance();	
		DisplayMetrics dm=new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);	
		width=dm.widthPixels;
		height=dm.heightPixels;
		if (pList == null || pList.size() <= 0) {
			this.mList = new ArrayList<Map<String,Object>>();
		}else {
			this.mList = pList;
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
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Sizes are set only when a row is first inflated; a reused convertView keeps them and
		// brings its holder back through the tag.
		if (convertView== null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.yingdan_list_item, null);
			holder. yingdan_list_item_image = (ImageView)convertView.findViewById(R.id.yingdan_list_item_image);
			holder. yingdan_list_item_title = (TextView)convertView.findViewById(R.id.yingdan_list_item_title);
			holder. yingdan_list_item_desc = (TextView)convertView.findViewById(R.id.yingdan_list_item_desc);
			holder. yingdan_list_item_content_layout = (RelativeLayout)convertView.findViewById(R.id.yingdan_list_item_content_layout);
			ViewGroup.LayoutParams mParams=holder. yingdan_list_item_image.getLayoutParams();
			mParams.width=width;
			// Division happens before multiplying: a 1080-pixel screen gives 1080/5=216, so the
			// image is 648 pixels high and the content area at least 432.
			mParams.height=width/5*3;
			holder. yingdan_list_item_content_layout.setMinimumHeight(width/5*2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When the tag already equals this row's image URL, the view is taken to show that image
		// and no placeholder is set, so a rebound row does not flash.
		if(holder. yingdan_list_item_image.getTag()!=null&&holder. yingdan_list_item_image.getTag().toString().equals(mList.get(position).get("image").toString()))
		{
			
		}else
		{
			// Rotating placeholder shown until the real image is loaded
			switch ((position)%9) {
			// The placeholder cycles over nine drawables by position; position 10 gives 10%9=1 and
			// so b2.
			case 0:
				holder. yingdan_list_item_image.setImageResource(R.drawable.b1);
				break;
			case 1:
				holder. yingdan_list_item_image.setImageResource(R.drawable.b2);
				break;
			case 2:
				holder. yingdan_list_item_image.setImageResource(R.drawable.b3);
				break;
			case 3:
				holder. yingdan_list_item_image.setImageResource(R.drawable.b4);
				break;
			case 4:
				holder. yingdan_list_item_image.setImageResource(R.drawable.b5);
				break;
			case 5:
				holder. yingdan_list_item_image.setImageResource(R.drawable.b6);
				break;
			case 6:
				holder. yingdan_list_item_image.setImageResource(R.drawable.b7);
				break;
			case 7:
				holder. yingdan_list_item_image.setImageResource(R.drawable.b8);
				break;
			case 8:
				holder. yingdan_list_item_image.setImageResource(R.drawable.b9);
				break;
			default:
				holder. yingdan_list_item_image.setImageResource(R.drawable.empty_photo);
				break;
			}
		}
		// The loader is asked on every bind, including when the placeholder step was skipped.
		imageLoader.loadImage(mList.get(position).get("image")
				.toString(),holder. yingdan_list_item_image,true);
		holder. yingdan_list_item_title.setText(mList.get(position).get("name")
				.toString());
		holder. yingdan_list_item_desc.setText(mList.get(position).get("desc")
				.toString());
		
		// A new listener is set on each bind so a recycled row opens the entry it now shows, read
		// through the final position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject eventproperty=new JSONObject();
				try {
					// A failed put only prints the stack trace; the event below is still sent.
					eventproperty.put("影单名", mList.get(position).get("name").toString());
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				ZhugeSDK.getInstance().onEvent(context, "V3.1_影单页点击影单cell",eventproperty );
				// Each of the four keys must be present in the row map, because toString is called
				// on its value.
				Intent mIntent = new Intent(context, MyFollowYingdan.class); 
				mIntent.putExtra("ctid", mList.get(position).get("ctid").toString()); 	
				mIntent.putExtra("title", mList.get(position).get("name").toString()); 	
				mIntent.putExtra("desc", mList.get(position).get("desc").toString()); 	
				mIntent.putExtra("image", mList.get(position).get("image").toString()); 	
				mIntent.putExtra("from", "影单详情页"); 
				context.startActivity(mIntent);
			}
		});
	
		return convertView;
	}

	/**
	 * Holds a row's four child views; stored as the row view's tag so findViewById runs once per
	 * inflated row.
	 */
	public final class ViewHolder {
		private ImageView yingdan_list_item_image;
		private RelativeLayout yingdan_list_item_content_layout;
		private TextView yingdan_list_item_title;
		private TextView yingdan_list_item_desc;
	}
	
	// Sends a like ("0") or unlike request for a thread
	class DoLike extends AsyncTask<String, String, String> {
		String state="";
		String tid="";

		public DoLike(String pstate, String ptid) {
			this.state=pstate;
			this.tid=ptid;
		}

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(String... args) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String GetDataUrl="";
		// State "0" selects op=like; any other value, including the empty default, selects
		// op=unlike.
		if(state.equals("0"))
		{
			GetDataUrl = CommonUtil.SERVER_IP+ "forum.php?mod=threadlikecp&op=like&tid="+tid+"&formhash="+formhash+"&androidflag=1";
		}else
		{
			GetDataUrl = CommonUtil.SERVER_IP+ "forum.php?mod=threadlikecp&op=unlike&tid="+tid+"&formhash="+formhash+"&androidflag=1";
		}
        // The response is discarded and null is returned, so nothing comes back to the UI thread.
        jp.makeHttpRequest(GetDataUrl, "GET", params);
		return null;
	  }
	}
}
