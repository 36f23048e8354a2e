/*
 * Builds a list of eight font-style previews for a lines poster and, when a row is tapped, redraws
 * the chosen style at full size into a container supplied by the caller. getView fills each
 * recycled row with a shared background image. By position 0 to 7, it then inflates a small
 * preview, built from the adapter's public content field, into the row's center layout. The
 * listener set on those rows calls DoChangeFont with the position as a string id. DoChangeFont
 * clears the container, tags it with that id and lays the text out again from the static content,
 * colors and textSize fields of CreateLinesPoster. The static format helper strips punctuation for
 * the styles that show bare characters.
 */
package com.mp.fanpian.linesposter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.utils.CommonUtil;
import com.mp.fanpian.utils.TextViewVertical;
import com.mp.fanpian.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows are styled by position, not by the maps in mList, which only decide how many rows there
 * are.
 */
public class LinesPosterFontAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private ImageLoader imageLoader;
	/**
	 * Container owned by the caller that DoChangeFont empties and refills on each tap; its tag
	 * holds the last chosen style id.
	 */
	private RelativeLayout create_lines_poster_text_layout;
	public List<Map<String, String>> mList;
	/**
	 * Screen width in pixels, read once in the constructor and used only to size each row's image.
	 */
	private int width = 0;
	
	/**
	 * Text shown by the row previews; getView reads it on every call, so a change shows only after
	 * the rows are redrawn, for example via notifyDataSetChanged. Clauses are split on the
	 * full-width comma '，' only, never on ','.
	 */
	public String content = "";
	/**
	 * Background loaded into every row; all rows share this one URL.
	 */
	public String imageUrl = CommonUtil.SERVER_IP+"data/attachment/album/201601/07/113842ytrrhrc1ijvltltv.jpg";

	/**
	 * The context must be an Activity, since it is cast to one to read the display metrics; any
	 * other Context throws ClassCastException.
	 */
	public LinesPosterFontAdapter(Context context, List<Map<String, String>> pList,RelativeLayout create_lines_poster_text_layout) {
		this.mInflater = LayoutInflater.from(context);
		this.create_lines_poster_text_layout = create_lines_poster_text_layout;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		width = dm.widthPixels;
		imageLoader = ImageLoader.getInstance();
		// A null or empty list is replaced by a new empty list, so getCount never meets null; an
		// empty caller list is then not the one held here, so items added to it later are not
		// seen.
		if (pList != null && pList.size() > 0) {
			this.mList = pList;
		} else {
			this.mList = new ArrayList<Map<String, String>>();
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
		// Position doubles as the id because rows are fixed by position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 自定义视图
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered; the holder, stored as the
		// view's tag, saves the findViewById lookups on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lines_poster_font_item,
					null);
			holder.lines_poster_font_item_layout = (RelativeLayout) convertView
					.findViewById(R.id.lines_poster_font_item_layout);
			holder.lines_poster_font_item_image = (ImageView) convertView
					.findViewById(R.id.lines_poster_font_item_image);
			holder.lines_poster_font_item_center = (RelativeLayout) convertView
					.findViewById(R.id.lines_poster_font_item_center);
			
			android.view.ViewGroup.LayoutParams params = holder.lines_poster_font_item_image.getLayoutParams();
			// Image height is a quarter of the screen width less 16 px, e.g. 1080 px wide gives
			// 1080/4-16 = 254 px; it is set once, when the row is first inflated.
			params.height = width/4-16;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置资源
		imageLoader.loadImage(imageUrl, holder.lines_poster_font_item_image,true);
		
		
		
		// Each branch empties the center first because a recycled row still holds the previous
		// position's preview, then adds a fresh one and replaces the click listener.
		if(position==0){
			holder.lines_poster_font_item_center.removeAllViews();
			View lines_poster_font01_view = mInflater.inflate(R.layout.font_0, null);
			TextView  font_0_text =(TextView) lines_poster_font01_view.findViewById(R.id.font_0_text);
			font_0_text.setText(content);
			// Previews use small fixed sizes; the full-size text sizes are chosen in DoChangeFont
			// from textSize.
			font_0_text.setTextSize(6);
			holder.lines_poster_font_item_center.addView(lines_poster_font01_view);
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					DoChangeFont("0");
				}
			});
		}else if(position==1){
			holder.lines_poster_font_item_center.removeAllViews();
			// Height follows the longest clause at 18 px per character: '春眠不觉晓，处处闻啼鸟' splits into
			// two clauses of 5, giving 5*18 = 90. With no comma the whole text is one clause.
			String list[] = content.split("，");
			int maxNumber = 0;
			for(int i=0;i<list.length;i++){
				if(list[i].length()>maxNumber){
					maxNumber=list[i].length();
				}
			}
			View lines_poster_font02_view = mInflater.inflate(R.layout.font_1, null);
			TextViewVertical font_1_text = (TextViewVertical) lines_poster_font02_view.findViewById(R.id.font_1_text);
			
			android.view.ViewGroup.LayoutParams params = font_1_text.getLayoutParams();
			params.height = maxNumber*18;
			
			// Each full-width comma and full stop becomes a line break, one clause per line.
			String texts = content.replaceAll("，", "\n");
			texts = texts.replaceAll("。", "\n");
			font_1_text.setText(texts);
			font_1_text.setTextSize(15);
			font_1_text.setTextColor(Color.parseColor("#ffffff"));
			holder.lines_poster_font_item_center.addView(lines_poster_font02_view);
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					 DoChangeFont("1");
				}
			});
			
			
		}else if(position==2){
			holder.lines_poster_font_item_center.removeAllViews();
			View lines_poster_font03_view = mInflater.inflate(R.layout.font_2, null);
			TextViewVertical font_2_content = (TextViewVertical) lines_poster_font03_view.findViewById(R.id.font_2_content);
			TextView font_2_title = (TextView) lines_poster_font03_view.findViewById(R.id.font_2_title);
			// Text before the first '，' is the title and the rest the body; with no comma the
			// whole text is the title and the body stays empty.
			String title = content;
			String texts = "";
			if(content.contains("，")){
				title = content.substring(0, content.indexOf("，"));
				texts = content.substring(content.indexOf("，")+1, content.length());
			}
			font_2_title.setText(title);
			font_2_content.setText(texts);
			font_2_content.setTextSize(15);
			font_2_content.setTextColor(Color.parseColor("#ffffff"));
			
			android.view.ViewGroup.LayoutParams params = font_2_content.getLayoutParams();
			// Fixed height of 12 characters at 19 px, i.e. 228 px, whatever the text length.
			params.height = 12*19;
			holder.lines_poster_font_item_center.addView(lines_poster_font03_view);
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					DoChangeFont("2");
				}
			});
		}else if(position==3){
			holder.lines_poster_font_item_center.removeAllViews();
			// This preview does not use content; its layout is shown as inflated, as is the one
			// for position 7.
			View lines_poster_font06_view = mInflater.inflate(R.layout.font_3, null);
			holder.lines_poster_font_item_center.addView(lines_poster_font06_view);
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					DoChangeFont("3");	
				}
			});
		}else if(position==4){
			holder.lines_poster_font_item_center.removeAllViews();
			View lines_poster_font04_view = mInflater.inflate(R.layout.font_4, null);
			TextViewVertical font_4_content = (TextViewVertical) lines_poster_font04_view.findViewById(R.id.font_4_content);
			font_4_content.setTextSize(15);
			font_4_content.setTextColor(Color.parseColor("#ffffff"));
			android.view.ViewGroup.LayoutParams params = font_4_content.getLayoutParams();
			// Fixed 228 px here, while the full-size style 4 in DoChangeFont scales with the text
			// length.
			params.height = 12*19;
			font_4_content.setText(content);
			holder.lines_poster_font_item_center.addView(lines_poster_font04_view);
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					DoChangeFont("4");   
				} 
			});
		} else if(position == 5){
			holder.lines_poster_font_item_center.removeAllViews();
			View lines_poster_font05_view = mInflater.inflate(R.layout.font_0, null);
			TextView  font_0_text =(TextView) lines_poster_font05_view.findViewById(R.id.font_0_text);
			// Punctuation is stripped and a '/' placed between each pair of characters: '你好，世界'
			// gives '你/好/世/界'. An empty result never enters the loop and shows empty text.
			String text = format(content);
			String utf_8content ="";
			for(int i=0;i<text.length();i++){
				 if(i==text.length()-1){
					 utf_8content+=text.substring(text.length()-1, text.length());
				 }else{
					 utf_8content+=text.substring(i, i+1)+"/";
				 }
			}
			font_0_text.setText(utf_8content);
			font_0_text.setTextSize(6);
			
			holder.lines_poster_font_item_center.addView(lines_poster_font05_view);
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {  
					DoChangeFont("5");
				}
			}); 
		}else if(position == 6){
			holder.lines_poster_font_item_center.removeAllViews();
			View lines_poster_font06_view = mInflater.inflate(R.layout.font_6, null);
			TextViewVertical font_6_content = (TextViewVertical) lines_poster_font06_view.findViewById(R.id.font_6_content);
			String list[] = content.split("，");
			int maxNumber = 0;
			for(int i=0;i<list.length;i++){
				if(list[i].length()>maxNumber){
					maxNumber=list[i].length();
				}
			}
			// Height is capped at 12 characters at 19 px, so a 15-character clause gives 12*19 =
			// 228; clause lengths are measured before punctuation is stripped.
			if(maxNumber>12){
				maxNumber = 12;
			}
			android.view.ViewGroup.LayoutParams params = font_6_content.getLayoutParams();
			params.height = maxNumber*19;
			String texts = format(content);
			font_6_content.setText(texts);
			font_6_content.setTextSize(15);
			font_6_content.setTextColor(Color.parseColor("#ffffff"));
			holder.lines_poster_font_item_center.addView(lines_poster_font06_view);
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override 
				public void onClick(View v) {
					DoChangeFont("6"); 
				} 
			});
		} else if(position == 7){ 
			holder.lines_poster_font_item_center.removeAllViews();
			View lines_poster_font07_view = mInflater.inflate(R.layout.font_7, null);
			holder.lines_poster_font_item_center.addView(lines_poster_font07_view);
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					DoChangeFont("7"); 
				} 
			});
		}
			
		
		// Only positions 0 to 7 rebuild the center and set a listener; any other position returns
		// the view with its current contents.
		return convertView;
	}
	
	
	/**
	 * Rebuilds the poster text for style ids "0" to "7" from CreateLinesPoster.content, colors and
	 * textSize, not from this adapter's content. colors must parse with Color.parseColor, such as
	 * '#ffffff', or IllegalArgumentException is thrown. textSize '0', '1' and '2' pick large,
	 * medium and small; any other value leaves the layout's own text sizes and, for ids 1, 4 and
	 * 6, its own height.
	 */
	public void DoChangeFont(String id){
		// The tag is set before anything else, so it records the id even when no branch matches;
		// such an id leaves the container's contents untouched.
		create_lines_poster_text_layout.setTag(id);
		if(id.equals("0")){
			create_lines_poster_text_layout.removeAllViews();
			View frame_layout_view = mInflater.inflate(R.layout.font_00, null);  
			TextView font_00_text= (TextView) frame_layout_view.findViewById(R.id.font_00_text);
			font_00_text.setText(CreateLinesPoster.content);
			font_00_text.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			if(CreateLinesPoster.textSize.equals("0")){
				font_00_text.setTextSize(16);
			}else if(CreateLinesPoster.textSize.equals("1")){
				font_00_text.setTextSize(14);
			}else if(CreateLinesPoster.textSize.equals("2")){ 
				font_00_text.setTextSize(12);
			}
			create_lines_poster_text_layout.addView(frame_layout_view); 
		}else if(id.equals("1")){
			create_lines_poster_text_layout.removeAllViews();
			// Height is the longest clause, capped at 12 characters, times 60, 55 or 50 px for the
			// three sizes: a longest clause of 5 at size '0' gives 5*60 = 300.
			String list[] = CreateLinesPoster.content.split("，");
			int maxNumber = 0;
			for(int i=0;i<list.length;i++){
				if(list[i].length()>maxNumber){
					maxNumber=list[i].length();
				}
			}
			if(maxNumber>12){
				maxNumber = 12;
			}
			View frame_layout_view = mInflater.inflate(R.layout.font_1, null); 
			TextViewVertical font_1_text= (TextViewVertical) frame_layout_view.findViewById(R.id.font_1_text);
			font_1_text.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			android.view.ViewGroup.LayoutParams params = font_1_text.getLayoutParams();
			if(CreateLinesPoster.textSize.equals("0")){
				font_1_text.setTextSize(50);
				params.height = maxNumber*60;
			}else if(CreateLinesPoster.textSize.equals("1")){
				font_1_text.setTextSize(45);
				params.height = maxNumber*55;
			}else if(CreateLinesPoster.textSize.equals("2")){ 
				font_1_text.setTextSize(40);
				params.height = maxNumber*50;
			}
			String texts = CreateLinesPoster.content;
			texts = texts.replaceAll("，", "\n");
			texts = texts.replaceAll("。", "\n");
			font_1_text.setText(texts);
			
			create_lines_poster_text_layout.addView(frame_layout_view); 
		}else if(id.equals("2")){
			create_lines_poster_text_layout.removeAllViews();
			View frame_layout_view = mInflater.inflate(R.layout.font_2, null); 
			TextViewVertical font_2_content = (TextViewVertical) frame_layout_view.findViewById(R.id.font_2_content);
			TextView font_2_title = (TextView) frame_layout_view.findViewById(R.id.font_2_title);
			font_2_title.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			font_2_content.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			String title = "";
			String texts = "";
			if(CreateLinesPoster.content.contains("，")){
				title = CreateLinesPoster.content.substring(0, CreateLinesPoster.content.indexOf("，"));
				texts = CreateLinesPoster.content.substring(CreateLinesPoster.content.indexOf("，")+1, CreateLinesPoster.content.length());
			}else{ 
				title = CreateLinesPoster.content;
			}
			// Per-character height for the chosen size; it stays 0 when textSize matches none of
			// the three.
			int fontHeight = 0;
			if(CreateLinesPoster.textSize.equals("0")){
				fontHeight = 60;
				font_2_content.setTextSize(50);
				font_2_title .setTextSize(20);
			}else if(CreateLinesPoster.textSize.equals("1")){
				fontHeight = 55;
				font_2_content.setTextSize(45);
				font_2_title .setTextSize(18);
			}else if(CreateLinesPoster.textSize.equals("2")){ 
				fontHeight = 50;
				font_2_content.setTextSize(40);
				font_2_title .setTextSize(16);
			}
			android.view.ViewGroup.LayoutParams params = font_2_content.getLayoutParams();
			params.height = fontHeight*12;
			// A title over 12 characters is cut to 12 and its overflow moved to the front of the
			// body, with height fixed at 12 characters; a body over 12 also uses 12. Otherwise
			// height follows the body when it is more than 5 characters longer than the title,
			// else the title: title 2 and body 8 at size '0' give 8 > 7, so 8*60 = 480.
			if(title.length()>12){
				params.height = fontHeight*12;
				String shengyu = title.substring(12, title.length());
				title = title.substring(0, 12);
				texts = shengyu+texts;
			}else if(texts.length()>12){
				params.height = fontHeight*12;
			}else if(texts.length()>title.length()+5){
				params.height = fontHeight*texts.length();
			}else{
				params.height = fontHeight*title.length();
			}
			font_2_title.setText(title);
			font_2_content.setText(texts);
			create_lines_poster_text_layout.addView(frame_layout_view); 
		}else if(id.equals("3")){
			create_lines_poster_text_layout.removeAllViews();
			View frame_layout_view = mInflater.inflate(R.layout.font_33, null);  
			TextView font_33_title = (TextView) frame_layout_view.findViewById(R.id.font_33_title);
			TextView font_33_content = (TextView) frame_layout_view.findViewById(R.id.font_33_content);
			ImageView font_33_view = (ImageView) frame_layout_view.findViewById(R.id.font_33_view);
			font_33_view.setBackgroundColor(Color.parseColor(CreateLinesPoster.colors));
			font_33_title.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			font_33_content.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			if(CreateLinesPoster.textSize.equals("0")){
				font_33_title.setTextSize(38);
				font_33_content.setTextSize(14);
			}else if(CreateLinesPoster.textSize.equals("1")){
				font_33_title.setTextSize(36);
				font_33_content.setTextSize(12);
			}else if(CreateLinesPoster.textSize.equals("2")){ 
				font_33_title.setTextSize(34);
				font_33_content.setTextSize(10);
			}
			String title = "";
			String texts = "";
			// The first character becomes the large title and the rest the body; empty content
			// leaves both empty.
			String titles = CreateLinesPoster.content;
			if(titles.length()>0){
				title = titles.substring(0, 1);
				if(titles.length()>1){
					texts = titles.substring(1, titles.length());
				}
			}else{
				title = titles;
			}
			font_33_title.setText(title);
			font_33_content.setText(texts);
			create_lines_poster_text_layout.addView(frame_layout_view); 
		}else if(id.equals("4")){
			create_lines_poster_text_layout.removeAllViews();
			View frame_layout_view = mInflater.inflate(R.layout.font_4, null);  
			TextViewVertical font_4_content = (TextViewVertical) frame_layout_view.findViewById(R.id.font_4_content);
			ImageView font_4_view = (ImageView) frame_layout_view.findViewById(R.id.font_4_view);
			font_4_content.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			font_4_view.setBackgroundColor(Color.parseColor(CreateLinesPoster.colors));
			
			// Height follows the whole text length rather than a clause, capped at 12: 8
			// characters at size '2' give 8*50 = 400.
			int maxNumber = CreateLinesPoster.content.length();
			if(maxNumber>12){
				maxNumber = 12;
			}
			android.view.ViewGroup.LayoutParams params = font_4_content.getLayoutParams();
			if(CreateLinesPoster.textSize.equals("0")){
				params.height = maxNumber*60;
				font_4_content.setTextSize(50);
			}else if(CreateLinesPoster.textSize.equals("1")){
				params.height = maxNumber*55;
				font_4_content.setTextSize(45);
			}else if(CreateLinesPoster.textSize.equals("2")){ 
				params.height = maxNumber*50;
				font_4_content.setTextSize(40);
			}
			
			font_4_content.setText(CreateLinesPoster.content);
			create_lines_poster_text_layout.addView(frame_layout_view); 
		}else if(id.equals("5")){
			create_lines_poster_text_layout.removeAllViews();
			View frame_layout_view = mInflater.inflate(R.layout.font_00, null);  
			TextView font_00_text= (TextView) frame_layout_view.findViewById(R.id.font_00_text);
			font_00_text.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			if(CreateLinesPoster.textSize.equals("0")){
				font_00_text.setTextSize(16);
			}else if(CreateLinesPoster.textSize.equals("1")){
				font_00_text.setTextSize(14);
			}else if(CreateLinesPoster.textSize.equals("2")){ 
				font_00_text.setTextSize(12);
			}
			// Same stripping and '/' joining as preview 5, applied to CreateLinesPoster.content.
			String text  = format(CreateLinesPoster.content);
			String utf_8content ="";
			for(int i=0;i<text.length();i++){
				 if(i==text.length()-1){
					 utf_8content+=text.substring(text.length()-1, text.length());
				 }else{
					 utf_8content+=text.substring(i, i+1)+"/";
				 }
			}
			font_00_text.setText(utf_8content);
			create_lines_poster_text_layout.addView(frame_layout_view); 
		}else if(id.equals("6")){
			create_lines_poster_text_layout.removeAllViews();
			View frame_layout_view = mInflater.inflate(R.layout.font_66, null);  
			LinearLayout font_66_outlayout = (LinearLayout) frame_layout_view.findViewById(R.id.font_66_outlayout);
			LinearLayout font_66_center_layout = (LinearLayout) frame_layout_view.findViewById(R.id.font_66_center_layout);
			TextViewVertical font_66_content = (TextViewVertical) frame_layout_view.findViewById(R.id.font_66_content);
			
			// The background choice needs an exact, case-sensitive match with '#ffffff'; '#FFFFFF'
			// or any other color takes font_6_bg2.
			if (CreateLinesPoster.colors.equals("#ffffff")) {
				font_66_outlayout.setBackgroundResource(R.drawable.font_6_bg);
				font_66_center_layout.setBackgroundResource(R.drawable.font_6_bg);
			} else {
				font_66_outlayout.setBackgroundResource(R.drawable.font_6_bg2);
				font_66_center_layout.setBackgroundResource(R.drawable.font_6_bg2);
			}
			font_66_content.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			String list[] = CreateLinesPoster.content.split("，");
			int maxNumber = 0;
			for(int i=0;i<list.length;i++){
				if(list[i].length()>maxNumber){
					maxNumber=list[i].length();
				}
			}
			if(maxNumber>12){
				maxNumber = 12;
			}
			// Clause lengths above are measured on the unstripped text, while the shown text has
			// its punctuation removed.
			String texts = format(CreateLinesPoster.content);
			font_66_content.setText(texts);
			android.view.ViewGroup.LayoutParams params = font_66_content.getLayoutParams();
			if(CreateLinesPoster.textSize.equals("0")){
				params.height = maxNumber*60;
				font_66_content.setTextSize(50);
			}else if(CreateLinesPoster.textSize.equals("1")){
				params.height = maxNumber*55;
				font_66_content.setTextSize(45);
			}else if(CreateLinesPoster.textSize.equals("2")){ 
				params.height = maxNumber*50;
				font_66_content.setTextSize(40);
			}
			
			create_lines_poster_text_layout.addView(frame_layout_view); 
		}else if(id.equals("7")){
			create_lines_poster_text_layout.removeAllViews();
			View frame_layout_view = mInflater.inflate(R.layout.font_77, null);  
			
			TextView font_77_title = (TextView) frame_layout_view.findViewById(R.id.font_77_title);
			TextView font_77_content = (TextView) frame_layout_view.findViewById(R.id.font_77_content);
			String title = "";
			String texts = "";
			String titles = CreateLinesPoster.content;
			// The first 7 characters form the title and the rest the body; only the body takes
			// CreateLinesPoster.colors, the title keeps its layout color.
			if(titles.length()>7){
				title = titles.substring(0, 7);
				texts = titles.substring(7, titles.length());
			}else{
				title = titles;
			}
			font_77_title.setText(title);
			font_77_content.setText(texts);
			font_77_content.setTextColor(Color.parseColor(CreateLinesPoster.colors));
			
			if(CreateLinesPoster.textSize.equals("0")){
				font_77_title.setTextSize(38);
				font_77_content.setTextSize(14);
			}else if(CreateLinesPoster.textSize.equals("1")){
				font_77_title.setTextSize(36);
				font_77_content.setTextSize(12);
			}else if(CreateLinesPoster.textSize.equals("2")){ 
				font_77_title.setTextSize(34);
				font_77_content.setTextSize(10);
			}
			
			
			create_lines_poster_text_layout.addView(frame_layout_view); 
		}
	}

	/**
	 * Holds the three views of a row so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		private RelativeLayout lines_poster_font_item_layout;
		public ImageView lines_poster_font_item_image;
		private RelativeLayout lines_poster_font_item_center;
	}
	
	
	/**
     * 去掉文字中的标点符号
     */
    public static String format(String text) {

	    // This is one regex character class, so each listed character is removed on its own
	    // wherever it appears. Letters and spaces are kept.
	    // The trailing "-" is a literal, and the square brackets are escaped. For example,
	    // "你好，世界。" becomes "你好世界".
	    String jianbiaoqing = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？|-]"; //需要过滤掉的标点符号
	    // Callers pass either CreateLinesPoster.content or the adapter's content; a null text
	    // throws NullPointerException here.
	    text = text.replaceAll(jianbiaoqing, "");
	    return text;
    }

}
