/*
 * Shows the queue's entries in state "0" as rows with a progress bar, the size done, a percent,
 * and a paused or downloading label. The filtered rows are recomputed from mList on every count
 * and row request. A tap flips the entry's pause flag in memory and in the saved record, then
 * sends DownService a start or pause request. A long press asks first, then sends a delete request
 * and marks the entry state "2", which drops it from this list. notifyDataSetChanged first copies
 * each entry's pause flag from the saved JSON queue. DownLoadAdapter2 shares the static helpers
 * for parsing, sizes, the confirm dialog and list height.
 */
package com.mp.fanpian.find;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.service.DownService;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The files still downloading (缓存中) of DownLoadActivity: the entries of the queue whose state
 * is "0". mList is the whole queue (DownLoadActivity indexes it by position; the files on the
 * device, nList, are the other list's business); a tap pauses or goes on, a long press deletes
 * the entry after asking.
 */
public class DownLoadAdapter extends BaseAdapter {

	private Context context;
	public List<Map<String, Object>> mList;
	private ListView listView;
	private TextView countText;
	/**
	 * After a deletion, count is reset to the number of shown rows and written into countText.
	 */
	private int count;

	public DownLoadAdapter(Context context, List<Map<String, Object>> mList,
			List<Map<String, String>> nList, ListView listView, TextView countText, int count) {
		this.context = context;
		this.mList = mList;
		this.listView = listView;
		this.countText = countText;
		this.count = count;
	}

	/* the entries shown: those in state "0", in queue order */
	private List<Map<String, Object>> rows() {
		return inState(mList, "0");
	}

	/* the entries of the queue in the given state, in queue order */
	static List<Map<String, Object>> inState(List<Map<String, Object>> queue, String state) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : queue) {
			if (state.equals(String.valueOf(map.get("state")))) {
				rows.add(map);
			}
		}
		return rows;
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

	/** Also takes each entry's pause flag from the saved queue, which the service keeps. */
	@Override
	public void notifyDataSetChanged() {
		// Keys on both sides are positions as strings, so a stored number and a stored string
		// match alike; entries without a saved record keep their current flag.
		Map<String, Object> pauses = new HashMap<String, Object>();
		try {
			JSONArray ja = new JSONArray(context.getSharedPreferences("download", Context.MODE_PRIVATE)
					.getString("json", "[]"));
			for (int i = 0; i < ja.length(); i++) {
				JSONObject c = ja.getJSONObject(i);
				pauses.put(c.opt("position") + "", c.opt("pause"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (Map<String, Object> map : mList) {
			Object pause = pauses.get(map.get("position") + "");
			if (pause != null) {
				map.put("pause", pause);
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.download_item, null);
			holder = new ViewHolder();
			holder.download_item_layout = (LinearLayout) convertView.findViewById(R.id.download_item_layout);
			holder.download_item_image = (ImageView) convertView.findViewById(R.id.download_item_image);
			holder.download_item_subject = (TextView) convertView.findViewById(R.id.download_item_subject);
			holder.download_item_progress = (ProgressBar) convertView.findViewById(R.id.download_item_progress);
			holder.download_item_state = (TextView) convertView.findViewById(R.id.download_item_state);
			holder.download_item_text = (TextView) convertView.findViewById(R.id.download_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position counts shown rows only, so it is looked up in the filtered list, not in mList.
		final Map<String, Object> map = rows().get(position);
		// Resetting to the placeholder first keeps a reused row from showing the previous entry's
		// picture; a fileImage that does not start with http keeps the placeholder.
		holder.download_item_image.setImageResource(R.drawable.empty_photo);
		String image = String.valueOf(map.get("fileImage"));
		if (image.startsWith("http")) {
			ImageLoader.getInstance().loadImage(image, holder.download_item_image, true);
		}
		holder.download_item_subject.setText(String.valueOf(map.get("subject")));
		long done = number(map.get("count"));
		long length = number(map.get("length"));
		// The percent is done * 100 / length, capped at 100, and 0 while the length is unknown:
		// 512000 of 2048000 bytes gives 25.
		int percent = length > 0 ? (int) Math.min(100, done * 100 / length) : 0;
		holder.download_item_progress.setProgress(percent);
		// The flag may be a Boolean or a string; only a value whose text is "true" counts as
		// paused.
		final boolean paused = "true".equals(String.valueOf(map.get("pause")));
		holder.download_item_state.setText(paused ? "已暂停" : "缓存中");
		holder.download_item_text.setText(done > 0 ? size(done) + "  " + percent + "%" : percent + "%");

		holder.download_item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// paused is the state at bind time. The toggle stores its opposite in the entry
				// and in the saved record, then asks the service to act and refreshes the rows.
				String pos = String.valueOf(map.get("position"));
				map.put("pause", !paused);
				DownService.updateRecord(context, pos, "pause", !paused);
				context.startService(serviceIntent(map, paused ? "start" : "pause"));
				notifyDataSetChanged();
			}
		});
		holder.download_item_layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				askDelete(context, "确定删除《" + map.get("subject") + "》的缓存吗？", new Runnable() {
					@Override
					public void run() {
						context.startService(serviceIntent(map, "delete"));
						// State "2" takes the entry out of both this list ("0") and the finished
						// list ("1").
						map.put("state", "2");
						DownService.updateRecord(context, String.valueOf(map.get("position")), "state", "2");
						notifyDataSetChanged();
						count = getCount();
						countText.setText("缓存中 (" + count + ")");
						// The list is refitted after the refresh so its height matches the
						// remaining rows.
						fitHeight(listView);
					}
				});
				return true;
			}
		});
		return convertView;
	}

	private Intent serviceIntent(Map<String, Object> map, String op) {
		Intent service = new Intent(context, DownService.class);
		service.setAction(DownService.ACTION);
		service.putExtra("op", op);
		service.putExtra("down_url", String.valueOf(map.get("fileUrl")));
		service.putExtra("position", (int) number(map.get("position")));
		service.putExtra("fileName", String.valueOf(map.get("fileName")));
		service.putExtra("count", (int) number(map.get("count")));
		// The pause extra is true for every op except start, so pause and delete both send true.
		service.putExtra("pause", !op.equals("start"));
		return service;
	}

	/**
	 * Parses the value's text as a long, so " 42 " gives 42; null, blank or non-numeric values
	 * give 0.
	 */
	static long number(Object value) {
		try {
			return Long.parseLong(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A byte count as "12.3M", "456K" or "78B". */
	static String size(long bytes) {
		if (bytes >= 1024 * 1024) {
			return String.format("%.1fM", bytes / 1048576.0);
		} else if (bytes >= 1024) {
			return bytes / 1024 + "K";
		}
		return bytes + "B";
	}

	/** Asks with the app's confirm dialog (layout exit) and runs onOk on 确定. */
	static void askDelete(Context context, String message, final Runnable onOk) {
		View view = LayoutInflater.from(context).inflate(R.layout.exit, null);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(view, 0, 0, 0, 0);
		// The dialog is shown before its views are filled and wired. Both buttons dismiss it, and
		// only OK runs onOk, after the dismissal.
		dialog.show();
		((TextView) view.findViewById(R.id.exit_title)).setText("删除缓存");
		((TextView) view.findViewById(R.id.exit_message)).setText(message);
		view.findViewById(R.id.my_list_detail_detele_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.my_list_detail_detele_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onOk.run();
			}
		});
	}

	/** Makes the list (inside a scrolling page) as tall as its rows. */
	static void fitHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) asks each row for its size with no limit in either direction.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers fall only between rows: three rows of 100 with a divider of 2 give 304.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	static class ViewHolder {
		LinearLayout download_item_layout;
		ImageView download_item_image;
		TextView download_item_subject;
		ProgressBar download_item_progress;
		TextView download_item_state;
		TextView download_item_text;
	}
}
