/*
 * Turns a list of string-keyed maps into rows of the index_item layout. getView reuses recycled
 * rows through a ViewHolder stored as the row's tag, resets and loads the image, fills the text
 * from the map, and binds two click targets. The image opens VideoViewActivity2 with the trailer
 * URL when one is set, and the whole row opens DetailMain with the item's tid. Each listener reads
 * mList at click time.
 */
package com.mp.fanpian;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.see.VideoViewActivity2;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndexAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    public List<Map<String, Object>> mList;
    private CommonUtil commonUtil;
    private Context context;

    public IndexAdapter(Context context, List<Map<String, Object>> pList) {
        this.mInflater = LayoutInflater.from(context);
        this.commonUtil = new CommonUtil(context);
        this.context = context;
        // A null or empty argument is replaced by a new list, so getCount never hits null. An
        // empty list passed in is not kept, so items later added to it never reach this adapter.
        if(pList != null && pList.size() > 0){
            this.mList = pList;
        }else{
            this.mList = new ArrayList<Map<String, Object>>();
        }
    }

    @Override
    public int getCount() {
        return this.mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return this.mList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Positions double as ids, so an item's id changes when the list changes.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.index_item, null);
            holder.index_item_image = (ImageView) convertView.findViewById(R.id.index_item_image);
            holder.index_item_like_image = (ImageView) convertView.findViewById(R.id.index_item_like_image);
            holder.index_item_content = (TextView) convertView.findViewById(R.id.index_item_content);
            holder.index_item_comment_count = (TextView) convertView.findViewById(R.id.index_item_comment_count);
            holder.index_item_like_count = (TextView) convertView.findViewById(R.id.index_item_like_count);
            holder.index_item_share = (LinearLayout) convertView.findViewById(R.id.index_item_share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 强制更新图片
        holder.index_item_image.setImageResource(R.drawable.empty_photo);
        // Every key read below must be present with a non-null value, otherwise toString throws.
        ImageLoader.getInstance().loadImage(mList.get(position).get("image").toString(), holder.index_item_image, true);

        // The author is wrapped in a colored font tag and the message is appended after it. With
        // author "A" and message "hi" the markup is <font color="#ff9999">A</font>hi, and any tags
        // inside either value are parsed as HTML too.
        holder.index_item_content.setText(Html.fromHtml("<font color=\"#ff9999\">" + mList.get(position).get("author").toString() + "</font>" + mList.get(position).get("message").toString()));
        holder.index_item_comment_count.setText(mList.get(position).get("replies").toString());
        holder.index_item_like_count.setText(mList.get(position).get("liketimes").toString());

        // The string "0" marks an item with no trailer.
        if(!mList.get(position).get("trailerurl").toString().equals("0")) {
            holder.index_item_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, VideoViewActivity2.class);
                    intent.putExtra("url", mList.get(position).get("trailerurl").toString());
                    context.startActivity(intent);
                }
            });
        } else {
            // a recycled row must not keep the previous item's trailer listener
            holder.index_item_image.setOnClickListener(null);
            // setOnClickListener turns clickability on, but clearing the listener does not turn it
            // off. Without this line the image would keep consuming taps instead of letting them
            // reach the row.
            holder.index_item_image.setClickable(false);
        }

        // The row listener is replaced on every bind, so a recycled row always opens the tid of
        // its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, DetailMain.class);
                intent.putExtra("tid", mList.get(position).get("tid").toString());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public final class ViewHolder{
        public ImageView index_item_image;
        public ImageView index_item_like_image;
        public TextView index_item_content;
        public TextView index_item_comment_count;
        public TextView index_item_like_count;
        private LinearLayout index_item_share;
    }
}
