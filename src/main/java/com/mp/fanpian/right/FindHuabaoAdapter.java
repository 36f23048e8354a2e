/*
 * Feeds a list view with rows of three kinds, chosen by each map's "type" value. "image" rows show
 * a picture sized from the map's "width" and "height" and loaded by ImageLoader. "quote" rows and
 * all other rows show the "content" value, rendered as HTML, in one of two text views. Each row's
 * view holds all three areas and hides the two it doesn't use. Tapping a picture calls imageBrower
 * with the map's "posi" index and the imageUrls array given to the constructor. A null or empty
 * list is replaced by a new empty one, so getCount returns zero rather than failing.
 */
package com.mp.fanpian.right;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FindHuabaoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	public List<Map<String, String>> mList;
	private ImageLoader imageLoader;
	private CommonUtil commonUtil;
	private String[] imageUrls;


	public FindHuabaoAdapter(Context c, List<Map<String, String>> pList,
			String[] imageUrls2) {
		mInflater = LayoutInflater.from(c);
		context = c;
		imageLoader = ImageLoader.getInstance();
		commonUtil = new CommonUtil(c);
		imageUrls = imageUrls2;
		if (pList != null && pList.size() > 0)
			mList = pList;
		else
			mList = new ArrayList<Map<String, String>>();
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
		// Views are recycled: a new row is inflated, and its children cached in a ViewHolder tag,
		// only when convertView is null.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.find_huabao_item, null);
			holder.find_huabao_item_quote_layout = (RelativeLayout)convertView.findViewById(R.id.find_huabao_item_quote_layout);
			holder.find_huabao_item_quote_text = (TextView)convertView.findViewById(R.id.find_huabao_item_quote_text);
			holder.find_huabao_item_text = (TextView)convertView.findViewById(R.id.find_huabao_item_text);
			holder.find_huabao_item_image_layout = (RelativeLayout)convertView.findViewById(R.id.find_huabao_item_image_layout);
			holder.find_huabao_item_image = (ImageView)convertView.findViewById(R.id.find_huabao_item_image);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Every map must carry "type" and "content"; if either is missing, these equals or
		// toString calls throw.
		if(mList.get(position).get("type").equals("image")){
			holder.find_huabao_item_image_layout.setVisibility(View.VISIBLE);
			holder.find_huabao_item_text.setVisibility(View.GONE);
			holder.find_huabao_item_quote_layout.setVisibility(View.GONE);
			
			ViewGroup.LayoutParams lp = holder.find_huabao_item_image.getLayoutParams();
			// Width and height are pixel values parsed as integers; non-numeric text throws
			// NumberFormatException.
			lp.width = Integer.parseInt(mList.get(position).get("width").toString());
			lp.height = Integer.parseInt(mList.get(position).get("height").toString());
			// When the image view's tag is absent or names another URL, the placeholder is set
			// first, so a recycled row doesn't keep the previous picture while loading runs.
			if(holder.find_huabao_item_image.getTag()==null||!holder.find_huabao_item_image.getTag().toString().equals(mList.get(position).get("content").toString())){
				holder.find_huabao_item_image.setImageResource(R.drawable.empty_photo);
			}
			imageLoader.loadImage(mList.get(position).get("content").toString(), holder.find_huabao_item_image, true);
			holder.find_huabao_item_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the map at click time, so the index comes from whatever entry sits at
					// this position at that moment.
					commonUtil.imageBrower(Integer.parseInt(mList.get(position).get("posi").toString()), imageUrls);
				}
			});
		}else if(mList.get(position).get("type").equals("quote")){
			holder.find_huabao_item_image_layout.setVisibility(View.GONE);
			holder.find_huabao_item_text.setVisibility(View.GONE);
			holder.find_huabao_item_quote_layout.setVisibility(View.VISIBLE);
			
			holder.find_huabao_item_quote_text.setText(Html.fromHtml(mList.get(position).get("content").toString()));
		}else{
			holder.find_huabao_item_image_layout.setVisibility(View.GONE);
			holder.find_huabao_item_text.setVisibility(View.VISIBLE);
			holder.find_huabao_item_quote_layout.setVisibility(View.GONE);
			
			holder.find_huabao_item_text.setText(Html.fromHtml(mList.get(position).get("content").toString()));
		}
		
		return convertView;
	}

	public final class ViewHolder {
		private RelativeLayout find_huabao_item_quote_layout;
		private TextView find_huabao_item_quote_text;
		private TextView find_huabao_item_text;
		private RelativeLayout find_huabao_item_image_layout;
		private ImageView find_huabao_item_image;
	}
}
