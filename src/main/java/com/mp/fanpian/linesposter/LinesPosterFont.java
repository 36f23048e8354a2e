/*
 * Font-options page run inside a parent activity, showing a header with colour and size toggles
 * above a grid of eight entries. The toggles change the static fields CreateLinesPoster.colors and
 * textSize. They then ask the adapter to restyle the parent's text layout, passing that layout's
 * tag as a string. setImageUrl lets another caller hand an image path to the adapter and redraw
 * the grid.
 */
package com.mp.fanpian.linesposter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinesPosterFont extends Activity {
	private GridViewWithHeaderAndFooter lines_poster_font_gridview;// 数据列表

	private List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();// 获取的数据列表
	private LinesPosterFontAdapter linesPosterFontAdapter;
	private RelativeLayout create_lines_poster_text_layout;
	private TextView lines_poster_font_header_color;
	private TextView lines_poster_font_header_size;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getNight(LinesPosterFont.this);
		setContentView(R.layout.lines_poster_font);
		initAttr();
	}

	private void initAttr() {
		// The text layout is found in the parent activity's views, so this activity must run with
		// a parent that holds that layout.
		create_lines_poster_text_layout = (RelativeLayout) getParent().findViewById(R.id.create_lines_poster_text_layout);
		lines_poster_font_gridview = (GridViewWithHeaderAndFooter) findViewById(R.id.lines_poster_font_gridview);
		
		// The header is added before setAdapter, and the eight entries exist before the adapter is
		// built over them.
		initHeader();
		initData();
		
		linesPosterFontAdapter = new LinesPosterFontAdapter(LinesPosterFont.this, mapList, create_lines_poster_text_layout);
		linesPosterFontAdapter.content = "在最好的时光，遇见最好的你，那就是最好的！";
		lines_poster_font_gridview.setAdapter(linesPosterFontAdapter);
	}
	
	private void initData() {
		// Eight maps with an empty name give the grid eight cells.
		for (int i = 0; i < 8; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", "");
			mapList.add(map);
		}
	}
	
	private void initHeader() {
		View header_layout = LayoutInflater.from(LinesPosterFont.this).inflate(
				R.layout.lines_poster_font_header, null);
		lines_poster_font_header_color = (TextView)header_layout.findViewById(R.id.lines_poster_font_header_color);
		lines_poster_font_header_size = (TextView)header_layout.findViewById(R.id.lines_poster_font_header_size);
		
		lines_poster_font_header_color.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles between white and black; any value other than "#ffffff" becomes white.
				if(CreateLinesPoster.colors.equals("#ffffff")) {
					CreateLinesPoster.colors = "#000000";
				} else {
					CreateLinesPoster.colors = "#ffffff";
				}
				
				// Relies on a tag already set on the parent's text layout, whose string tells the
				// adapter how to restyle it.
				linesPosterFontAdapter.DoChangeFont(create_lines_poster_text_layout.getTag().toString());
			}
		});
		
		lines_poster_font_header_size.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cycles "0" to "1" to "2" and back to "0", showing the label for the size just
				// chosen: "0" large, "1" medium, "2" small; any other value is left unchanged.
				if(CreateLinesPoster.textSize.equals("0")) {
					lines_poster_font_header_size.setText("中字号");
					CreateLinesPoster.textSize = "1";
				} else if(CreateLinesPoster.textSize.equals("1")) {
					lines_poster_font_header_size.setText("小字号");
					CreateLinesPoster.textSize = "2";
				} else if(CreateLinesPoster.textSize.equals("2")) {
					lines_poster_font_header_size.setText("大字号");
					CreateLinesPoster.textSize = "0";
				}
				
				linesPosterFontAdapter.DoChangeFont(create_lines_poster_text_layout.getTag().toString());
			}
		});
		lines_poster_font_gridview.addHeaderView(header_layout);
	}
	
	/**
	 * Works only after onCreate, since the adapter is created in initAttr.
	 */
	public void setImageUrl(String imagePath) {
		linesPosterFontAdapter.imageUrl = imagePath;
		linesPosterFontAdapter.notifyDataSetChanged();
	}
}
