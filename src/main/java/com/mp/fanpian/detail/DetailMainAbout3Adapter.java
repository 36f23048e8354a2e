/*
 * Binds a list of maps, one per item, to list rows that are grouped under type headings. Each row
 * shows a placeholder and then a loaded image, a title or excerpt, like and reply counts, and for
 * music items a play/pause button. getView reads the maps by fixed keys and reuses row views
 * through ViewHolder. The play button shares state with the rest of the app through static fields
 * on MyApplication (musicUrl, startMusic, musicTid, musicImage), and it starts or stops
 * MusicService. Tapping a row opens a detail activity chosen by the map's "type" value and passes
 * the item's "tid".
 */
package com.mp.fanpian.detail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.find.MovieClipDetail;
import com.mp.fanpian.right.FindDianying;
import com.mp.fanpian.right.FindHuabao;
import com.mp.fanpian.right.FindTaici;
import com.mp.fanpian.right.FindWenzhang;
import com.mp.fanpian.right.FindYingping;
import com.mp.fanpian.right.FindYinyue;
import com.mp.fanpian.service.MusicService;
import com.mp.fanpian.utils.MyApplication;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailMainAbout3Adapter extends BaseAdapter {
	/**
	 * Rows are read from here by position. Each map needs non-null "typename", "image",
	 * "liketimes", "replies", "type", "subject" and "tid" values, plus "intro" and "musicurl" for
	 * the types that use them, because getView calls toString on them.
	 */
	public List<Map<String, Object>> mList;
	private android.content.Context context;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private String formhash = "";

	public DetailMainAbout3Adapter(Context context,
								   List<Map<String, Object>> pList, String formhash) {
		super();
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.formhash = formhash;
		imageLoader = ImageLoader.getInstance();
		// A null or empty list is replaced with a new ArrayList, so getCount always has a list to
		// read. Items added later to an empty caller list are not seen here.
		if (pList != null && pList.size() > 0) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated once and its child views are cached in a ViewHolder tag. A
		// recycled convertView reuses that holder, so every branch below must set each view's
		// state again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.detail_main_about_item3, null);
			holder.dmai3_type_top = convertView
					.findViewById(R.id.dmai3_type_top);
			holder.dmai3_type_bottom = convertView
					.findViewById(R.id.dmai3_type_bottom);
			holder.dmai3_type = (TextView) convertView
					.findViewById(R.id.dmai3_type);
			holder.dmai3_image = (ImageView) convertView
					.findViewById(R.id.dmai3_image);
			holder.dmai3_text = (TextView) convertView
					.findViewById(R.id.dmai3_text);
			holder.dmai3_likecount = (TextView) convertView
					.findViewById(R.id.dmai3_likecount);
			holder.dmai3_commentcount = (TextView) convertView
					.findViewById(R.id.dmai3_commentcount);
			holder.dmai3_music_start = (ImageView) convertView
					.findViewById(R.id.dmai3_music_start);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A heading is shown on the first row and wherever "typename" changes from the previous
		// row; other rows show dmai3_type_bottom instead. For typenames A, A, B, the heading
		// appears at positions 0 and 2, and position 1 gets dmai3_type_bottom.
		if(position==0){
			holder.dmai3_type.setVisibility(View.VISIBLE);
			holder.dmai3_type_top.setVisibility(View.VISIBLE);
			holder.dmai3_type_bottom.setVisibility(View.GONE);
			holder.dmai3_type.setText(mList.get(position).get("typename").toString());
		}else if(!mList.get(position).get("typename").toString().equals(mList.get(position-1).get("typename").toString())){
			holder.dmai3_type.setVisibility(View.VISIBLE);
			holder.dmai3_type_top.setVisibility(View.VISIBLE);
			holder.dmai3_type_bottom.setVisibility(View.GONE);
			holder.dmai3_type.setText(mList.get(position).get("typename").toString());
		}else{
			holder.dmai3_type.setVisibility(View.GONE);
			holder.dmai3_type_top.setVisibility(View.GONE);
			holder.dmai3_type_bottom.setVisibility(View.VISIBLE);
		}

		// The placeholder is applied only when the ImageView's tag is missing or differs from this
		// item's "image" value. A recycled view already tagged for the same image is therefore not
		// reset before loadImage runs.
		if (holder.dmai3_image.getTag() == null
				|| !holder.dmai3_image.getTag().toString()
				.equals(mList.get(position).get("image").toString())) {
			// The placeholder cycles through nine drawables by position: position 11 gives 11 % 9
			// = 2, so b3.
			switch (position % 9) {
				case 0:
					holder.dmai3_image.setImageResource(R.drawable.b1);
					break;
				case 1:
					holder.dmai3_image.setImageResource(R.drawable.b2);
					break;
				case 2:
					holder.dmai3_image.setImageResource(R.drawable.b3);
					break;
				case 3:
					holder.dmai3_image.setImageResource(R.drawable.b4);
					break;
				case 4:
					holder.dmai3_image.setImageResource(R.drawable.b5);
					break;
				case 5:
					holder.dmai3_image.setImageResource(R.drawable.b6);
					break;
				case 6:
					holder.dmai3_image.setImageResource(R.drawable.b7);
					break;
				case 7:
					holder.dmai3_image.setImageResource(R.drawable.b8);
					break;
				case 8:
					holder.dmai3_image.setImageResource(R.drawable.b9);
					break;
				default:
					holder.dmai3_image
							.setImageResource(R.drawable.empty_photo);
					break;
			}
		}
		imageLoader.loadImage(mList.get(position).get("image").toString(),
				holder.dmai3_image, true);
		holder.dmai3_likecount.setText(mList.get(position).get("liketimes")
				.toString());
		holder.dmai3_commentcount.setText(mList.get(position).get("replies")
				.toString());
		if(mList.get(position).get("type").toString().equals("movielines")){
			holder.dmai3_text.setText(mList.get(position).get("intro").toString());
		}else{
			holder.dmai3_text.setText(mList.get(position).get("subject").toString());
		}
		// The icon shows pause only when this row's "musicurl" matches MyApplication.musicUrl and
		// startMusic is 1. The button is hidden for every other type so that recycled rows don't
		// keep it.
		if(mList.get(position).get("type").toString().equals("threadmusic")){
			if (MyApplication.musicUrl.equals(mList.get(position)
					.get("musicurl").toString())
					&& MyApplication.startMusic == 1) {
				holder.dmai3_music_start.setImageResource(R.drawable.music_pause);
			} else {
				holder.dmai3_music_start.setImageResource(R.drawable.music_start);
			}
			holder.dmai3_music_start.setVisibility(View.VISIBLE);
			holder.dmai3_music_start.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// For the same track as the current one, startMusic is flipped and
					// MusicService is told. The "playing" extra is false when startMusic becomes 1
					// and true when it becomes 0; in the second case the shared musicImage is also
					// hidden and its animation stopped.
					if (MyApplication.musicUrl.equals(mList.get(position)
							.get("musicurl").toString())) {
						Intent it = new Intent(context, MusicService.class);
						if (MyApplication.startMusic == 0) {
							MyApplication.startMusic = 1;
							it.putExtra("playing", false);
							it.putExtra("name",
									mList.get(position).get("subject").toString());
						} else {
							MyApplication.startMusic = 0;
							it.putExtra("playing", true);
							it.putExtra("name",
									mList.get(position).get("subject").toString());
							MyApplication.musicImage.setVisibility(View.GONE);
							MyApplication.musicImage.clearAnimation();
						}
						context.startService(it);
					} else {
						// For a different track, its url and tid are recorded in MyApplication,
						// the service is stopped, and then it is started again with the same
						// intent carrying the new name.
						MyApplication.musicUrl = mList.get(position)
								.get("musicurl").toString();
						MyApplication.startMusic = 1;
						MyApplication.musicTid = mList.get(position).get("tid")
								.toString();
						Intent it = new Intent(context, MusicService.class);
						context.stopService(it);
						it.putExtra("playing", false);
						it.putExtra("name",
								mList.get(position).get("subject").toString());
						context.startService(it);
					}
					// While music is on, the shared musicImage spins about its centre from 0 to
					// 360 degrees every 5000 ms at a constant rate. It repeats 1000 more times,
					// about 83 minutes in all.
					if (MyApplication.startMusic == 1) {
						MyApplication.musicImage.setVisibility(View.VISIBLE);
						RotateAnimation ra = new RotateAnimation(0, 360,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						ra.setDuration(5000);
						ra.setRepeatCount(1000);
						ra.setInterpolator(new LinearInterpolator());
						MyApplication.musicImage.startAnimation(ra);
					}
					// Redraws all rows so that every play/pause icon reflects the new shared
					// state, not just this row's icon.
					notifyDataSetChanged();
				}
			});
		}else{
			holder.dmai3_music_start.setVisibility(View.GONE);
		}
		// The row click picks the detail activity from "type" and passes "tid". A type not listed
		// below does nothing.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mList.get(position).get("type").toString()
						.equals("threadarticle")) {
					Intent it = new Intent(context, FindWenzhang.class);
					it.putExtra("tid", mList.get(position).get("tid").toString());
					context.startActivity(it);
				} else if (mList.get(position).get("type").toString()
						.equals("acinecism")) {
					Intent it = new Intent(context, FindYingping.class);
					it.putExtra("tid", mList.get(position).get("tid").toString());
					context.startActivity(it);
				} else if (mList.get(position).get("type").toString()
						.equals("threadgallery")) {
					Intent it = new Intent(context, FindHuabao.class);
					it.putExtra("tid", mList.get(position).get("tid").toString());
					context.startActivity(it);
				} else if (mList.get(position).get("type").toString()
						.equals("movielines")) {
					// Only "movielines" also gets formhash and the item's subject, intro, isliked
					// and image, which are handed straight to FindTaici.
					Intent it = new Intent(context, FindTaici.class);
					it.putExtra("tid", mList.get(position).get("tid").toString());
					it.putExtra("formhash", formhash);
					it.putExtra("subject", mList.get(position).get("subject")
							.toString());
					it.putExtra("intro", mList.get(position).get("intro")
							.toString());
					it.putExtra("isliked", mList.get(position).get("isliked")
							.toString());
					it.putExtra("image", mList.get(position).get("image")
							.toString());
					context.startActivity(it);
				} else if (mList.get(position).get("type").toString()
						.equals("threadmusic")) {
					Intent it = new Intent(context, FindYinyue.class);
					it.putExtra("tid", mList.get(position).get("tid").toString());
					context.startActivity(it);
				} else if (mList.get(position).get("type").toString()
						.equals("threadvideo")) {
					Intent it = new Intent(context, FindDianying.class);
					it.putExtra("tid", mList.get(position).get("tid").toString());
					context.startActivity(it);
				} else if (mList.get(position).get("type").toString()
						.equals("movieclip")) {
					Intent it = new Intent(context, MovieClipDetail.class);
					it.putExtra("tid", mList.get(position).get("tid").toString());
					context.startActivity(it);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views so that getView skips findViewById on recycled rows.
	 */
	public final class ViewHolder {
		View dmai3_type_top;
		View dmai3_type_bottom;
		TextView dmai3_type;
		ImageView dmai3_image;
		TextView dmai3_text;
		TextView dmai3_likecount;
		TextView dmai3_commentcount;
		ImageView dmai3_music_start;
	}
}
