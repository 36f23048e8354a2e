/*
 * Binds the line list to selectable rows and, through DoChangeLines, draws the chosen text into
 * the poster layout passed in by the screen. Each row map holds "text" and a "select" value of "1"
 * or "0". Tapping a row clears the first selected row, marks the tapped one, refreshes the list
 * and redraws the poster. DoChangeLines stores the text in CreateLinesPoster.content, then picks a
 * style from the layout's tag ("0" to "7"). Each style reads CreateLinesPoster.colors and textSize
 * ("0", "1", "2", from largest to smallest) to colour and size the views it inflates, and format
 * removes punctuation for the styles that need bare characters.
 */
package com.mp.fanpian.linesposter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.TextViewVertical;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LinesPosterLinesAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private RelativeLayout create_lines_poster_text_layout;
	/**
	 * Public so LinesPosterLines can append later pages directly; callers must follow with
	 * notifyDataSetChanged.
	 */
	public List<Map<String, String>> mList;
	
	public LinesPosterLinesAdapter(Context context, List<Map<String, String>> pList, RelativeLayout create_lines_poster_text_layout){
		this.create_lines_poster_text_layout = create_lines_poster_text_layout;
		mInflater = LayoutInflater.from(context);
		// A non-empty list from the caller is kept as is, while a null or empty one is replaced
		// with a fresh list.
		if (pList != null && pList.size() > 0) {
			mList = pList;
		}else {
			mList = new ArrayList<Map<String,String>>();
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
		// Row position serves as the id, so ids are not stable when rows are inserted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row reuses its cached ViewHolder, so the child views are only looked up once
		// per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lines_poster_lines_item, null);
			holder.lines_poster_lines_item_image = (ImageView) convertView.findViewById(R.id.lines_poster_lines_item_image);
			holder.lines_poster_lines_item_text = (TextView) convertView.findViewById(R.id.lines_poster_lines_item_text);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row map must carry a "select" value; GetLines sets one for every row it builds.
		if (mList.get(position).get("select").equals("1")) {
			holder.lines_poster_lines_item_image.setImageResource(R.drawable.selected);
			holder.lines_poster_lines_item_image.setColorFilter(Color.parseColor("#ff6666"));
		}else {
			holder.lines_poster_lines_item_image.setImageResource(R.drawable.select);
			holder.lines_poster_lines_item_image.setColorFilter(Color.parseColor("#ffffff"));
		}
		holder.lines_poster_lines_item_text.setText(mList.get(position).get("text"));
		
		// The listener is set again on each bind so that it captures the current position rather
		// than the one the recycled view first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the first selected row is cleared. Because taps always clear one row and
				// mark one, at most one row stays selected.
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).get("select").equals("1")) {
						mList.get(i).put("select", "0");
						break;
					}
				}
				mList.get(position).put("select", "1");
				notifyDataSetChanged();
				DoChangeLines(mList.get(position).get("text"));
			}
		});
		return convertView;
	}
	
	// Redraws the poster text with the layout style stored in the text layout's tag
	public void DoChangeLines(String lines){
		// The content is stored before the style is picked, so every branch reads the new text. A
		// tag outside "0" to "7" stores the text but draws nothing, and the tag must already be
		// set on the layout.
		CreateLinesPoster.content = lines;
		if (create_lines_poster_text_layout.getTag().toString().equals("0")) {
			create_lines_poster_text_layout.removeAllViews();
			View view = mInflater.inflate(R.layout.font_00, null);
			TextView font_00_text = (TextView) view.findViewById(R.id.font_00_text);
			font_00_text.setText(CreateLinesPoster.content);
			font_00_text.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			// A textSize other than "0", "1" or "2" leaves the size set by the inflated layout;
			// the same holds in every branch below.
			if (CreateLinesPoster.textSize.equals("0")) {
				font_00_text.setTextSize(16);
			}else if (CreateLinesPoster.textSize.equals("1")) {
				font_00_text.setTextSize(14);
			}else if (CreateLinesPoster.textSize.equals("2")) {
				font_00_text.setTextSize(12);
			}
			create_lines_poster_text_layout.addView(view);
		}else if (create_lines_poster_text_layout.getTag().toString().equals("1")) {
			create_lines_poster_text_layout.removeAllViews();
			// Finds the longest run between full-width commas, capped at 12 characters, and uses
			// it to set the height in pixels. For example, clauses of 5 and 8 characters give
			// maxStr 8, and with textSize "0" that makes the height 8 * 60 = 480.
			String[] strs = CreateLinesPoster.content.split("，");
			int maxStr = 0;
			for (int i = 0; i < strs.length; i++) {
				if (strs[i].length() > maxStr) {
					maxStr = strs[i].length();
				}
			}
			if (maxStr > 12) {
				maxStr = 12;
			}
			View view = mInflater.inflate(R.layout.font_1, null);
			TextViewVertical textView = (TextViewVertical) view.findViewById(R.id.font_1_text);
			textView.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
			if (CreateLinesPoster.textSize.equals("0")) {
				layoutParams.height = maxStr * 60;
				textView.setTextSize(50);
			}else if (CreateLinesPoster.textSize.equals("1")) {
				layoutParams.height = maxStr * 55;
				textView.setTextSize(45);
			}else if (CreateLinesPoster.textSize.equals("2")) {
				layoutParams.height = maxStr * 50;
				textView.setTextSize(40);
			}
			// Full-width commas and full stops become line breaks, so each clause is drawn as its
			// own line.
			String content = CreateLinesPoster.content.replaceAll("，", "\n").replaceAll("。", "\n");
			textView.setText(content);
			create_lines_poster_text_layout.addView(view);
		}else if (create_lines_poster_text_layout.getTag().toString().equals("2")) {
			create_lines_poster_text_layout.removeAllViews();
			View view = mInflater.inflate(R.layout.font_2, null);
			TextViewVertical font_2_content = (TextViewVertical) view.findViewById(R.id.font_2_content);
			TextView font_2_title = (TextView) view.findViewById(R.id.font_2_title);
			font_2_title.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			font_2_content.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			String titleString = "";
			String contentString = "";
			// The title is the text before the first full-width comma and the content is
			// everything after it. With no comma, the whole text becomes the title and the content
			// stays empty.
			if (CreateLinesPoster.content.contains("，")) {
				titleString = CreateLinesPoster.content.substring(0, CreateLinesPoster.content.indexOf("，"));
				contentString = CreateLinesPoster.content.substring(CreateLinesPoster.content.indexOf("，")+1, CreateLinesPoster.content.length());
			}else {
				titleString = CreateLinesPoster.content;
			}
			int width = 0;
			if (CreateLinesPoster.textSize.equals("0")) {
				width = 60;
				font_2_content.setTextSize(50);
				font_2_title.setTextSize(20);
			}else if (CreateLinesPoster.textSize.equals("1")) {
				width = 55;
				font_2_content.setTextSize(45);
				font_2_title.setTextSize(18);
			}else if (CreateLinesPoster.textSize.equals("2")) {
				width = 50;
				font_2_content.setTextSize(40);
				font_2_title.setTextSize(16);
			}
			ViewGroup.LayoutParams layoutParams = font_2_content.getLayoutParams();
			layoutParams.height = width * 12;
			// A title longer than 12 characters keeps its first 12, and the rest moves to the
			// front of the content. For example, a 15-character title passes 3 characters on, and
			// the height stays at width * 12.
			if (titleString.length() > 12) {
				layoutParams.height = width * 12;
				String string = titleString.substring(12, titleString.length());
				titleString = titleString.substring(0, 12);
				contentString = string + contentString;
			}else {
				if (contentString.length() > 12) {
					layoutParams.height = width * 12;
				}else {
					// With width 60 and a 4-character title, content of 10 characters (more than
					// 9) gives a height of 600. Content of 8 characters falls back to the title,
					// giving 4 * 60 = 240.
					if (contentString.length() > titleString.length() + 5) {
						layoutParams.height = width * contentString.length();
					}else {
						layoutParams.height = width * titleString.length();
					}
				}
			}
			font_2_title.setText(titleString);
			font_2_content.setText(contentString);
			create_lines_poster_text_layout.addView(view);
		}else if (create_lines_poster_text_layout.getTag().toString().equals("3")) {
			create_lines_poster_text_layout.removeAllViews();
			View view = mInflater.inflate(R.layout.font_33, null);
			TextView font_33_title = (TextView) view.findViewById(R.id.font_33_title);
			TextView font_33_content = (TextView) view.findViewById(R.id.font_33_content);
			ImageView font_33_view = (ImageView) view.findViewById(R.id.font_33_view);
			font_33_view.setBackgroundColor(Color.parseColor(CreateLinesPoster.colors));
			font_33_title.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			font_33_content.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			if (CreateLinesPoster.textSize.equals("0")) {
				font_33_title.setTextSize(38);
				font_33_content.setTextSize(14);
			}else if (CreateLinesPoster.textSize.equals("1")) {
				font_33_title.setTextSize(36);
				font_33_content.setTextSize(12);
			}else if (CreateLinesPoster.textSize.equals("2")) {
				font_33_title.setTextSize(34);
				font_33_content.setTextSize(10);
			}
			String titleString = "";
			String contentString = "";
			String content = CreateLinesPoster.content;
			// The first character is the title and the rest is the content. Empty text gives an
			// empty title and empty content.
			if (content.length() > 0) {
				titleString = content.substring(0, 1);
				if (content.length() > 1) {
					contentString = content.substring(1, content.length());
				}
			}else {
				titleString = content;
			}
			font_33_title.setText(titleString);
			font_33_content.setText(contentString);
			create_lines_poster_text_layout.addView(view);
		}else if (create_lines_poster_text_layout.getTag().toString().equals("4")) {
			create_lines_poster_text_layout.removeAllViews();
			View view = mInflater.inflate(R.layout.font_4, null);
			TextViewVertical font_4_content = (TextViewVertical) view.findViewById(R.id.font_4_content);
			ImageView font_4_view = (ImageView) view.findViewById(R.id.font_4_view);
			font_4_content.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			font_4_view.setBackgroundColor(Color.parseColor(CreateLinesPoster.colors));
			// Here "width" is the character count capped at 12. For example, 20 characters with
			// textSize "1" give a height of 12 * 55 = 660.
			int width = CreateLinesPoster.content.length();
			if (width > 12) {
				width = 12;
			}
			ViewGroup.LayoutParams layoutParams = font_4_content.getLayoutParams();
			if (CreateLinesPoster.textSize.equals("0")) {
				layoutParams.height = width * 60;
				font_4_content.setTextSize(50);
			}else if (CreateLinesPoster.textSize.equals("1")) {
				layoutParams.height = width * 55;
				font_4_content.setTextSize(45);
			}else if (CreateLinesPoster.textSize.equals("2")) {
				layoutParams.height = width * 50;
				font_4_content.setTextSize(40);
			}
			font_4_content.setText(CreateLinesPoster.content);
			create_lines_poster_text_layout.addView(view);
		}else if (create_lines_poster_text_layout.getTag().toString().equals("5")) {
			create_lines_poster_text_layout.removeAllViews();
			View view = mInflater.inflate(R.layout.font_00, null);
			TextView font_00_text = (TextView) view.findViewById(R.id.font_00_text);
			font_00_text.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			if (CreateLinesPoster.textSize.equals("0")) {
				font_00_text.setTextSize(16);
			}else if (CreateLinesPoster.textSize.equals("1")) {
				font_00_text.setTextSize(14);
			}else if (CreateLinesPoster.textSize.equals("2")) {
				font_00_text.setTextSize(12);
			}
			// Punctuation is removed, then a "/" is placed between characters but not after the
			// last one. For example, "a,b!" becomes "ab" and then "a/b", while empty text stays
			// empty.
			String formatLines = format(CreateLinesPoster.content);
			String out = "";
			for (int i = 0; i < formatLines.length(); i++) {
				if (i == formatLines.length()-1) {
					out += formatLines.substring(formatLines.length()-1, formatLines.length());
				}else {
					out += formatLines.substring(i, i+1) + "/";
				}
			}
			font_00_text.setText(out);
			create_lines_poster_text_layout.addView(view);
		}else if (create_lines_poster_text_layout.getTag().toString().equals("6")) {
			create_lines_poster_text_layout.removeAllViews();
			View view = mInflater.inflate(R.layout.font_66, null);
			LinearLayout font_66_outlayout = (LinearLayout) view.findViewById(R.id.font_66_outlayout);
			LinearLayout font_66_center_layout = (LinearLayout) view.findViewById(R.id.font_66_center_layout);
			TextViewVertical font_66_content = (TextViewVertical) view.findViewById(R.id.font_66_content);
			// The colour "#ffffff" picks one background drawable for both layouts; any other
			// colour picks the second.
			if (CreateLinesPoster.colors.equals("#ffffff")) {
				font_66_outlayout.setBackgroundResource(R.drawable.font_6_bg);
				font_66_center_layout.setBackgroundResource(R.drawable.font_6_bg);
			}else {
				font_66_outlayout.setBackgroundResource(R.drawable.font_6_bg2);
				font_66_center_layout.setBackgroundResource(R.drawable.font_6_bg2);
			}
			font_66_content.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			// The height comes from clause lengths measured before punctuation is stripped, but
			// the text set below has its commas removed, so unlike style "1" the clauses are not
			// split into lines.
			String[] strs = CreateLinesPoster.content.split("，");
			int maxStr = 0;
			for (int i = 0; i < strs.length; i++) {
				if (strs[i].length() > maxStr) {
					maxStr = strs[i].length();
				}
			}
			if (maxStr > 12) {
				maxStr = 12;
			}
			
			String formatLines = format(CreateLinesPoster.content);
			
			font_66_content.setText(formatLines);
			ViewGroup.LayoutParams layoutParams = font_66_content.getLayoutParams();
			if (CreateLinesPoster.textSize.equals("0")) {
				layoutParams.height = maxStr * 60;
				font_66_content.setTextSize(50);
			}else if (CreateLinesPoster.textSize.equals("1")) {
				layoutParams.height = maxStr * 55;
				font_66_content.setTextSize(45);
			}else if (CreateLinesPoster.textSize.equals("2")) {
				layoutParams.height = maxStr * 50;
				font_66_content.setTextSize(40);
			}
			create_lines_poster_text_layout.addView(view);
		}else if (create_lines_poster_text_layout.getTag().toString().equals("7")) {
			create_lines_poster_text_layout.removeAllViews();
			View view = mInflater.inflate(R.layout.font_77, null);
			TextView font_77_title = (TextView) view.findViewById(R.id.font_77_title);
			TextView font_77_content = (TextView) view.findViewById(R.id.font_77_content);
			String titleString = "";
			String contentString = "";
			String content = CreateLinesPoster.content;
			// The first 7 characters form the title and the rest form the content. Text of 7
			// characters or fewer is all title.
			if (content.length() > 7) {
				titleString = content.substring(0, 7);
				contentString = content.substring(7, content.length());
			}else {
				titleString = content;
			}
			font_77_title.setText(titleString);
			font_77_content.setText(contentString);
			font_77_content.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			if (CreateLinesPoster.textSize.equals("0")) {
				font_77_title.setTextSize(38);
				font_77_content.setTextSize(14);
			}else if (CreateLinesPoster.textSize.equals("1")) {
				font_77_title.setTextSize(36);
				font_77_content.setTextSize(12);
			}else if (CreateLinesPoster.textSize.equals("2")) {
				font_77_title.setTextSize(34);
				font_77_content.setTextSize(10);
			}
			create_lines_poster_text_layout.addView(view);
		}
	}
	
	/**
	 * Caches a row's image and text views, and is stored as the row view's tag.
	 */
	public final class ViewHolder{
		private ImageView lines_poster_lines_item_image;
		private TextView lines_poster_lines_item_text;
	}
	
	// Strips ASCII and full-width punctuation from the text
	public static String format(String str) {  
        // A regex character class of ASCII and full-width punctuation, with "-" placed last so it
        // is taken literally. Letters, digits and spaces are kept, so "Hi, there!" becomes "Hi
        // there".
        String format = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？|-]"; 
        str = str.replaceAll(format, "");  
        return str;  
 }   
}
