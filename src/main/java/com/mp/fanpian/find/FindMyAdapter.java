/*
 * Binds a list of row maps to rows that each show an image and an HTML-formatted name, and opens
 * MyCreateYingdan for a row when it is tapped. getView reads the public mList by position on every
 * bind, and the click listener reads it again at tap time. The owner can therefore replace or
 * change the list and then call notifyDataSetChanged. Each row map needs "image", "name" and
 * "ctid" entries, and a tap also sends an analytics event carrying the row's name.
 */
package com.mp.fanpian.find;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.JSONParser;
import com.mp.fanpian.utils.imageloader.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindMyAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Public so callers can read or replace the rows directly; getCount, getItem and getView all
     * index into it by position.
     */
    public List<Map<String, Object>> mList;
    private Context context;
    private String formhash;
    private CommonUtil commonUtil;
    private JSONParser jp;
    private ImageLoader imageLoader;

    public FindMyAdapter(Context context, List<Map<String, Object>> pList, String formhash) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.formhash = formhash;
        this.commonUtil = new CommonUtil(context);
        this.jp = new JSONParser(context);
        this.imageLoader = ImageLoader.getInstance();
        // A null list is replaced by a fresh ArrayList, so getCount() never sees null. A
        // non-null list is kept by reference, so the caller's later changes show after
        // notifyDataSetChanged().
        if (pList != null)
            this.mList = pList;
        else {
            this.mList = new ArrayList();
        }
    }

    public int getCount() {
        return this.mList.size();
    }

    public Object getItem(int position) {
        return this.mList.get(position);
    }

    public long getItemId(int position) {
        // The position itself serves as the id, so ids do not follow a row when the list is
        // reordered or replaced.
        return position;
    }

    /**
     * A recycled row reuses the ViewHolder stored as its tag, so find_my_item is inflated and its
     * views looked up only for new rows.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.find_my_item, null);
            holder.find_my_item_image = (ImageView) convertView.findViewById(R.id.find_my_item_image);
            holder.find_my_item_text = ((TextView) convertView.findViewById(R.id.find_my_item_text));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset to the placeholder only when the recycled view showed a different image
        if ((holder.find_my_item_image.getTag() == null) ||
                (!(holder.find_my_item_image.getTag().toString().equals(this.mList.get(position).get("image").toString())))) {
            holder.find_my_item_image.setImageResource(R.drawable.empty_photo);
        }
        // The load is requested on every bind, including when the tag already matched and the
        // placeholder was kept.
        imageLoader.loadImage(this.mList.get(position).get("image").toString(), holder.find_my_item_image, true);
        // The name is parsed as HTML, so tags and entities in it are rendered rather than shown
        // literally.
        holder.find_my_item_text.setText(Html.fromHtml(this.mList.get(position).get("name").toString()));


        // A new listener is set on each bind so that a recycled row opens the item it now shows.
        // position is fixed at bind time, but the row map is read only when the tap happens.
        convertView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                JSONObject props = new JSONObject();
                try {
                    props.put("影单名", mList.get(position).get("name").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ZhugeSDK.getInstance().onEvent(context, "V3.1_我的页点击我创建的影单cell", props);

                Intent intent = new Intent(context, MyCreateYingdan.class);
                // ctid is the only row value handed to MyCreateYingdan.
                intent.putExtra("ctid", mList.get(position).get("ctid").toString());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the two child views of an inflated row so rebinding skips findViewById.
     */
    public final class ViewHolder {
        private ImageView find_my_item_image;
        private TextView find_my_item_text;
    }
}
