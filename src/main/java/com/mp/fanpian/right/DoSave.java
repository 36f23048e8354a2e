/*
 * Adds a download entry to a JSON array kept as the "json" string in the "download" shared
 * preferences, then starts DownService for it. The constructor first scans the existing entries.
 * It counts those in state "0" that aren't paused. It stops with a toast if an entry with the same
 * subject is in state "0" or "1". Otherwise it appends an entry whose position is one past the
 * last entry's and saves the array. It then sends the same URL, position and file name to the
 * service. Both the entry and the service request are marked paused when more than two unpaused
 * state-"0" entries exist.
 */
package com.mp.fanpian.right;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.mp.fanpian.service.DownService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoSave {

	/**
	 * Cleared when a duplicate subject is found; it gates the whole append-and-start step.
	 */
	private boolean doit = true;

	public DoSave(Context mContext, String imageUrl, String imageWhere,
			String subject) {

		// 预处理
		String fileType = imageUrl.lastIndexOf(".") > imageUrl.lastIndexOf("/") ? imageUrl.substring(imageUrl.lastIndexOf(".")) : "";
		String fileName = subject + fileType;
		SharedPreferences settings = mContext.getSharedPreferences("download", Context.MODE_PRIVATE);
		JSONArray jsonArray = null;
		int downCount = 0;
		if (settings.getString("json", "").equals("")) {
			jsonArray = new JSONArray();
		} else {
			try {
				jsonArray = new JSONArray(settings.getString("json", ""));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject b = jsonArray.getJSONObject(i);
					if (b.get("state").toString().equals("0")
							&& b.get("pause").toString().equals("false")) {
						downCount++;
					}
					if (subject.equals(b.get("subject").toString())) {
						if (b.get("state").toString().equals("0")) {
							Toast.makeText(mContext, "正在缓存中", Toast.LENGTH_SHORT).show();
							doit = false;
							break;
						} else if (b.get("state").toString().equals("1")) {
							Toast.makeText(mContext, "已在缓存列表", Toast.LENGTH_SHORT).show();
							doit = false;
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (doit) {
			int position = 0;
			// 构建JSON
			JSONObject object = new JSONObject();
			try {
				if (jsonArray.length() == 0) {
					object.put("position", 0);
					position = 0;
				} else {
					// The position comes from the last entry, not from the entry count; getInt
					// also parses the string form that these entries store.
					JSONObject b = jsonArray
							.getJSONObject(jsonArray.length() - 1);
					position = b.getInt("position") + 1;
				}
				object.put("position", position + "");
				object.put("fileName", fileName);
				object.put("fileUrl", imageUrl);
				object.put("fileImage", imageWhere);
				object.put("count", "0");
				object.put("length", "100");
				if (downCount > 2) {
					object.put("pause", true);
				} else {
					object.put("pause", false);
				}
				object.put("subject", subject);
				object.put("state", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(object);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("json", jsonArray.toString());
			editor.commit();
			Toast.makeText(mContext, subject + "已加入缓存列表", Toast.LENGTH_SHORT).show();
			// 开启下载服务
			Intent service = new Intent(mContext, DownService.class);
			service.setAction("com.mp.fanpian.find.downservice");
			service.putExtra("down_url", imageUrl);
			service.putExtra("position", position);
			service.putExtra("fileName", fileName);
			service.putExtra("count", 0);
			if (downCount > 2) {
				service.putExtra("pause", true);
			} else {
				service.putExtra("pause", false);
			}
			mContext.startService(service);
		}
	}
}
