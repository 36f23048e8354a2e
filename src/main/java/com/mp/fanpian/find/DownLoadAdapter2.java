/*
 * Shows the queue's entries in state "1" as rows with the saved picture, the subject and the size
 * of the matching file on the device, found by name in nList. A tap plays that file in
 * VideoViewActivity2 as a file URI. A long press asks first, then deletes the file, drops it from
 * nList and marks the entry state "2" so it leaves the list. Parsing, sizes, the confirm dialog
 * and list height come from DownLoadAdapter's static helpers.
 */
package com.mp.fanpian.find;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.see.VideoViewActivity2;
import com.mp.fanpian.service.DownService;
import com.mp.fanpian.utils.ToastUtil;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The finished files (已完成) of DownLoadActivity: the entries of the queue whose state is "1",
 * each with its file from nList (the files found in DOWNLOAD_PATH). A tap plays the file, a long
 * press deletes it after asking.
 */
public class DownLoadAdapter2 extends BaseAdapter {

	private Context context;
	public List<Map<String, Object>> mList;
	/**
	 * Each file map holds fileName, the bare name matched against entries, and filePath, the full
	 * path read for the size, for playing and for deletion.
	 */
	public List<Map<String, String>> nList;
	private ListView listView;
	private TextView countText;
	private int count;

	public DownLoadAdapter2(Context context, List<Map<String, Object>> mList,
			List<Map<String, String>> nList, ListView listView, TextView countText, int count) {
		this.context = context;
		this.mList = mList;
		this.nList = nList;
		this.listView = listView;
		this.countText = countText;
		this.count = count;
	}

	private List<Map<String, Object>> rows() {
		return DownLoadAdapter.inState(mList, "1");
	}

	/* the entry's file among those found on the device, or null */
	private Map<String, String> fileOf(Map<String, Object> map) {
		// Only the name part of the path that DownService.fileOf gives is compared, so the folder
		// of the found file does not matter; the first match wins.
		String name = DownService.fileOf(String.valueOf(map.get("fileName"))).getName();
		for (Map<String, String> file : nList) {
			if (name.equals(file.get("fileName"))) {
				return file;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return rows().size();
	}

	@Override
	public Object getItem(int position) {
		return rows().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.download_over, null);
			holder = new ViewHolder();
			holder.download_over_layout = (LinearLayout) convertView.findViewById(R.id.download_over_layout);
			holder.download_over_image = (ImageView) convertView.findViewById(R.id.download_over_image);
			holder.download_over_subject = (TextView) convertView.findViewById(R.id.download_over_subject);
			holder.download_over_text = (TextView) convertView.findViewById(R.id.download_over_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// As in DownLoadAdapter, position counts the filtered rows, not the entries of mList.
		final Map<String, Object> map = rows().get(position);
		final Map<String, String> file = fileOf(map);
		holder.download_over_image.setImageResource(R.drawable.empty_photo);
		String image = String.valueOf(map.get("fileImage"));
		if (image.startsWith("http")) {
			ImageLoader.getInstance().loadImage(image, holder.download_over_image, true);
		}
		holder.download_over_subject.setText(String.valueOf(map.get("subject")));
		// The size is read from the file each time the row is drawn.
		holder.download_over_text.setText(file == null ? "文件已删除"
				: DownLoadAdapter.size(new File(file.get("filePath")).length()));

		holder.download_over_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file can be gone after the row was drawn, so its existence is checked again
				// on each tap.
				if (file == null || !new File(file.get("filePath")).exists()) {
					ToastUtil.show(context, "文件已删除");
					return;
				}
				Intent intent = new Intent(context, VideoViewActivity2.class);
				intent.putExtra("url", Uri.fromFile(new File(file.get("filePath"))).toString());
				intent.putExtra("name", String.valueOf(map.get("subject")));
				intent.putExtra("image", String.valueOf(map.get("fileImage")));
				context.startActivity(intent);
			}
		});
		holder.download_over_layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				DownLoadAdapter.askDelete(context, "确定删除《" + map.get("subject") + "》吗？", new Runnable() {
					@Override
					public void run() {
						// Without a found file, only the record is marked. Removing the map from
						// nList keeps fileOf from finding the deleted file again.
						if (file != null) {
							new File(file.get("filePath")).delete();
							nList.remove(file);
						}
						// State "2" belongs to neither adapter's list, so after the refresh the
						// row is gone and the count drops by one.
						map.put("state", "2");
						DownService.updateRecord(context, String.valueOf(map.get("position")), "state", "2");
						notifyDataSetChanged();
						count = getCount();
						countText.setText("已完成 (" + count + ")");
						// The list is refitted after the refresh so it is as tall as its remaining
						// rows.
						DownLoadAdapter.fitHeight(listView);
					}
				});
				return true;
			}
		});
		return convertView;
	}

	static class ViewHolder {
		LinearLayout download_over_layout;
		ImageView download_over_image;
		TextView download_over_subject;
		TextView download_over_text;
	}
}
