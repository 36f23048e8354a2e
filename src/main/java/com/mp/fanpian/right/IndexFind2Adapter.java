/*
 * Backs a list of mixed feed cards: each row's map has a "type" string that picks one of seven
 * card sections in a shared row layout, and the chosen section is filled from that map's other
 * keys. getView inflates the row once and caches its views in a ViewHolder, then on every bind
 * shows one section, hides the other six and reassigns all click listeners so recycled rows never
 * keep another row's handlers. Clicks log an analytics event tagged with ZhugeName, then open a
 * detail screen, a popup, the music service or a network task. Like toggles first change the row
 * map and its views, then send DoLikes, which needs formhash and the shared JSONParser.
 */
package com.mp.fanpian.right;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.detail.DoDeleteScore;
import com.mp.fanpian.detail.DoScore;
import com.mp.fanpian.find.FindPop;
import com.mp.fanpian.find.MovieClipDetail;
import com.mp.fanpian.find.MyFollowYingdan;
import com.mp.fanpian.left.DoLike;
import com.mp.fanpian.salon.SalonComment;
import com.mp.fanpian.salon.SalonDetail;
import com.mp.fanpian.salon.SalonPart;
import com.mp.fanpian.see.VideoViewActivity2;
import com.mp.fanpian.service.MusicService;
import com.mp.fanpian.userinfo.Login;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter whose data is the mutable list mList; besides its views, it writes "isliked",
 * "liketimes" and "isseen" back into the row maps so that later binds show what the user toggled.
 */
public class IndexFind2Adapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private Context context=null;
	/**
	 * Shared image loader, fetched from ImageLoader.getInstance with a pool of 3 in LIFO order, so
	 * the most recently requested rows load first while the list scrolls.
	 */
	private ImageLoader imageLoader;
	/**
	 * HTTP helper used both by DoLikes for like/unlike calls and, through DoDeleteScore, when a
	 * "seen" mark is removed.
	 */
	private JSONParser jp;
	/**
	 * Form token added to every like, score and delete request; it is public, and DoLikes reads it
	 * only when the task runs, so a new value set from outside applies to requests sent
	 * afterwards.
	 */
	public String formhash;
	/**
	 * Row data; every map must hold a non-null "type", plus the keys its card reads, or toString()
	 * on a missing value throws while binding or when a button is clicked.
	 */
	public List<Map<String, Object>> mList;
	private CommonUtil commonUtil;
	/**
	 * Name of the hosting screen; only the value "IndexFind" turns on the category tag labels and
	 * the collection card's action button.
	 */
	private String from="";
	/**
	 * Screen width in pixels, measured once in the constructor; all card image sizes are derived
	 * from it, so a rotation is not reflected until a new adapter is built.
	 */
	private int width=0;
	private int height=0;
	/**
	 * Passed unchanged to every FindPop this adapter creates; the adapter itself never reads it.
	 */
	private String ctid="";
	/**
	 * Page name put into each analytics event name as "V3.1_" + ZhugeName + action; a few branches
	 * also test it to choose between cell event names or to skip the event.
	 */
	private String ZhugeName="";
	private int progress=0;
	
	/**
	 * Row index of the last row the user acted on (opening details, scoring, or asking to un-mark
	 * "seen"); showDeleteScore relies on it being set right before it is called.
	 */
	public int clickPosition=0;
	
	/**
	 * Needs an Activity as context, because the constructor casts it to read display metrics and
	 * the score click later calls startActivityForResult on it.
	 */
	public IndexFind2Adapter(Context context,List<Map<String, Object>> pList,String formhash,String from,String ctid,String ZhugeName) {
		mInflater = LayoutInflater.from(context);
		this.context=context;
		this.formhash=formhash;
		this.from=from;
		this.ctid=ctid;
		this.ZhugeName=ZhugeName;
		commonUtil=new CommonUtil(context);
		jp=new JSONParser(context);
		imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		// The window's default display gives the full pixel width and height; only the width is
		// used below to size card images.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm); 
		width=dm.widthPixels; //获取宽度
		height=dm.heightPixels;   //获取高度
		// A non-empty list is kept by reference, so the caller can add rows and call
		// notifyDataSetChanged; a null or empty list is swapped for a new private ArrayList, so
		// later additions to the caller's empty list will not show here.
		if(pList!=null&&pList.size()>0) {
            mList=pList;
        }else {
            mList=new ArrayList<Map<String,Object>>();
        }
		
	}
	
	
    /**
     * Row count comes straight from mList, so an empty list shows no rows and never reaches
     * getView.
     */
    @Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Uses the position as the id, so ids are not stable when rows are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one row: reuses or builds the holder, picks the card section from the "type" value,
	 * fills it, and sets listeners that capture the final position, so a click always acts on the
	 * row index bound at that moment.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a brand-new row inflates the layout and runs findViewById; recycled rows reach
		// their views through the tag set below, which is what keeps scrolling cheap.
		if (convertView == null) {			
			holder = new ViewHolder();			
			// Inflated with no parent, so the layout's root layout params are not applied and each
			// card's image sizes are set by hand instead.
			convertView = mInflater.inflate(R.layout.index_find_item2, null);
			holder.if_collection=(LinearLayout) convertView.findViewById(R.id.if_collection);
			holder.if_collection_image=(ImageView) convertView.findViewById(R.id.if_collection_image);
			holder.if_collection_title=(TextView) convertView.findViewById(R.id.if_collection_title);
			holder.if_collection_desc=(TextView) convertView.findViewById(R.id.if_collection_desc);
			holder.if_collection_see=(TextView) convertView.findViewById(R.id.if_collection_see);
			holder.if_collection_tag=(TextView) convertView.findViewById(R.id.if_collection_tag);
			holder.if_collection_image_title=(TextView) convertView.findViewById(R.id.if_collection_image_title);
			holder.if_collection_image_view=convertView.findViewById(R.id.if_collection_image_view);
			holder.if_collection_content_layout=(RelativeLayout) convertView.findViewById(R.id.if_collection_content_layout);
			// Collection images get the full screen width and a height of width/5*3 with integer
			// division done first; for a 1080 px screen that is 216*3 = 648 px, and for 1079 px it
			// is 215*3 = 645 px. The overlay view matches the image so both cover the same area.
			LayoutParams para = holder.if_collection_image.getLayoutParams();
			para.width = width;
			para.height = width/5*3;	
			LayoutParams para2 = holder.if_collection_image_view.getLayoutParams();
			para2.width = width;
			para2.height = width/5*3;			
			
			holder.if_threadarticle=(LinearLayout) convertView.findViewById(R.id.if_threadarticle);
			holder.if_threadarticle_like_layout=(LinearLayout) convertView.findViewById(R.id.if_threadarticle_like_layout);
			holder.if_threadarticle_like_count=(TextView) convertView.findViewById(R.id.if_threadarticle_like_count);
			holder.if_threadarticle_comment_layout=(LinearLayout) convertView.findViewById(R.id.if_threadarticle_comment_layout);
			holder.if_threadarticle_comment_count=(TextView) convertView.findViewById(R.id.if_threadarticle_comment_count);			
			holder.if_threadarticle_image=(ImageView) convertView.findViewById(R.id.if_threadarticle_image);
			holder.if_threadarticle_like_image=(ImageView) convertView.findViewById(R.id.if_threadarticle_like_image);			
			holder.if_threadarticle_more=(LinearLayout) convertView.findViewById(R.id.if_threadarticle_more);
			holder.if_threadarticle_title=(TextView) convertView.findViewById(R.id.if_threadarticle_title);
			holder.if_threadarticle_desc=(TextView) convertView.findViewById(R.id.if_threadarticle_desc);
			holder.if_threadarticle_tag=(TextView) convertView.findViewById(R.id.if_threadarticle_tag);
			
			holder.if_threadgallery=(LinearLayout) convertView.findViewById(R.id.if_threadgallery);
			holder.if_threadgallery_like_layout=(LinearLayout) convertView.findViewById(R.id.if_threadgallery_like_layout);
			holder.if_threadgallery_comment_layout=(LinearLayout) convertView.findViewById(R.id.if_threadgallery_comment_layout);
			holder.if_threadgallery_gridview=(GridView) convertView.findViewById(R.id.if_threadgallery_gridview);
			holder.if_threadgallery_title=(TextView) convertView.findViewById(R.id.if_threadgallery_title);
			holder.if_threadgallery_desc=(TextView) convertView.findViewById(R.id.if_threadgallery_desc);
			holder.if_threadgallery_like_image=(ImageView) convertView.findViewById(R.id.if_threadgallery_like_image);
			holder.if_threadgallery_like_count=(TextView) convertView.findViewById(R.id.if_threadgallery_like_count);
			holder.if_threadgallery_comment_count=(TextView) convertView.findViewById(R.id.if_threadgallery_comment_count);
			holder.if_threadgallery_more=(LinearLayout) convertView.findViewById(R.id.if_threadgallery_more);
			holder.if_threadgallery_tag=(TextView) convertView.findViewById(R.id.if_threadgallery_tag);
			
			holder.if_threadmusic=(LinearLayout) convertView.findViewById(R.id.if_threadmusic);
			holder.if_threadmusic_like_layout=(LinearLayout) convertView.findViewById(R.id.if_threadmusic_like_layout);
			holder.if_threadmusic_comment_layout=(LinearLayout) convertView.findViewById(R.id.if_threadmusic_comment_layout);
			holder.if_threadmusic_image=(ImageView) convertView.findViewById(R.id.if_threadmusic_image);
			holder.if_threadmusic_start=(ImageView) convertView.findViewById(R.id.if_threadmusic_start);
			holder.if_threadmusic_like_image=(ImageView) convertView.findViewById(R.id.if_threadmusic_like_image);
			holder.if_threadmusic_like_count=(TextView) convertView.findViewById(R.id.if_threadmusic_like_count);
			holder.if_threadmusic_comment_count=(TextView) convertView.findViewById(R.id.if_threadmusic_comment_count);
			holder.if_threadmusic_title=(TextView) convertView.findViewById(R.id.if_threadmusic_title);
			holder.if_threadmusic_desc=(TextView) convertView.findViewById(R.id.if_threadmusic_desc);
			holder.if_threadmusic_more=(LinearLayout) convertView.findViewById(R.id.if_threadmusic_more);
			
			holder.if_movielines=(LinearLayout) convertView.findViewById(R.id.if_movielines);
			holder.if_movielines_like_layout=(LinearLayout) convertView.findViewById(R.id.if_movielines_like_layout);
			holder.if_movielines_comment_layout=(LinearLayout) convertView.findViewById(R.id.if_movielines_comment_layout);
			holder.if_movielines_image_layout=(RelativeLayout) convertView.findViewById(R.id.if_movielines_image_layout);
			holder.if_movielines_image_view=convertView.findViewById(R.id.if_movielines_image_view);
			holder.if_movielines_image=(ImageView) convertView.findViewById(R.id.if_movielines_image);
			holder.if_movielines_like_image=(ImageView) convertView.findViewById(R.id.if_movielines_like_image);
			holder.if_movielines_like_count=(TextView) convertView.findViewById(R.id.if_movielines_like_count);
			holder.if_movielines_comment_count=(TextView) convertView.findViewById(R.id.if_movielines_comment_count);
			holder.if_movielines_desc=(TextView) convertView.findViewById(R.id.if_movielines_desc);
			holder.if_movielines_title=(TextView) convertView.findViewById(R.id.if_movielines_title);
			holder.if_movielines_more=(LinearLayout) convertView.findViewById(R.id.if_movielines_more);
			
			holder.if_threadvideo=(LinearLayout) convertView.findViewById(R.id.if_threadvideo);
			holder.if_threadvideo_like_layout=(LinearLayout) convertView.findViewById(R.id.if_threadvideo_like_layout);
			holder.if_threadvideo_comment_layout=(LinearLayout) convertView.findViewById(R.id.if_threadvideo_comment_layout);
			holder.if_threadvideo_image=(ImageView) convertView.findViewById(R.id.if_threadvideo_image);
			holder.if_threadvideo_start=(ImageView) convertView.findViewById(R.id.if_threadvideo_start);
			holder.if_threadvideo_like_image=(ImageView) convertView.findViewById(R.id.if_threadvideo_like_image);
			holder.if_threadvideo_like_count=(TextView) convertView.findViewById(R.id.if_threadvideo_like_count);
			holder.if_threadvideo_comment_count=(TextView) convertView.findViewById(R.id.if_threadvideo_comment_count);
			holder.if_threadvideo_title=(TextView) convertView.findViewById(R.id.if_threadvideo_title);
			holder.if_threadvideo_desc=(TextView) convertView.findViewById(R.id.if_threadvideo_desc);
			holder.if_threadvideo_more=(LinearLayout) convertView.findViewById(R.id.if_threadvideo_more);
			holder.if_threadvideo_tag=(TextView) convertView.findViewById(R.id.if_threadvideo_tag);
			
			holder.if_movie=(LinearLayout) convertView.findViewById(R.id.if_movie);
			holder.if_movie_image=(ImageView) convertView.findViewById(R.id.if_movie_image);
			holder.if_movie_movie_start=(ImageView) convertView.findViewById(R.id.if_movie_movie_start);
			holder.if_movie_like_image=(ImageView) convertView.findViewById(R.id.if_movie_like_image);
			holder.if_movie_name=(TextView) convertView.findViewById(R.id.if_movie_name);
			holder.if_movie_director=(TextView) convertView.findViewById(R.id.if_movie_director);
			holder.if_movie_staring=(TextView) convertView.findViewById(R.id.if_movie_staring);
			holder.if_movie_content=(TextView) convertView.findViewById(R.id.if_movie_content);
			holder.if_movie_comment_count=(TextView) convertView.findViewById(R.id.if_movie_comment_count);
			holder.if_movie_like_count=(TextView) convertView.findViewById(R.id.if_movie_like_count);
			holder.if_movie_share=(LinearLayout) convertView.findViewById(R.id.if_movie_share);
			holder.if_movie_like_layout=(LinearLayout) convertView.findViewById(R.id.if_movie_like_layout);
			holder.if_movie_comment_layout=(LinearLayout) convertView.findViewById(R.id.if_movie_comment_layout);
			holder.if_movie_time=(TextView) convertView.findViewById(R.id.if_movie_time);
			holder.if_movie_like_text=(TextView) convertView.findViewById(R.id.if_movie_like_text);
			holder.if_movie_comment_image=(ImageView) convertView.findViewById(R.id.if_movie_comment_image);
			holder.if_movie_comment_text=(TextView) convertView.findViewById(R.id.if_movie_comment_text);
			holder.if_movie_time_title=(TextView) convertView.findViewById(R.id.if_movie_time_title);
			holder.if_movie_director_title=(TextView) convertView.findViewById(R.id.if_movie_director_title);
			holder.if_movie_staring_title=(TextView) convertView.findViewById(R.id.if_movie_staring_title);
			
			// Stores the holder on the row view so that the recycle branch below can fetch it with
			// getTag.
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Each type branch makes exactly one of the seven sections visible and hides the other
		// six, so a recycled row never shows a section left from its earlier type; "collection"
		// and "channel" share the same card.
		if(mList.get(position).get("type").toString().equals("collection")||mList.get(position).get("type").toString().equals("channel")) {
			holder.if_collection.setVisibility(View.VISIBLE);
			holder.if_threadarticle.setVisibility(View.GONE);
			holder.if_threadgallery.setVisibility(View.GONE);
			holder.if_threadmusic.setVisibility(View.GONE);
			holder.if_movielines.setVisibility(View.GONE);
			holder.if_threadvideo.setVisibility(View.GONE);
			holder.if_movie.setVisibility(View.GONE);
			
			// When the image view's tag is missing or differs from this row's "image" URL, a
			// placeholder is shown first, picked by position%9 from b1 to b9; position 10 gives
			// 10%9 = 1, so b2. Positions are non-negative here, so the default branch is not
			// reached.
			if(holder.if_collection_image.getTag()==null||!holder.if_collection_image.getTag().toString().equals(mList.get(position).get("image").toString())) {
    			//默认占位图
    			switch (position%9) {
				case 0:
					holder.if_collection_image.setImageResource(R.drawable.b1);
					break;
				case 1:
					holder.if_collection_image.setImageResource(R.drawable.b2);
					break;
				case 2:
					holder.if_collection_image.setImageResource(R.drawable.b3);
					break;
				case 3:
					holder.if_collection_image.setImageResource(R.drawable.b4);
					break;
				case 4:
					holder.if_collection_image.setImageResource(R.drawable.b5);
					break;
				case 5:
					holder.if_collection_image.setImageResource(R.drawable.b6);
					break;
				case 6:
					holder.if_collection_image.setImageResource(R.drawable.b7);
					break;
				case 7:
					holder.if_collection_image.setImageResource(R.drawable.b8);
					break;
				case 8:
					holder.if_collection_image.setImageResource(R.drawable.b9);
					break;
				default:
					holder.if_collection_image.setImageResource(R.drawable.empty_photo);
					break;
				}
        	}
			// The URL is handed to the loader on every bind, even when the tag already matches, so
			// the placeholder is only swapped when the URL differs.
			imageLoader.loadImage(mList.get(position).get("image").toString(), holder.if_collection_image,true);
			holder.if_collection_title.setText(mList.get(position).get("name").toString());
			holder.if_collection_desc.setText(mList.get(position).get("desc").toString());
			
			// Only on the "IndexFind" screen do the action button and the category label appear;
			// the collection type gets "查看"/"影单" with a normal title, while the channel type hides
			// that title and shows the name over the image instead.
			if(from.equals("IndexFind")) {
				holder.if_collection_see.setVisibility(View.VISIBLE);
				holder.if_collection_tag.setVisibility(View.VISIBLE);
				if(mList.get(position).get("type").toString().equals("collection")) {
					holder.if_collection_see.setText("查看");
					holder.if_collection_tag.setText("影单");
					holder.if_collection_title.setVisibility(View.VISIBLE);
					holder.if_collection_image_view.setVisibility(View.GONE);
					holder.if_collection_image_title.setVisibility(View.GONE);
					// The action button on a collection card logs "点击推荐cell" only when ZhugeName
					// is "推荐页", then opens MyFollowYingdan with the row's ctid, name, desc and
					// image as extras.
					holder.if_collection_see.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							JSONObject eventObject=new JSONObject();
							try {
								eventObject.put("类型", "影单"); 
								eventObject.put("名称", mList.get(position).get("name").toString());							    
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(ZhugeName.equals("推荐页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击推荐cell", eventObject);
							}
							Intent intent=new Intent(context,MyFollowYingdan.class);
							intent.putExtra("ctid", mList.get(position).get("ctid").toString());
							intent.putExtra("title", mList.get(position).get("name").toString());
							intent.putExtra("desc", mList.get(position).get("desc").toString());
							intent.putExtra("image", mList.get(position).get("image").toString());
							intent.putExtra("from", "影单详情页");			
							context.startActivity(intent);
						}
					});
				}else if(mList.get(position).get("type").toString().equals("channel")) {
					holder.if_collection_see.setText("参与");
					holder.if_collection_tag.setText("沙龙");
					holder.if_collection_title.setVisibility(View.GONE);
					holder.if_collection_image_view.setVisibility(View.VISIBLE);
					holder.if_collection_image_title.setVisibility(View.VISIBLE);
					holder.if_collection_image_title.setText(mList.get(position).get("name").toString());					
					// The channel button needs a login: an empty "uid" in the "userinfo"
					// preferences opens Login and does nothing more, otherwise it logs the event
					// and opens SalonPart with the row's ctid passed as "channelid".
					holder.if_collection_see.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							if(context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "").equals("")) {
								context.startActivity(new Intent(context,Login.class));
							}else {
								JSONObject eventObject=new JSONObject();
								try {
									eventObject.put("类型", "沙龙"); 
									eventObject.put("名称", mList.get(position).get("name").toString());							    
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(ZhugeName.equals("推荐页")) {
									ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击参与沙龙按钮", eventObject);
								}else {
									ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击参与沙龙按钮", eventObject);
								}
								Intent intent=new Intent(context,SalonPart.class);
								intent.putExtra("channelid", mList.get(position).get("ctid").toString());
								intent.putExtra("title", mList.get(position).get("name").toString());
								intent.putExtra("from", "indexfind");
								context.startActivity(intent);
							}
						}
					});
				}				
			}else {
				// On other screens the button and tag are hidden and the normal title is shown,
				// undoing any channel-style setup the recycled row may still hold.
				holder.if_collection_title.setVisibility(View.VISIBLE);
				holder.if_collection_see.setVisibility(View.GONE);
				holder.if_collection_tag.setVisibility(View.GONE);
				holder.if_collection_image_view.setVisibility(View.GONE);
				holder.if_collection_image_title.setVisibility(View.GONE);
			}
			
			// A tap on the whole card goes by type: a collection opens MyFollowYingdan like the
			// action button does, while a channel opens SalonDetail with just ctid and, unlike the
			// "参与" button, does not check for a login.
			convertView.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					if(mList.get(position).get("type").toString().equals("collection")) {
						JSONObject eventObject=new JSONObject();
						try {
							eventObject.put("类型", "影单"); 
							eventObject.put("名称", mList.get(position).get("name").toString());							    
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(ZhugeName.equals("推荐页")) {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击推荐cell", eventObject);
						}
						Intent intent=new Intent(context,MyFollowYingdan.class);
						intent.putExtra("ctid", mList.get(position).get("ctid").toString());
						intent.putExtra("title", mList.get(position).get("name").toString());
						intent.putExtra("desc", mList.get(position).get("desc").toString());
						intent.putExtra("image", mList.get(position).get("image").toString());
						intent.putExtra("from", "影单详情页");			
						context.startActivity(intent);
					}else if(mList.get(position).get("type").toString().equals("channel")) {
						JSONObject eventObject=new JSONObject();
						try {
							eventObject.put("类型", "沙龙"); 
							eventObject.put("名称", mList.get(position).get("name").toString());							    
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(ZhugeName.equals("推荐页")) {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击推荐cell", eventObject);
						}
						Intent intent=new Intent(context,SalonDetail.class);
						intent.putExtra("ctid", mList.get(position).get("ctid").toString());
						context.startActivity(intent);
					}
				}
			});

		}else if(mList.get(position).get("type").toString().equals("threadarticle")||mList.get(position).get("type").toString().equals("acinecism")) {
			// "threadarticle" and "acinecism" rows share this card; they differ only in their tag
			// text, their analytics labels and the detail screen that a row tap opens.
			holder.if_collection.setVisibility(View.GONE);
			holder.if_threadarticle.setVisibility(View.VISIBLE);
			holder.if_threadgallery.setVisibility(View.GONE);
			holder.if_threadmusic.setVisibility(View.GONE);			
			holder.if_movielines.setVisibility(View.GONE);
			holder.if_threadvideo.setVisibility(View.GONE);
			holder.if_movie.setVisibility(View.GONE);
			
			// The image is resized only when the row's "width" value is not empty, to the full
			// screen width with a height of width*3/5 (multiplication first, so 1079 px gives 647
			// px); with an empty value the view keeps whatever size it already has.
			if(!mList.get(position).get("width").toString().equals("")) {
				LayoutParams para = holder.if_threadarticle_image.getLayoutParams();
				para.width = width;
				para.height = width*3/5;
			}
        	if(holder.if_threadarticle_image.getTag()==null||!holder.if_threadarticle_image.getTag().toString().equals(mList.get(position).get("image").toString())) {
        		//默认占位图
        		switch (position%9) {
				case 0:
					holder.if_threadarticle_image.setImageResource(R.drawable.b1);
					break;
				case 1:
					holder.if_threadarticle_image.setImageResource(R.drawable.b2);
					break;
				case 2:
					holder.if_threadarticle_image.setImageResource(R.drawable.b3);
					break;
				case 3:
					holder.if_threadarticle_image.setImageResource(R.drawable.b4);
					break;
				case 4:
					holder.if_threadarticle_image.setImageResource(R.drawable.b5);
					break;
				case 5:
					holder.if_threadarticle_image.setImageResource(R.drawable.b6);
					break;
				case 6:
					holder.if_threadarticle_image.setImageResource(R.drawable.b7);
					break;
				case 7:
					holder.if_threadarticle_image.setImageResource(R.drawable.b8);
					break;
				case 8:
					holder.if_threadarticle_image.setImageResource(R.drawable.b9);
					break;
				default:
					holder.if_threadarticle_image.setImageResource(R.drawable.empty_photo);
					break;
				}
        	}
			imageLoader.loadImage(mList.get(position).get("image").toString(), holder.if_threadarticle_image,true);
			// Subject and intro may carry HTML markup, so both go through Html.fromHtml rather
			// than being shown as raw text.
			holder.if_threadarticle_title.setText(Html.fromHtml(mList.get(position).get("subject").toString()));
			holder.if_threadarticle_desc.setText(Html.fromHtml(mList.get(position).get("intro").toString()));
			
			// With from equal to "IndexFind", the tag reads "杂粮" for threadarticle and "影评" for
			// acinecism; anywhere else it is hidden.
			if(from.equals("IndexFind")) {
				holder.if_threadarticle_tag.setVisibility(View.VISIBLE);
				if(mList.get(position).get("type").toString().equals("threadarticle")) {
					holder.if_threadarticle_tag.setText("杂粮");					
				}else if(mList.get(position).get("type").toString().equals("acinecism")) {
					holder.if_threadarticle_tag.setText("影评");		
				}
			}else {
				holder.if_threadarticle_tag.setVisibility(View.GONE);
			}
			
			// The like icon's tag mirrors "isliked" as "1" or "0"; the click handler reads the tag
			// rather than the map, so the two must be set together on every bind and on every
			// toggle.
			if(mList.get(position).get("isliked").toString().equals("1")) {
				holder.if_threadarticle_like_image.setImageResource(R.drawable.salon_liked);
				holder.if_threadarticle_like_image.setTag("1");
			}else {
				holder.if_threadarticle_like_image.setImageResource(R.drawable.salon_like);
				holder.if_threadarticle_like_image.setTag("0");
			}
			holder.if_threadarticle_like_count.setText(mList.get(position).get("liketimes").toString());
			// Like toggle pattern used by four of the cards: no uid in preferences opens Login;
			// otherwise it logs the event, flips the icon and tag, changes the count by one,
			// writes "isliked" and "liketimes" back into the row map so a rebind keeps the change,
			// and then, if the network is up, sends DoLikes.
			holder.if_threadarticle_like_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "").equals("")) {
						context.startActivity(new Intent(context,Login.class));
					}else {
						// Tag "1" means already liked, so this branch removes the like; its event
						// carries "取消赞" as the result, while the other branch carries "赞".
						if(holder.if_threadarticle_like_image.getTag().toString().equals("1")) {
							if(mList.get(position).get("type").toString().equals("threadarticle")) {
								JSONObject eventObject=new JSONObject();
								try {
									eventObject.put("类型", "杂粮");
									eventObject.put("名称", mList.get(position).get("subject").toString());
									eventObject.put("操作结果", "取消赞");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(ZhugeName.equals("推荐页")) {
									ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
								}else if(ZhugeName.equals("杂粮页")) {
									ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
								}else {
									ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
								}
							}else if(mList.get(position).get("type").toString().equals("acinecism")) {
								JSONObject eventObject=new JSONObject();
								try {
									eventObject.put("类型", "影评");
									eventObject.put("名称", mList.get(position).get("subject").toString());
									eventObject.put("操作结果", "取消赞");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(ZhugeName.equals("推荐页")) {
									ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
								}else if(ZhugeName.equals("影评页")) {
									ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
								}else {
									ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
								}
							}
							
							holder.if_threadarticle_like_image.setImageResource(R.drawable.salon_like);
							holder.if_threadarticle_like_image.setTag("0");
							// The new count comes from the map, not the view: "liketimes" of "12"
							// becomes 11 and is stored back as "11"; a value that is not a plain
							// integer makes parseInt throw.
							int likes=Integer.parseInt(mList.get(position).get("liketimes").toString())-1;
							mList.get(position).put("isliked", "0");
							mList.get(position).put("liketimes", likes+"");
							holder.if_threadarticle_like_count.setText(likes+"");
							
							// With no network the local change stays in place and no request is
							// sent, so the view and the server can disagree until the list is
							// reloaded. State "1" asks DoLikes to unlike.
							if(commonUtil.isNetworkAvailable()) {
								new DoLikes("1",mList.get(position).get("tid").toString()).execute();
							}
						}else {
							if(mList.get(position).get("type").toString().equals("threadarticle")) {
								JSONObject eventObject=new JSONObject();
								try {
									eventObject.put("类型", "杂粮"); 
									eventObject.put("名称", mList.get(position).get("subject").toString());
									eventObject.put("操作结果", "赞");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(ZhugeName.equals("推荐页")) {
									ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
								}else if(ZhugeName.equals("杂粮页")) {
									ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
								}else {
									ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
								}
							}else if(mList.get(position).get("type").toString().equals("acinecism")) {
								JSONObject eventObject=new JSONObject();
								try {
									eventObject.put("类型", "影评"); 
									eventObject.put("名称", mList.get(position).get("subject").toString());
									eventObject.put("操作结果", "赞");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(ZhugeName.equals("推荐页")) {
									ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
								}else if(ZhugeName.equals("影评页")) {
									ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
								}else {
									ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
								}
							}
							
							holder.if_threadarticle_like_image.setImageResource(R.drawable.salon_liked);
							holder.if_threadarticle_like_image.setTag("1");
							int likes=Integer.parseInt(mList.get(position).get("liketimes").toString())+1;
							mList.get(position).put("isliked", "1");
							mList.get(position).put("liketimes", likes+"");
							holder.if_threadarticle_like_count.setText(likes+"");
							
							if(commonUtil.isNetworkAvailable()) {
								// State "0" makes DoLikes call the like operation.
								new DoLikes("0",mList.get(position).get("tid").toString()).execute();
							}
						}
					}
				}
			});
			
			// The comment count shows "replies"; tapping it opens SalonComment for the row's tid
			// with "showkey" set to "1".
			holder.if_threadarticle_comment_count.setText(mList.get(position).get("replies").toString());
			holder.if_threadarticle_comment_layout.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					if(mList.get(position).get("type").toString().equals("threadarticle")) {
						JSONObject eventObject=new JSONObject();
						try {
							eventObject.put("类型", "杂粮"); 
							eventObject.put("名称", mList.get(position).get("subject").toString());							    
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(ZhugeName.equals("推荐页")) {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
						}else if(ZhugeName.equals("杂粮页")) {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
						}else {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
						}
					}else if(mList.get(position).get("type").toString().equals("acinecism")) {
						JSONObject eventObject=new JSONObject();
						try {
							eventObject.put("类型", "影评"); 
							eventObject.put("名称", mList.get(position).get("subject").toString());							    
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(ZhugeName.equals("推荐页")) {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
						}else if(ZhugeName.equals("影评页")) {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
						}else {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
						}
					}
					Intent intent=new Intent(context,SalonComment.class);					
					intent.putExtra("tid", mList.get(position).get("tid").toString());	
					intent.putExtra("showkey", "1");
					context.startActivity(intent);
				}
			});
			
			// The "more" button logs "cell点击更多按钮" on the recommend page and "点击更多按钮" elsewhere,
			// then builds a FindPop from the row's values plus this adapter and its position.
			holder.if_threadarticle_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mList.get(position).get("type").toString().equals("threadarticle")) {
						JSONObject eventObject=new JSONObject();
						try {
							eventObject.put("类型", "杂粮"); 
							eventObject.put("名称", mList.get(position).get("subject").toString());							    
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(ZhugeName.equals("推荐页")) {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"cell点击更多按钮", eventObject);
						}else if(ZhugeName.equals("杂粮页")) {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击更多按钮", eventObject);
						}else {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击更多按钮", eventObject);
						}
					}else if(mList.get(position).get("type").toString().equals("acinecism")) {
						JSONObject eventObject=new JSONObject();
						try {
							eventObject.put("类型", "影评"); 
							eventObject.put("名称", mList.get(position).get("subject").toString());							    
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(ZhugeName.equals("推荐页")) {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"cell点击更多按钮", eventObject);
						}else if(ZhugeName.equals("影评页")) {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击更多按钮", eventObject);
						}else {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击更多按钮", eventObject);
						}
					}					
					// FindPop gets the movie tid, the row type, the tokens, the text and image,
					// the adapter and the position; the last argument is left empty for articles,
					// while music and video cards pass their media URL there.
					new FindPop(context,mList.get(position).get("movietid").toString(),mList.get(position).get("type").toString(),formhash,
							ctid,mList.get(position).get("tid").toString(),mList.get(position).get("subject").toString(),mList.get(position).get("intro").toString(),
							mList.get(position).get("image").toString(),from,IndexFind2Adapter.this,position,"");
				}
			});
			
			// A card tap records clickPosition, logs a cell event only for the recommend page or
			// the card's own page, and opens FindWenzhang for threadarticle or FindYingping for
			// acinecism, passing only the tid.
			convertView.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {		
					clickPosition=position;
					if(mList.get(position).get("type").toString().equals("threadarticle")) {
						JSONObject eventObject=new JSONObject();
						try {
							eventObject.put("类型", "杂粮"); 
							eventObject.put("名称", mList.get(position).get("subject").toString());							    
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(ZhugeName.equals("推荐页")) {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击推荐cell", eventObject);
						}else if(ZhugeName.equals("杂粮页")) {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击杂粮cell", eventObject);
						}
						Intent intent=new Intent(context,FindWenzhang.class);
						intent.putExtra("tid", mList.get(position).get("tid").toString());
						context.startActivity(intent);
					}else if(mList.get(position).get("type").toString().equals("acinecism")) {
						JSONObject eventObject=new JSONObject();
						try {
							eventObject.put("类型", "影评"); 
							eventObject.put("名称", mList.get(position).get("subject").toString());							    
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(ZhugeName.equals("推荐页")) {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击推荐cell", eventObject);
						}else if(ZhugeName.equals("影评页")) {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击影评cell", eventObject);
						}
						Intent intent=new Intent(context,FindYingping.class);
						intent.putExtra("tid", mList.get(position).get("tid").toString());
						context.startActivity(intent);
					}							
				}
			});		
			
		}else if(mList.get(position).get("type").toString().equals("threadgallery")) {
			// Gallery cards show a grid of images in place of a single cover, so this branch has
			// no placeholder step.
			holder.if_collection.setVisibility(View.GONE);
			holder.if_threadarticle.setVisibility(View.GONE);
			holder.if_threadgallery.setVisibility(View.VISIBLE);
			holder.if_threadmusic.setVisibility(View.GONE);			
			holder.if_movielines.setVisibility(View.GONE);
			holder.if_threadvideo.setVisibility(View.GONE);
			holder.if_movie.setVisibility(View.GONE);
			
			// The grid's tag holds the row's subject, and the grid adapter is rebuilt only when
			// the subject changes; "imageurl" is split on commas, so "a,b,c" gives three image
			// URLs. Two rows with the same subject keep the first row's grid.
			if(holder.if_threadgallery_gridview.getTag()==null||(!holder.if_threadgallery_gridview.getTag().toString().equals(mList.get(position).get("subject").toString()))) {
				holder.if_threadgallery_gridview.setTag(mList.get(position).get("subject").toString());
				holder.if_threadgallery_gridview.setAdapter(new IndexFindGridAdapter(mList.get(position).get("imageurl").toString().split(","),context,ZhugeName,mList.get(position).get("subject").toString()));
			}			
			holder.if_threadgallery_title.setText(Html.fromHtml(mList.get(position).get("subject").toString()));
			holder.if_threadgallery_desc.setText(Html.fromHtml(mList.get(position).get("intro").toString()));
			
			// The gallery tag label is shown only on "IndexFind"; its text is not set here, so it
			// keeps whatever the layout defines.
			if(from.equals("IndexFind")) {
				holder.if_threadgallery_tag.setVisibility(View.VISIBLE);
			}else {
				holder.if_threadgallery_tag.setVisibility(View.GONE);
			}
			
			if(mList.get(position).get("isliked").toString().equals("1")) {
				holder.if_threadgallery_like_image.setImageResource(R.drawable.salon_liked);
				holder.if_threadgallery_like_image.setTag("1");
			}else {
				holder.if_threadgallery_like_image.setImageResource(R.drawable.salon_like);
				holder.if_threadgallery_like_image.setTag("0");
			}
			holder.if_threadgallery_like_count.setText(mList.get(position).get("liketimes").toString());
			// Same like toggle as the article card, with "画报" as the event type; the map update
			// keeps the count right when the row is rebound.
			holder.if_threadgallery_like_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "").equals("")) {
						context.startActivity(new Intent(context,Login.class));
					}else {
						if(holder.if_threadgallery_like_image.getTag().toString().equals("1")) {
							JSONObject eventObject=new JSONObject();
							try {
								eventObject.put("类型", "画报");
								eventObject.put("名称", mList.get(position).get("subject").toString());
								eventObject.put("操作结果", "取消赞");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(ZhugeName.equals("推荐页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}else if(ZhugeName.equals("画报页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}else {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}
							
							holder.if_threadgallery_like_image.setImageResource(R.drawable.salon_like);
							holder.if_threadgallery_like_image.setTag("0");
							int likes=Integer.parseInt(mList.get(position).get("liketimes").toString())-1;
							mList.get(position).put("isliked", "0");
							mList.get(position).put("liketimes", likes+"");
							holder.if_threadgallery_like_count.setText(likes+"");
							
							if(commonUtil.isNetworkAvailable()) {
								new DoLikes("1",mList.get(position).get("tid").toString()).execute();
							}
						}else {
							JSONObject eventObject=new JSONObject();
							try {
								eventObject.put("类型", "画报"); 
								eventObject.put("名称", mList.get(position).get("subject").toString());
								eventObject.put("操作结果", "赞");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(ZhugeName.equals("推荐页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}else if(ZhugeName.equals("画报页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}else {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}
							
							holder.if_threadgallery_like_image.setImageResource(R.drawable.salon_liked);
							holder.if_threadgallery_like_image.setTag("1");
							int likes=Integer.parseInt(mList.get(position).get("liketimes").toString())+1;
							mList.get(position).put("isliked", "1");
							mList.get(position).put("liketimes", likes+"");
							holder.if_threadgallery_like_count.setText(likes+"");
							
							if(commonUtil.isNetworkAvailable()) {
								new DoLikes("0",mList.get(position).get("tid").toString()).execute();
							}
						}
					}
				}
			});
			
			holder.if_threadgallery_comment_count.setText(mList.get(position).get("replies").toString());
			holder.if_threadgallery_comment_layout.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {	
					JSONObject eventObject=new JSONObject();
					try {
						eventObject.put("类型", "画报"); 
						eventObject.put("名称", mList.get(position).get("subject").toString());							    
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(ZhugeName.equals("推荐页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
					}else if(ZhugeName.equals("画报页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
					}else {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
					}
					Intent intent=new Intent(context,SalonComment.class);					
					intent.putExtra("tid", mList.get(position).get("tid").toString());	
					intent.putExtra("showkey", "1");
					context.startActivity(intent);
				}
			});
			
			holder.if_threadgallery_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject eventObject=new JSONObject();
					try {
						eventObject.put("类型", "画报"); 
						eventObject.put("名称", mList.get(position).get("subject").toString());							    
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(ZhugeName.equals("推荐页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"cell点击更多按钮", eventObject);
					}else if(ZhugeName.equals("画报页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击更多按钮", eventObject);
					}else {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击更多按钮", eventObject);
					}
					new FindPop(context,mList.get(position).get("movietid").toString(),mList.get(position).get("type").toString(),formhash,
							ctid,mList.get(position).get("tid").toString(),mList.get(position).get("subject").toString(),mList.get(position).get("intro").toString(),
							mList.get(position).get("image").toString(),from,IndexFind2Adapter.this,position,"");
				}
			});
			
			// A gallery card tap opens FindHuabao with the tid, after logging a cell event when on
			// the recommend page or "画报页".
			convertView.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {		
					clickPosition=position;
					JSONObject eventObject=new JSONObject();
					try {
						eventObject.put("类型", "画报"); 
						eventObject.put("名称", mList.get(position).get("subject").toString());							    
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(ZhugeName.equals("推荐页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击推荐cell", eventObject);
					}else if(ZhugeName.equals("画报页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击画报cell", eventObject);
					}
					Intent intent=new Intent(context,FindHuabao.class);
					intent.putExtra("tid", mList.get(position).get("tid").toString());
					context.startActivity(intent);
				}
			});					
			
		}else if(mList.get(position).get("type").toString().equals("threadmusic")) {
			// Music cards use the app-wide MyApplication.musicUrl and startMusic (1 = playing) to
			// track which track is active and whether it plays.
			holder.if_collection.setVisibility(View.GONE);
			holder.if_threadarticle.setVisibility(View.GONE);
			holder.if_threadgallery.setVisibility(View.GONE);
			holder.if_threadmusic.setVisibility(View.VISIBLE);			
			holder.if_movielines.setVisibility(View.GONE);
			holder.if_threadvideo.setVisibility(View.GONE);
			holder.if_movie.setVisibility(View.GONE);
			
			if(holder.if_threadmusic_image.getTag()==null||!holder.if_threadmusic_image.getTag().toString().equals(mList.get(position).get("image").toString())) {
    			//默认占位图
    			switch (position%9) {
				case 0:
					holder.if_threadmusic_image.setImageResource(R.drawable.b1);
					break;
				case 1:
					holder.if_threadmusic_image.setImageResource(R.drawable.b2);
					break;
				case 2:
					holder.if_threadmusic_image.setImageResource(R.drawable.b3);
					break;
				case 3:
					holder.if_threadmusic_image.setImageResource(R.drawable.b4);
					break;
				case 4:
					holder.if_threadmusic_image.setImageResource(R.drawable.b5);
					break;
				case 5:
					holder.if_threadmusic_image.setImageResource(R.drawable.b6);
					break;
				case 6:
					holder.if_threadmusic_image.setImageResource(R.drawable.b7);
					break;
				case 7:
					holder.if_threadmusic_image.setImageResource(R.drawable.b8);
					break;
				case 8:
					holder.if_threadmusic_image.setImageResource(R.drawable.b9);
					break;
				default:
					holder.if_threadmusic_image.setImageResource(R.drawable.empty_photo);
					break;
				}
        	}			
			imageLoader.loadImage(mList.get(position).get("image").toString(), holder.if_threadmusic_image,true);
			holder.if_threadmusic_title.setText(Html.fromHtml(mList.get(position).get("subject").toString()));
			holder.if_threadmusic_desc.setText(Html.fromHtml(mList.get(position).get("intro").toString()));
			// The start button shows pause only for the row whose "musicurl" equals the current
			// track while startMusic is 1; every other music row shows the play icon.
			if(MyApplication.musicUrl.equals(mList.get(position).get("musicurl").toString())&&MyApplication.startMusic==1) {
				holder.if_threadmusic_start.setImageResource(R.drawable.music_pause);
			}else {
				holder.if_threadmusic_start.setImageResource(R.drawable.music_start);
			}			

			// Tapping the cover either toggles the current track or switches tracks; each path
			// sends a MusicService intent whose "playing" extra holds the state before the tap,
			// then starts or stops the spinning shared music icon.
			holder.if_threadmusic_image.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {	
					// Same URL as the active track: only pause or resume, without restarting the
					// service.
					if(MyApplication.musicUrl.equals(mList.get(position).get("musicurl").toString())) {
						Intent intent = new Intent(context, MusicService.class);
						// The track was stopped, so startMusic becomes 1 and the intent says
						// "playing" false, with an event logged for the play action.
						if(MyApplication.startMusic==0) {
							MyApplication.startMusic=1;						
							intent.putExtra("playing", false);
							intent.putExtra("name", mList.get(position).get("subject").toString());
							JSONObject eventObject=new JSONObject();
							try {
								eventObject.put("类型", "电影原声"); 
								eventObject.put("名称", mList.get(position).get("subject").toString());							    
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(ZhugeName.equals("推荐页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击播放电影原声按钮", eventObject);
							}else {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击播放电影原声按钮", eventObject);
							}
							holder.if_threadmusic_start.setImageResource(R.drawable.music_pause);
							
						}else {
							// The track was playing, so startMusic becomes 0, the intent says
							// "playing" true, and the shared music image is hidden with its
							// rotation cleared before the icon switches back to play.
							MyApplication.startMusic=0;							
							intent.putExtra("playing", true);
							intent.putExtra("name", mList.get(position).get("subject").toString());
							MyApplication.musicImage.setVisibility(View.GONE);   
							MyApplication.musicImage.clearAnimation();									
							holder.if_threadmusic_start.setImageResource(R.drawable.music_start);
						}
						context.startService(intent);					
					}else {
						// A different track: the global URL, flag and tid are replaced first, then
						// the service is stopped and started again so that it begins the new track
						// from its fresh "name" and "playing"=false extras.
						MyApplication.musicUrl=mList.get(position).get("musicurl").toString();
						MyApplication.startMusic=1;
						MyApplication.musicTid=mList.get(position).get("tid").toString();
						Intent intent = new Intent(context, MusicService.class);
						context.stopService(intent);			
						intent.putExtra("playing", false);
						intent.putExtra("name", mList.get(position).get("subject").toString());
						context.startService(intent);
						JSONObject eventObject=new JSONObject();
						try {
							eventObject.put("类型", "电影原声"); 
							eventObject.put("名称", mList.get(position).get("subject").toString());							    
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(ZhugeName.equals("推荐页")) {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击播放电影原声按钮", eventObject);
						}else {
							ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击播放电影原声按钮", eventObject);
						}
						holder.if_threadmusic_start.setImageResource(R.drawable.music_pause);
					}
					 // Once playback is on, the shared music image spins around its centre; a 5000
					 // ms turn repeated 1000 more times lasts 1001 turns, about 5005 seconds, at
					 // constant speed because of the LinearInterpolator.
					 if(MyApplication.startMusic==1) {
						 MyApplication.musicImage.setVisibility(View.VISIBLE);
						 RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				                    Animation.RELATIVE_TO_SELF, 0.5f,
				                    Animation.RELATIVE_TO_SELF, 0.5f);
				            rotateAnimation.setDuration(5000);
				            rotateAnimation.setRepeatCount(1000);
				            rotateAnimation.setInterpolator(new LinearInterpolator());
				            MyApplication.musicImage.startAnimation(rotateAnimation);
					 }					    
				}
			});
			
			// Like toggle for music cards, using "电影原声" as the event type and the same tag and map
			// update rules as the other cards.
			if(mList.get(position).get("isliked").toString().equals("1")) {
				holder.if_threadmusic_like_image.setImageResource(R.drawable.salon_liked);
				holder.if_threadmusic_like_image.setTag("1");
			}else {
				holder.if_threadmusic_like_image.setImageResource(R.drawable.salon_like);
				holder.if_threadmusic_like_image.setTag("0");
			}
			holder.if_threadmusic_like_count.setText(mList.get(position).get("liketimes").toString());
			holder.if_threadmusic_like_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "").equals("")) {
						context.startActivity(new Intent(context,Login.class));
					}else {
						if(holder.if_threadmusic_like_image.getTag().toString().equals("1")) {
							JSONObject eventObject=new JSONObject();
							try {
								eventObject.put("类型", "电影原声"); 
								eventObject.put("名称", mList.get(position).get("subject").toString());
								eventObject.put("操作结果", "取消赞");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(ZhugeName.equals("推荐页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}else if(ZhugeName.equals("电影原声页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}else {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}
							
							holder.if_threadmusic_like_image.setImageResource(R.drawable.salon_like);
							holder.if_threadmusic_like_image.setTag("0");
							int likes=Integer.parseInt(mList.get(position).get("liketimes").toString())-1;
							mList.get(position).put("isliked", "0");
							mList.get(position).put("liketimes", likes+"");
							holder.if_threadmusic_like_count.setText(likes+"");
							
							if(commonUtil.isNetworkAvailable()) {
								new DoLikes("1",mList.get(position).get("tid").toString()).execute();
							}
						}else {
							JSONObject eventObject=new JSONObject();
							try {
								eventObject.put("类型", "电影原声"); 
								eventObject.put("名称", mList.get(position).get("subject").toString());
								eventObject.put("操作结果", "赞");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(ZhugeName.equals("推荐页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}else if(ZhugeName.equals("电影原声页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}else {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}
							
							holder.if_threadmusic_like_image.setImageResource(R.drawable.salon_liked);
							holder.if_threadmusic_like_image.setTag("1");
							int likes=Integer.parseInt(mList.get(position).get("liketimes").toString())+1;
							mList.get(position).put("isliked", "1");
							mList.get(position).put("liketimes", likes+"");
							holder.if_threadmusic_like_count.setText(likes+"");
							
							if(commonUtil.isNetworkAvailable()) {
								new DoLikes("0",mList.get(position).get("tid").toString()).execute();
							}
						}
					}
				}
			});
			
			holder.if_threadmusic_comment_count.setText(mList.get(position).get("replies").toString());
			holder.if_threadmusic_comment_layout.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {	
					JSONObject eventObject=new JSONObject();
					try {
						eventObject.put("类型", "电影原声"); 
						eventObject.put("名称", mList.get(position).get("subject").toString());							    
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(ZhugeName.equals("推荐页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
					}else if(ZhugeName.equals("电影原声页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
					}else {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
					}
					Intent intent=new Intent(context,SalonComment.class);					
					intent.putExtra("tid", mList.get(position).get("tid").toString());	
					intent.putExtra("showkey", "1");
					context.startActivity(intent);
				}
			});
			
			holder.if_threadmusic_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject eventObject=new JSONObject();
					try {
						eventObject.put("类型", "电影原声"); 
						eventObject.put("名称", mList.get(position).get("subject").toString());							    
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(ZhugeName.equals("推荐页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"cell点击更多按钮", eventObject);
					}else if(ZhugeName.equals("电影原声页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击更多按钮", eventObject);
					}else {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击更多按钮", eventObject);
					}
					// For music the last FindPop argument is the row's "musicurl", unlike the
					// article and gallery cards, which pass an empty string.
					new FindPop(context,mList.get(position).get("movietid").toString(),mList.get(position).get("type").toString(),formhash,
							ctid,mList.get(position).get("tid").toString(),mList.get(position).get("subject").toString(),mList.get(position).get("intro").toString(),
							mList.get(position).get("image").toString(),from,IndexFind2Adapter.this,position,mList.get(position).get("musicurl").toString());
				}
			});
			
			// A music card tap opens FindYinyue with the tid, after logging a cell event when on
			// the recommend page or "电影原声页".
			convertView.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {	
					clickPosition=position;
					JSONObject eventObject=new JSONObject();
					try {
						eventObject.put("类型", "电影原声"); 
						eventObject.put("名称", mList.get(position).get("subject").toString());							    
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(ZhugeName.equals("推荐页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击推荐cell", eventObject);
					}else if(ZhugeName.equals("电影原声页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击电影原声cell", eventObject);
					}
					Intent intent=new Intent(context,FindYinyue.class);
					intent.putExtra("tid", mList.get(position).get("tid").toString());
					context.startActivity(intent);
				}
			});
			
		}else if(mList.get(position).get("type").toString().equals("movielines")) {
			// Movie-line cards show a square image with a quote; the section is made visible
			// first, then the other six are hidden.
			holder.if_movielines.setVisibility(View.VISIBLE);
			holder.if_collection.setVisibility(View.GONE);
			holder.if_threadarticle.setVisibility(View.GONE);
			holder.if_threadgallery.setVisibility(View.GONE);
			holder.if_threadmusic.setVisibility(View.GONE);			
			holder.if_threadvideo.setVisibility(View.GONE);
			holder.if_movie.setVisibility(View.GONE);
			
			if(holder.if_movielines_image.getTag()==null||!holder.if_movielines_image.getTag().toString().equals(mList.get(position).get("image").toString())) {
    			//默认占位图
    			switch (position%9) {
				case 0:
					holder.if_movielines_image.setImageResource(R.drawable.b1);
					break;
				case 1:
					holder.if_movielines_image.setImageResource(R.drawable.b2);
					break;
				case 2:
					holder.if_movielines_image.setImageResource(R.drawable.b3);
					break;
				case 3:
					holder.if_movielines_image.setImageResource(R.drawable.b4);
					break;
				case 4:
					holder.if_movielines_image.setImageResource(R.drawable.b5);
					break;
				case 5:
					holder.if_movielines_image.setImageResource(R.drawable.b6);
					break;
				case 6:
					holder.if_movielines_image.setImageResource(R.drawable.b7);
					break;
				case 7:
					holder.if_movielines_image.setImageResource(R.drawable.b8);
					break;
				case 8:
					holder.if_movielines_image.setImageResource(R.drawable.b9);
					break;
				default:
					holder.if_movielines_image.setImageResource(R.drawable.empty_photo);
					break;
				}
        	}
			// The image container and its overlay are both set to width×width, so on a 1080 px
			// screen the card shows a 1080×1080 square.
			LayoutParams para = holder.if_movielines_image_layout.getLayoutParams();
			para.width = width;
			para.height = width;	
			LayoutParams para2 = holder.if_movielines_image_view.getLayoutParams();
			para2.width = width;
			para2.height = width;			
			imageLoader.loadImage(mList.get(position).get("image").toString(), holder.if_movielines_image,true);
			// The subject is prefixed with "— — " before HTML parsing, so it reads as an
			// attribution under the quote; the intro is set as plain text.
			holder.if_movielines_title.setText(Html.fromHtml("— — "+mList.get(position).get("subject").toString()));
			holder.if_movielines_desc.setText(mList.get(position).get("intro").toString());
			// This card uses the white "_bai" versions of the like icons, but the "1"/"0" tag
			// convention is the same as on the other cards.
			if(mList.get(position).get("isliked").toString().equals("1")) {
				holder.if_movielines_like_image.setImageResource(R.drawable.salon_liked_bai);
				holder.if_movielines_like_image.setTag("1");
			}else {
				holder.if_movielines_like_image.setImageResource(R.drawable.salon_like_bai);
				holder.if_movielines_like_image.setTag("0");
			}
			holder.if_movielines_like_count.setText(mList.get(position).get("liketimes").toString());
			// Like toggle for movie lines with "经典台词" as the event type; each branch updates the
			// map before DoLikes is sent.
			holder.if_movielines_like_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "").equals("")) {
						context.startActivity(new Intent(context,Login.class));
					}else {
						if(holder.if_movielines_like_image.getTag().toString().equals("1")) {
							JSONObject eventObject=new JSONObject();
							try {
								eventObject.put("类型", "经典台词");
								eventObject.put("名称", mList.get(position).get("subject").toString());
								eventObject.put("操作结果", "取消赞");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(ZhugeName.equals("推荐页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}else {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}
							
							holder.if_movielines_like_image.setImageResource(R.drawable.salon_like_bai);
							holder.if_movielines_like_image.setTag("0");
							int likes=Integer.parseInt(mList.get(position).get("liketimes").toString())-1;
							mList.get(position).put("isliked", "0");
							mList.get(position).put("liketimes", likes+"");
							holder.if_movielines_like_count.setText(likes+"");
							
							if(commonUtil.isNetworkAvailable()) {
								new DoLikes("1",mList.get(position).get("tid").toString()).execute();
							}
						}else {
							
							JSONObject eventObject=new JSONObject();
							try {
								eventObject.put("类型", "经典台词"); 
								eventObject.put("名称", mList.get(position).get("subject").toString());
								eventObject.put("操作结果", "赞");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(ZhugeName.equals("推荐页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}else {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}
							
							holder.if_movielines_like_image.setImageResource(R.drawable.salon_liked_bai);
							holder.if_movielines_like_image.setTag("1");
							int likes=Integer.parseInt(mList.get(position).get("liketimes").toString())+1;
							mList.get(position).put("isliked", "1");
							mList.get(position).put("liketimes", likes+"");
							holder.if_movielines_like_count.setText(likes+"");
							
							if(commonUtil.isNetworkAvailable()) {
								new DoLikes("0",mList.get(position).get("tid").toString()).execute();
							}
						}
					}
				}
			});
			
			holder.if_movielines_comment_count.setText(mList.get(position).get("replies").toString());
			holder.if_movielines_comment_layout.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {	
					JSONObject eventObject=new JSONObject();
					try {
						eventObject.put("类型", "经典台词"); 
						eventObject.put("名称", mList.get(position).get("subject").toString());							    
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(ZhugeName.equals("推荐页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
					}else {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
					}
					Intent intent=new Intent(context,SalonComment.class);					
					intent.putExtra("tid", mList.get(position).get("tid").toString());	
					intent.putExtra("showkey", "1");
					context.startActivity(intent);
				}
			});
			
			holder.if_movielines_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject eventObject=new JSONObject();
					try {
						eventObject.put("类型", "经典台词"); 
						eventObject.put("名称", mList.get(position).get("subject").toString());							    
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(ZhugeName.equals("推荐页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"cell点击更多按钮", eventObject);
					}else {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击更多按钮", eventObject);
					}
					// FindPop receives the fixed type "taici" here rather than the row's own
					// "movielines" type.
					new FindPop(context,mList.get(position).get("movietid").toString(),"taici",formhash,
							ctid,mList.get(position).get("tid").toString(),mList.get(position).get("subject").toString(),mList.get(position).get("intro").toString(),
							mList.get(position).get("image").toString(),from,IndexFind2Adapter.this,position,"");
				}
			});
			
			// A movie-line tap opens FindTaici and passes the full row state (like flag, counts,
			// text, image, formhash), so the detail screen can show it without loading it again.
			convertView.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {	
					clickPosition=position;
					JSONObject eventObject=new JSONObject();
					try {
						eventObject.put("类型", "经典台词"); 
						eventObject.put("名称", mList.get(position).get("subject").toString());							    
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(ZhugeName.equals("推荐页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击推荐cell", eventObject);
					}else if(ZhugeName.equals("台词页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击经典台词cell", eventObject);
					}
					Intent intent=new Intent(context,FindTaici.class);
					intent.putExtra("tid", mList.get(position).get("tid").toString());
					intent.putExtra("formhash", formhash);							
					intent.putExtra("subject", mList.get(position).get("subject").toString());
					intent.putExtra("intro", mList.get(position).get("intro").toString());
					intent.putExtra("isliked", mList.get(position).get("isliked").toString());							
					intent.putExtra("liketimes", mList.get(position).get("liketimes").toString());
					intent.putExtra("replies", mList.get(position).get("replies").toString());
					intent.putExtra("image", mList.get(position).get("image").toString());
					context.startActivity(intent);
				}
			});
			
		}else if(mList.get(position).get("type").toString().equals("threadvideo")||mList.get(position).get("type").toString().equals("movieclip")) {
			// "threadvideo" and "movieclip" rows share the video card; the type decides the tag
			// text and which detail screen a row tap opens.
			holder.if_collection.setVisibility(View.GONE);
			holder.if_threadarticle.setVisibility(View.GONE);
			holder.if_threadgallery.setVisibility(View.GONE);
			holder.if_threadmusic.setVisibility(View.GONE);			
			holder.if_movielines.setVisibility(View.GONE);
			holder.if_threadvideo.setVisibility(View.VISIBLE);
			holder.if_movie.setVisibility(View.GONE);
			
			// The video cover is always set to 16:9, width*9/16, so 1080 px gives 9720/16 = 607 px
			// after integer division.
			LayoutParams para = holder.if_threadvideo_image.getLayoutParams();
			para.width = width;
			para.height = width*9/16;
			
			if(holder.if_threadvideo_image.getTag()==null||!holder.if_threadvideo_image.getTag().toString().equals(mList.get(position).get("image").toString())) {
    			//默认占位图
    			switch (position%9) {
				case 0:
					holder.if_threadvideo_image.setImageResource(R.drawable.b1);
					break;
				case 1:
					holder.if_threadvideo_image.setImageResource(R.drawable.b2);
					break;
				case 2:
					holder.if_threadvideo_image.setImageResource(R.drawable.b3);
					break;
				case 3:
					holder.if_threadvideo_image.setImageResource(R.drawable.b4);
					break;
				case 4:
					holder.if_threadvideo_image.setImageResource(R.drawable.b5);
					break;
				case 5:
					holder.if_threadvideo_image.setImageResource(R.drawable.b6);
					break;
				case 6:
					holder.if_threadvideo_image.setImageResource(R.drawable.b7);
					break;
				case 7:
					holder.if_threadvideo_image.setImageResource(R.drawable.b8);
					break;
				case 8:
					holder.if_threadvideo_image.setImageResource(R.drawable.b9);
					break;
				default:
					holder.if_threadvideo_image.setImageResource(R.drawable.empty_photo);
					break;
				}
        	}
			imageLoader.loadImage(mList.get(position).get("image").toString(), holder.if_threadvideo_image,true);
			holder.if_threadvideo_title.setText(Html.fromHtml(mList.get(position).get("subject").toString()));
			holder.if_threadvideo_desc.setText(Html.fromHtml(mList.get(position).get("intro").toString()));
			
			// On "IndexFind" the tag reads "短片" for threadvideo and "电影片段" for any other type that
			// reaches this branch.
			if(from.equals("IndexFind")) {
				holder.if_threadvideo_tag.setVisibility(View.VISIBLE);
				if(mList.get(position).get("type").toString().equals("threadvideo")) {
					holder.if_threadvideo_tag.setText("短片");					
				}else {
					holder.if_threadvideo_tag.setText("电影片段");		
				}
			}else {
				holder.if_threadvideo_tag.setVisibility(View.GONE);
			}
			
			// The cover opens VideoViewActivity2 straight away with the row's "videourl", subject,
			// tid, intro and image, whatever the video type is; the "zhuge" extra is "短片" on both
			// sides of the page-name check.
			holder.if_threadvideo_image.setOnClickListener(new OnClickListener() {					
    			@Override
    			public void onClick(View v) {
    				JSONObject eventObject=new JSONObject();
					try {
						eventObject.put("类型", "短片");
						eventObject.put("片名", mList.get(position).get("subject").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(ZhugeName.equals("短片页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击播放短片按钮", eventObject);
					}else if(ZhugeName.equals("推荐页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击播放短片按钮", eventObject);
					}else if(ZhugeName.equals("我创建的影单页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击播放短片按钮", eventObject);
					}else {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击播放短片按钮", eventObject);
					}
    				Intent intent=new Intent(context,VideoViewActivity2.class);
    				intent.putExtra("url", mList.get(position).get("videourl").toString());
    				intent.putExtra("name", mList.get(position).get("subject").toString());
    				intent.putExtra("tid", mList.get(position).get("tid").toString());
    				intent.putExtra("intro", mList.get(position).get("intro").toString());
    				intent.putExtra("image", mList.get(position).get("image").toString());
					if(ZhugeName.equals("我创建的影单页")) {
						intent.putExtra("zhuge", "短片");
					}else {
						intent.putExtra("zhuge", "短片");
					}
					context.startActivity(intent);
    			}
    		});
			
			if(mList.get(position).get("isliked").toString().equals("1")) {
				holder.if_threadvideo_like_image.setImageResource(R.drawable.salon_liked);
				holder.if_threadvideo_like_image.setTag("1");
			}else {
				holder.if_threadvideo_like_image.setImageResource(R.drawable.salon_like);
				holder.if_threadvideo_like_image.setTag("0");
			}
			holder.if_threadvideo_like_count.setText(mList.get(position).get("liketimes").toString());
			// Like toggle for video cards; note their events use the key "片名" for the name where
			// other cards use "名称".
			holder.if_threadvideo_like_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("uid", "").equals("")) {
						context.startActivity(new Intent(context,Login.class));
					}else {
						if(holder.if_threadvideo_like_image.getTag().toString().equals("1")) {
							JSONObject eventObject=new JSONObject();
							try {
								eventObject.put("类型", "短片");
								eventObject.put("片名", mList.get(position).get("subject").toString());
								eventObject.put("操作结果", "取消赞");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(ZhugeName.equals("推荐页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}else if(ZhugeName.equals("短片页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}else {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}
							
							holder.if_threadvideo_like_image.setImageResource(R.drawable.salon_like);
							holder.if_threadvideo_like_image.setTag("0");
							int likes=Integer.parseInt(mList.get(position).get("liketimes").toString())-1;
							mList.get(position).put("isliked", "0");
							mList.get(position).put("liketimes", likes+"");
							holder.if_threadvideo_like_count.setText(likes+"");
							
							if(commonUtil.isNetworkAvailable()) {
								new DoLikes("1",mList.get(position).get("tid").toString()).execute();
							}
						}else {
							JSONObject eventObject=new JSONObject();
							try {
								eventObject.put("类型", "短片"); 
								eventObject.put("片名", mList.get(position).get("subject").toString());
								eventObject.put("操作结果", "赞");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(ZhugeName.equals("推荐页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}else if(ZhugeName.equals("短片页")) {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}else {
								ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击赞按钮", eventObject);
							}
							
							holder.if_threadvideo_like_image.setImageResource(R.drawable.salon_liked);
							holder.if_threadvideo_like_image.setTag("1");
							int likes=Integer.parseInt(mList.get(position).get("liketimes").toString())+1;
							mList.get(position).put("isliked", "1");
							mList.get(position).put("liketimes", likes+"");
							holder.if_threadvideo_like_count.setText(likes+"");
							
							if(commonUtil.isNetworkAvailable()) {
								new DoLikes("0",mList.get(position).get("tid").toString()).execute();
							}
						}
					}
				}
			});
			
			holder.if_threadvideo_comment_count.setText(mList.get(position).get("replies").toString());
			holder.if_threadvideo_comment_layout.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {	
					JSONObject eventObject=new JSONObject();
					try {
						eventObject.put("类型", "短片"); 
						eventObject.put("片名", mList.get(position).get("subject").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(ZhugeName.equals("推荐页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
					}else if(ZhugeName.equals("短片页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
					}else {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击评论按钮", eventObject);
					}
					Intent intent=new Intent(context,SalonComment.class);					
					intent.putExtra("tid", mList.get(position).get("tid").toString());	
					intent.putExtra("showkey", "1");
					context.startActivity(intent);
				}
			});
			
			holder.if_threadvideo_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject eventObject=new JSONObject();
					try {
						eventObject.put("类型", "短片"); 
						eventObject.put("片名", mList.get(position).get("subject").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(ZhugeName.equals("推荐页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"cell点击更多按钮", eventObject);
					}else if(ZhugeName.equals("短片页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击更多按钮", eventObject);
					}else {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击更多按钮", eventObject);
					}
					// For video the last FindPop argument is the row's "videourl".
					new FindPop(context,mList.get(position).get("movietid").toString(),mList.get(position).get("type").toString(),formhash,
							ctid,mList.get(position).get("tid").toString(),mList.get(position).get("subject").toString(),mList.get(position).get("intro").toString(),
							mList.get(position).get("image").toString(),from,IndexFind2Adapter.this,position,mList.get(position).get("videourl").toString());
				}
			});
			
			convertView.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {	
					clickPosition=position;
					JSONObject eventObject=new JSONObject();
					try {
						eventObject.put("类型", "短片"); 
						eventObject.put("名称", mList.get(position).get("subject").toString());							    
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(ZhugeName.equals("推荐页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击推荐cell", eventObject);
					}else if(ZhugeName.equals("短片页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击短片cell", eventObject);
					}
					// A card tap opens FindDianying for "threadvideo" and MovieClipDetail for
					// anything else, which here means "movieclip"; both receive only the tid.
					if(mList.get(position).get("type").toString().equals("threadvideo")) {
						Intent intent=new Intent(context,FindDianying.class);
						intent.putExtra("tid", mList.get(position).get("tid").toString());
						context.startActivity(intent);
					}else {
						Intent intent=new Intent(context,MovieClipDetail.class);
						intent.putExtra("tid", mList.get(position).get("tid").toString());
						context.startActivity(intent);
					}					
				}
			});		
			
			
		}else if(mList.get(position).get("type").toString().equals("movie")) {
			// Movie cards keep their action state in the tag of if_movie_like_count: "2" means
			// marked as seen, "1" wanted, "0" neither; the like button branches on that tag.
			holder.if_collection.setVisibility(View.GONE);
			holder.if_threadarticle.setVisibility(View.GONE);
			holder.if_threadgallery.setVisibility(View.GONE);
			holder.if_threadmusic.setVisibility(View.GONE);
			holder.if_movielines.setVisibility(View.GONE);
			holder.if_threadvideo.setVisibility(View.GONE);
			holder.if_movie.setVisibility(View.VISIBLE);
			
			if(holder.if_movie_image.getTag()==null||!holder.if_movie_image.getTag().toString().equals(mList.get(position).get("image").toString())) {
    			//默认占位图
    			switch (position%9) {
				case 0:
					holder.if_movie_image.setImageResource(R.drawable.b1);
					break;
				case 1:
					holder.if_movie_image.setImageResource(R.drawable.b2);
					break;
				case 2:
					holder.if_movie_image.setImageResource(R.drawable.b3);
					break;
				case 3:
					holder.if_movie_image.setImageResource(R.drawable.b4);
					break;
				case 4:
					holder.if_movie_image.setImageResource(R.drawable.b5);
					break;
				case 5:
					holder.if_movie_image.setImageResource(R.drawable.b6);
					break;
				case 6:
					holder.if_movie_image.setImageResource(R.drawable.b7);
					break;
				case 7:
					holder.if_movie_image.setImageResource(R.drawable.b8);
					break;
				case 8:
					holder.if_movie_image.setImageResource(R.drawable.b9);
					break;
				default:
					holder.if_movie_image.setImageResource(R.drawable.empty_photo);
					break;
				}
        	}
			imageLoader.loadImage(mList.get(position).get("image").toString(), holder.if_movie_image,true);
			
			// When "isseen" is "1", the left button shows "看过" with the followed icon, and the
			// right one shows the score taken from "scoreold", which must parse as an integer.
			if(mList.get(position).get("isseen").toString().equals("1")) {	
				int score=Integer.parseInt(mList.get(position).get("scoreold").toString());
				holder.if_movie_like_image.setImageResource(R.drawable.followed);
				holder.if_movie_like_text.setText("看过");
				holder.if_movie_like_count.setTag("2");
				
				holder.if_movie_comment_image.setImageResource(R.drawable.star22);
				// Scores map to labels: 10 "完美", 9 "棒极了", 8 "相当好", 7 "还不错", 6 "一般般", 3 to 5 "比较差",
				// 1 to 2 "超级烂"; any other value, such as 0, shows the grey icon and "未评分".
				if(score==10) {
					holder.if_movie_comment_text.setText(score+"分 完美");
				}else if(score==7) {
					holder.if_movie_comment_text.setText(score+"分 还不错");
				}else if(score==8) {
					holder.if_movie_comment_text.setText(score+"分 相当好");	
				}else if(score==9) {
					holder.if_movie_comment_text.setText(score+"分  棒极了");
				}else if(score==6) {
					holder.if_movie_comment_text.setText(score+"分  一般般");
				}else if(score==5||score==4||score==3) {
					holder.if_movie_comment_text.setText(score+"分  比较差");
				}else if(score==1||score==2) {
					holder.if_movie_comment_text.setText(score+"分  超级烂");	
				}else {
					holder.if_movie_comment_image.setImageResource(R.drawable.seed_gary);
					holder.if_movie_comment_text.setText("未评分");
				}
				
			}else {				
				// A movie that is not seen shows "想看", with the followed icon and tag "1" only
				// when "isliked" is not "0", and the right button offers "看过" with the grey icon.
				if(mList.get(position).get("isliked").toString().equals("0")) {
					holder.if_movie_like_count.setTag("0");
					holder.if_movie_like_image.setImageResource(R.drawable.index_follow);
				}else {
					holder.if_movie_like_count.setTag("1");
					holder.if_movie_like_image.setImageResource(R.drawable.followed);
				}				
				holder.if_movie_like_text.setText("想看");
				
				holder.if_movie_comment_image.setImageResource(R.drawable.seed_gary);
				holder.if_movie_comment_text.setText("看过");						
			}
			
			holder.if_movie_name.setText(mList.get(position).get("subject").toString());
			holder.if_movie_content.setText(Html.fromHtml(mList.get(position).get("message").toString()));
			holder.if_movie_comment_count.setText(mList.get(position).get("replies").toString());
			holder.if_movie_like_count.setText(mList.get(position).get("liketimes").toString());
			// Release date, directors and cast lines, each with its title label, are hidden when
			// the value is "" or "0" and shown with text otherwise; each bind sets both states, so
			// recycled rows never keep old visibility.
			if(mList.get(position).get("pubdate").toString().equals("")||mList.get(position).get("pubdate").toString().equals("0")) {
				holder.if_movie_time.setVisibility(View.GONE);	
				holder.if_movie_time_title.setVisibility(View.GONE);
			}else {
				holder.if_movie_time.setVisibility(View.VISIBLE);	
				holder.if_movie_time_title.setVisibility(View.VISIBLE);
				holder.if_movie_time.setText(Html.fromHtml(mList.get(position).get("pubdate").toString()));
			}
			
			if(mList.get(position).get("directors").toString().equals("")||mList.get(position).get("directors").toString().equals("0")) {
				holder.if_movie_director.setVisibility(View.GONE);	
				holder.if_movie_director_title.setVisibility(View.GONE);
			}else {
				holder.if_movie_director.setVisibility(View.VISIBLE);
				holder.if_movie_director_title.setVisibility(View.VISIBLE);
				holder.if_movie_director.setText(mList.get(position).get("directors").toString());
			}
			
			if(mList.get(position).get("casts").toString().equals("")||mList.get(position).get("casts").toString().equals("0")) {
				holder.if_movie_staring.setVisibility(View.GONE);	
				holder.if_movie_staring_title.setVisibility(View.GONE);
			}else {
				holder.if_movie_staring.setVisibility(View.VISIBLE);
				holder.if_movie_staring_title.setVisibility(View.VISIBLE);
				holder.if_movie_staring.setText(mList.get(position).get("casts").toString());
			}
			
			// On a seen movie the button asks whether to remove the "seen" mark and the score;
			// otherwise it logs "取消想看" or "想看" from the current tag and hands the views to DoLike
			// to toggle.
			holder.if_movie_like_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// clickPosition must be set before showDeleteScore, because the dialog's OK
					// handler reads that row from mList.
					if(holder.if_movie_like_count.getTag().toString().equals("2")) {
						clickPosition=position;
						showDeleteScore();
					}else {
						JSONObject eventObject=new JSONObject();
						try {
							eventObject.put("类型", "电影");
							eventObject.put("名称", mList.get(position).get("subject").toString());
							if(holder.if_movie_like_count.getTag().toString().equals("1")) {
								eventObject.put("操作结果", "取消想看");
							}else {
								eventObject.put("操作结果", "想看");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击想看按钮", eventObject);
						// The position is also stored app-wide in MyApplication.clickPosition
						// before DoLike runs; nothing is sent when the network is down, and in
						// that case the button does not change.
						MyApplication.clickPosition=position;
						if(commonUtil.isNetworkAvailable()) {
							new DoLike(context,holder.if_movie_like_image,holder.if_movie_like_count,mList.get(position).get("tid").toString(),formhash).execute();
						}						
					}
				}
			});
			
			// The "看过" button opens DoScore for this movie; it is started for a result with
			// request code 88 on the hosting Activity, and clickPosition tells which row the
			// result belongs to.
			holder.if_movie_comment_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject eventObject=new JSONObject();
					try {
						eventObject.put("类型", "电影");
						eventObject.put("名称", mList.get(position).get("subject").toString());							    
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(ZhugeName.equals("推荐页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击看过按钮", eventObject);
					}else {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击看过按钮", eventObject);
					}
					clickPosition=position;					
					Intent intent=new Intent(context,DoScore.class);							
					intent.putExtra("tid", mList.get(position).get("tid").toString());
					intent.putExtra("title", mList.get(position).get("subject").toString());	
					intent.putExtra("formhash", formhash);
					((Activity) context).startActivityForResult(intent, 88);	
				}
			});
			
			// A "trailerurl" of "0" means there is no trailer: the play overlay is hidden; for any
			// other value the poster opens VideoViewActivity2 with that URL and the row's "title".
			if(!mList.get(position).get("trailerurl").toString().equals("0")) {
				holder.if_movie_movie_start.setVisibility(View.VISIBLE);
				holder.if_movie_image.setOnClickListener(new OnClickListener() {					
	    			@Override
	    			public void onClick(View v) {
	    				JSONObject eventObject=new JSONObject();
						try {
							eventObject.put("类型", "电影");
							eventObject.put("名称", mList.get(position).get("subject").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击播放预告片按钮", eventObject);
						
	    				Intent intent=new Intent(context,VideoViewActivity2.class);	    				
	    				intent.putExtra("url", mList.get(position).get("trailerurl").toString());
	    				intent.putExtra("name", mList.get(position).get("title").toString());
	    				intent.putExtra("zhuge", "预告片");
	    				context.startActivity(intent);
	    			}
	    		});
			}else {
				holder.if_movie_movie_start.setVisibility(View.GONE);
				//复用的条目清除上一次的预告片点击事件
				holder.if_movie_image.setOnClickListener(new OnClickListener() {					
	    			@Override
	    			public void onClick(View v) {
	    			}
	    		});
			}
			
			// The share button opens FindPop with "message" in the intro slot, since movie rows
			// show "message" as their text.
			holder.if_movie_share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject eventObject=new JSONObject();
					try {
						eventObject.put("类型", "电影");
						eventObject.put("名称", mList.get(position).get("subject").toString());							    
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(ZhugeName.equals("推荐页")) {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"cell点击更多按钮", eventObject);
					}else {
						ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击更多按钮", eventObject);
					}
					new FindPop(context,mList.get(position).get("movietid").toString(),mList.get(position).get("type").toString(),formhash,
							ctid,mList.get(position).get("tid").toString(),mList.get(position).get("subject").toString(),mList.get(position).get("message").toString(),
							mList.get(position).get("image").toString(),from,IndexFind2Adapter.this,position,"");
				}
			});
			
			// A movie card tap records both click positions and opens DetailMain, passing the
			// movie fields so the detail screen can show them while it loads.
			convertView.setOnClickListener(new OnClickListener() {					
    			@Override
    			public void onClick(View v) {
    				JSONObject eventObject=new JSONObject();
					try {
						eventObject.put("类型", "电影");
						eventObject.put("名称", mList.get(position).get("title").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ZhugeSDK.getInstance().onEvent(context, "V3.1_"+ZhugeName+"点击影片cell", eventObject);			
					clickPosition=position;
					MyApplication.clickPosition=position;
    				Intent intent=new Intent(context,DetailMain.class);
    				intent.putExtra("tid", mList.get(position).get("tid").toString());
    				
    				// The poster's on-screen position, its size and the current orientation go
    				// along as extras, so the detail screen can place its opening image over the
    				// tapped poster.
    				int[] location = new int[2];
					holder.if_movie_image.getLocationOnScreen(location);
					intent.putExtra("orientation", context.getResources().getConfiguration().orientation);
					intent.putExtra("left", location[0]);
					intent.putExtra("top", location[1]);								
					intent.putExtra("width", holder.if_movie_image.getWidth());
					intent.putExtra("height", holder.if_movie_image.getHeight());
    				
					intent.putExtra("imageUrl", mList.get(position).get("image").toString());
					intent.putExtra("original_title", mList.get(position).get("original_title").toString());
					intent.putExtra("title", mList.get(position).get("title").toString());
					intent.putExtra("itemratingaverage", mList.get(position).get("itemratingaverage").toString());
					intent.putExtra("itemratingcount", mList.get(position).get("itemratingcount").toString());
					intent.putExtra("pubdate", mList.get(position).get("pubdate").toString());
					intent.putExtra("itemruntime", mList.get(position).get("itemruntime").toString());
					intent.putExtra("directors", mList.get(position).get("directors").toString());
					intent.putExtra("casts", mList.get(position).get("casts").toString());
					intent.putExtra("itemsummary", mList.get(position).get("itemsummary").toString());
					intent.putExtra("message", mList.get(position).get("message").toString());
					intent.putExtra("isliked", mList.get(position).get("isliked").toString());	
    				context.startActivity(intent);
    			}
    		});
		}else {
			// Unknown types hide all seven sections, leaving an empty row, and keep whatever
			// listeners the recycled view had.
			holder.if_collection.setVisibility(View.GONE);
			holder.if_threadarticle.setVisibility(View.GONE);
			holder.if_threadgallery.setVisibility(View.GONE);
			holder.if_threadmusic.setVisibility(View.GONE);
			holder.if_movielines.setVisibility(View.GONE);
			holder.if_threadvideo.setVisibility(View.GONE);
			holder.if_movie.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Confirmation dialog for removing a movie's "seen" mark; it acts on mList.get(clickPosition),
	 * so the caller must set clickPosition first.
	 */
	public void showDeleteScore() {	
		View inputDialog = LayoutInflater.from(context).inflate(R.layout.exit, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The custom layout is set with zero spacing on every side, so it fills the dialog frame;
		// the views inside are looked up after show().
		final AlertDialog dialog = builder.create();
		dialog.setView(inputDialog, 0, 0, 0, 0);
		dialog.show();	
		
		TextView exit_title=(TextView) inputDialog.findViewById(R.id.exit_title);
		TextView exit_message=(TextView) inputDialog.findViewById(R.id.exit_message);
		TextView my_list_detail_detele_cancel=(TextView) inputDialog.findViewById(R.id.my_list_detail_detele_cancel);
		TextView my_list_detail_detele_ok=(TextView) inputDialog.findViewById(R.id.my_list_detail_detele_ok);
		exit_title.setText("是否取消看过");
		exit_message.setText("若取消看过，您的评分也将被删除");
		
		my_list_detail_detele_cancel.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				dialog.dismiss();					
			}
		});
		my_list_detail_detele_ok.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {							
				// The tid is read before the map changes, then "isseen" and "isliked" become "0",
				// so on the rebind the card shows "想看" without the followed state.
				String tid=mList.get(clickPosition).get("tid").toString();
				mList.get(clickPosition).put("isseen", "0");
				mList.get(clickPosition).put("isliked", "0");
				// notifyDataSetChanged redraws the visible rows at once; the server delete runs
				// only when the network is available, so offline the change is local only.
				notifyDataSetChanged();	
				if(commonUtil.isNetworkAvailable()) {
					new DoDeleteScore(jp,tid,formhash).execute();
				}
				dialog.dismiss();
			}			
		}); 
	}
	
	/**
	 * Holds references to every view of all seven card sections so that getView can fill a
	 * recycled row without calling findViewById again.
	 */
	public final class ViewHolder {
		private LinearLayout if_collection;
		private ImageView if_collection_image;
		private TextView if_collection_title;
		private TextView if_collection_desc;
		private TextView if_collection_see;
		private TextView if_collection_tag;
		private TextView if_collection_image_title;
		private View if_collection_image_view;
		private RelativeLayout if_collection_content_layout;
		
		private LinearLayout if_threadarticle;
		private ImageView if_threadarticle_image;
		private TextView if_threadarticle_title;
		private TextView if_threadarticle_desc;
		private LinearLayout if_threadarticle_like_layout;
		private TextView if_threadarticle_like_count;
		private LinearLayout if_threadarticle_comment_layout;
		private TextView if_threadarticle_comment_count;
		private ImageView if_threadarticle_like_image;
		private LinearLayout if_threadarticle_more;
		private TextView if_threadarticle_tag;
		
		private LinearLayout if_threadgallery;
		private LinearLayout if_threadgallery_like_layout;
		private LinearLayout if_threadgallery_comment_layout;
		private GridView if_threadgallery_gridview;
		private TextView if_threadgallery_title;
		private TextView if_threadgallery_desc;
		private ImageView if_threadgallery_like_image;
		private TextView if_threadgallery_like_count;
		private TextView if_threadgallery_comment_count;
		private LinearLayout if_threadgallery_more;
		private TextView if_threadgallery_tag;
		
		private LinearLayout if_threadmusic;
		private ImageView if_threadmusic_image;
		private ImageView if_threadmusic_start;
		private LinearLayout if_threadmusic_like_layout;
		private ImageView if_threadmusic_like_image;
		private TextView if_threadmusic_like_count;
		private LinearLayout if_threadmusic_comment_layout;
		private TextView if_threadmusic_comment_count;
		private TextView if_threadmusic_title;
		private TextView if_threadmusic_desc;
		private LinearLayout if_threadmusic_more;
		
		private LinearLayout if_movielines;
		private LinearLayout if_movielines_like_layout;
		private LinearLayout if_movielines_comment_layout;
		private RelativeLayout if_movielines_image_layout;
		private View if_movielines_image_view;
		private ImageView if_movielines_image;
		private ImageView if_movielines_like_image;
		private TextView if_movielines_like_count;
		private TextView if_movielines_comment_count;
		private TextView if_movielines_desc;
		private TextView if_movielines_title;
		private LinearLayout if_movielines_more;
		
		private LinearLayout if_threadvideo;
		private ImageView if_threadvideo_image;
		private ImageView if_threadvideo_start;
		private LinearLayout if_threadvideo_like_layout;
		private ImageView if_threadvideo_like_image;
		private TextView if_threadvideo_like_count;
		private LinearLayout if_threadvideo_comment_layout;
		private TextView if_threadvideo_comment_count;
		private TextView if_threadvideo_title;
		private TextView if_threadvideo_desc;
		private LinearLayout if_threadvideo_more;
		private TextView if_threadvideo_tag;
		
		private LinearLayout if_movie;
		public ImageView if_movie_image;
		public ImageView if_movie_movie_start;
		public ImageView if_movie_like_image;
		public TextView if_movie_name;
		public TextView if_movie_director;
		public TextView if_movie_staring;
		public TextView if_movie_content;
		public TextView if_movie_comment_count;
		/**
		 * Besides the count text, this view's tag carries the movie's state ("0", "1" or "2") read
		 * by the like button handler.
		 */
		public TextView if_movie_like_count;
		private LinearLayout if_movie_share;	
		private LinearLayout if_movie_like_layout;
		private LinearLayout if_movie_comment_layout;		
		public TextView if_movie_time;
		public TextView if_movie_like_text;
		public ImageView if_movie_comment_image;
		public TextView if_movie_comment_text;
		public TextView if_movie_time_title;
		public TextView if_movie_director_title;
		public TextView if_movie_staring_title;
		
	}
	
	/**
	 * Fire-and-forget like/unlike request: its state is "0" to like and anything else to unlike,
	 * the tid names the thread, and the server reply is ignored.
	 */
	class DoLikes extends AsyncTask<String, String, String>{
		
		String tid="";
		String state="";
		
		public DoLikes(String state,String tid) {
			this.state=state;
			this.tid=tid;			
		}
		
		/**
		 * Builds a GET URL from CommonUtil.SERVER_IP with the op, tid, the adapter's current
		 * formhash and androidflag=1, sends it with an empty parameter list, and always returns
		 * null.
		 */
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> data=new ArrayList<NameValuePair>();
			String doLikeUrl="";
			// Only the exact string "0" selects the like op, and any other state unlikes; the
			// callers pass "0" when adding a like and "1" when removing it.
			if(state.equals("0")) {
				doLikeUrl=CommonUtil.SERVER_IP+"forum.php?mod=threadlikecp&op=like&tid="+tid+"&formhash="+formhash+"&androidflag=1";
			}else{
				doLikeUrl=CommonUtil.SERVER_IP+"forum.php?mod=threadlikecp&op=unlike&tid="+tid+"&formhash="+formhash+"&androidflag=1";
			}
			
			// Runs on the background thread; the response is dropped, so a failed request leaves
			// the optimistic change in the list.
			jp.makeHttpRequest(doLikeUrl, "GET", data);
			return null;
		}
		
	}
	

}
