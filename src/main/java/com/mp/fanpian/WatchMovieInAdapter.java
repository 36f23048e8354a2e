/*
 * Adapter that fills each list cell with a poster image, a subject line and a rating, using the
 * keys image, subject and itemratingaverage of a list of string maps. The constructor sizes the
 * poster once from the screen width. getView inflates a cell and caches its child views in a
 * ViewHolder the first time, then refills them for each position.
 */
package com.mp.fanpian;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WatchMovieInAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	public List<Map<String, String>> mList;
	private Context context;
	private int pWidth = 0,pHeight = 0;
	
	/**
	 * The context must be an Activity, because its window manager supplies the display metrics.
	 * Integer math gives a 3:4 poster: 1080 px wide yields 360 x 480 (1080/9 = 120, times 4). A
	 * null or empty list is replaced by a new ArrayList, while a non-empty list is kept as the
	 * same object.
	 */
	public WatchMovieInAdapter(Context pContext,List<Map<String, String>> pList){
		mInflater=LayoutInflater.from(pContext);
		context = pContext;
		imageLoader = ImageLoader.getInstance();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)pContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		pWidth = dm.widthPixels/3;
		pHeight = dm.widthPixels/9*4;
		if(pList != null && pList.size()>0)
			mList = pList;
		else
			mList = new ArrayList<Map<String,String>>();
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
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView=mInflater.inflate(R.layout.watch_movie_in, null);
			holder.watch_movie_in_image = (ImageView)convertView.findViewById(R.id.watch_movie_in_image);
			holder.watch_movie_in_text = (TextView)convertView.findViewById(R.id.watch_movie_in_text);
			holder.watch_movie_in_rating = (RatingBar)convertView.findViewById(R.id.watch_movie_in_rating);
			holder.watch_movie_in_score = (TextView)convertView.findViewById(R.id.watch_movie_in_score);
			// Sizes are set only when a cell is first inflated; recycled cells keep them because
			// pWidth and pHeight do not change after construction.
			ViewGroup.LayoutParams layoutParams = holder.watch_movie_in_image.getLayoutParams();
			layoutParams.width = pWidth;
			layoutParams.height = pHeight;
			ViewGroup.LayoutParams layoutParams2 = holder.watch_movie_in_text.getLayoutParams();
			layoutParams2.width = pWidth;
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		// The placeholder is drawn only when the tag is missing or differs from this item's image
		// URL, so a recycled cell already tagged with that URL keeps its picture while loadImage
		// runs.
		if(holder.watch_movie_in_image.getTag() == null ||
				!holder.watch_movie_in_image.getTag().toString().equals(mList.get(position).get("image").toString())){
			holder.watch_movie_in_image.setImageResource(R.drawable.watch_bg);
		}
		imageLoader.loadImage(mList.get(position).get("image").toString(), holder.watch_movie_in_image, true);
		
		holder.watch_movie_in_text.setText(mList.get(position).get("subject").toString());
		// Scores "0.0" and "0" count as unrated: the bar is hidden and fixed placeholder text is
		// shown instead. Any other score is halved for the bar, so "8.4" gives 4.2, and the raw
		// string is shown beside it.
		if(!mList.get(position).get("itemratingaverage").toString().equals("0.0") && !mList.get(position).get("itemratingaverage").toString().equals("0")){
			float star = Float.parseFloat(mList.get(position).get("itemratingaverage").toString());
			holder.watch_movie_in_rating.setVisibility(View.VISIBLE);
			holder.watch_movie_in_rating.setRating(star/2);
			holder.watch_movie_in_score.setText(mList.get(position).get("itemratingaverage").toString());
		}else{
			holder.watch_movie_in_rating.setVisibility(View.GONE);
			holder.watch_movie_in_score.setText("暂无评分");
		}
		convertView.setLongClickable(false);
		return convertView;
	} 

	private final class ViewHolder {
		ImageView watch_movie_in_image;
		TextView watch_movie_in_text;
		RatingBar watch_movie_in_rating;
		TextView watch_movie_in_score;
	}
}
