package com.mp.fanpian;

public final class R {
	public static final class anim {
		public static final int alpha_find_pop_bg=0x7f040000;

		public static final int alpha_have_have=0x7f040001;

		public static final int alpha_have_none=0x7f040002;

		public static final int alpha_index_none_have=0x7f040003;

		public static final int alpha_none_have=0x7f040004;

		public static final int alpha_welcome_have_none=0x7f040005;

		public static final int alpha_welcome_tran=0x7f040006;

		public static final int anim_chosenmovie=0x7f040007;

		public static final int anim_detail_main_close=0x7f040008;

		public static final int anim_detail_main_open=0x7f040009;

		public static final int anim_index_center=0x7f04000a;

		public static final int anim_index_comment_close=0x7f04000b;

		public static final int anim_index_comment_open=0x7f04000c;

		public static final int anim_like=0x7f04000d;

		public static final int anim_notice_layout=0x7f04000e;

		public static final int anim_progress=0x7f04000f;

		public static final int base_slide_remain=0x7f040010;

		public static final int base_slide_right_in=0x7f040011;

		public static final int base_slide_right_out=0x7f040012;

		public static final int bottom_to_center=0x7f040013;

		public static final int center_to_bottom=0x7f040014;

		public static final int center_to_left=0x7f040015;

		public static final int center_to_right=0x7f040016;

		public static final int center_to_top=0x7f040017;

		public static final int delete_alpha_1_0=0x7f040018;

		public static final int delete_tran_bottom_top=0x7f040019;

		public static final int delete_tran_right_left=0x7f04001a;

		public static final int dialog_enter=0x7f04001b;

		public static final int dialog_out=0x7f04001c;

		public static final int left_to_center=0x7f04001d;

		public static final int progress_image_anim=0x7f04001e;

		public static final int right_to_center=0x7f04001f;

		public static final int rotate_circle=0x7f040020;

		public static final int show_pop_in=0x7f040021;

		public static final int show_pop_out=0x7f040022;

		public static final int top_to_center=0x7f040023;

		public static final int topitem_in=0x7f040024;

		public static final int translate_first_down=0x7f040025;

		public static final int translate_first_up=0x7f040026;

		public static final int translate_up=0x7f040027;

		public static final int umeng_socialize_fade_in=0x7f040028;

		public static final int umeng_socialize_fade_out=0x7f040029;

		public static final int umeng_socialize_shareboard_animation_in=0x7f04002a;

		public static final int umeng_socialize_shareboard_animation_out=0x7f04002b;

		public static final int umeng_socialize_slide_in_from_bottom=0x7f04002c;

		public static final int umeng_socialize_slide_out_from_bottom=0x7f04002d;
	}

	public static final class attr {
		public static final int bg51=0x7f010003;

		public static final int bg64=0x7f010004;

		public static final int bg642=0x7f010005;

		public static final int bg643=0x7f010006;

		public static final int bgf0=0x7f010008;

		public static final int bgf0f=0x7f010009;

		public static final int bgf9=0x7f010007;

		public static final int border_inside_color=0x7f010001;

		public static final int border_outside_color=0x7f010002;

		public static final int border_thickness=0x7f010000;

		public static final int sc_leftFadeDegree=0x7f01001b;

		public static final int sc_leftFadeEnabled=0x7f01001a;

		public static final int sc_leftShadowDrawable=0x7f010016;

		public static final int sc_leftShadowWidth=0x7f010017;

		public static final int sc_rightFadeDegree=0x7f01001d;

		public static final int sc_rightFadeEnabled=0x7f01001c;

		public static final int sc_rightShadowDrawable=0x7f010018;

		public static final int sc_rightShadowWidth=0x7f010019;

		public static final int sc_slidingMode=0x7f010013;

		public static final int sc_touchMode=0x7f010014;

		public static final int sc_viewContent=0x7f010015;

		public static final int text444=0x7f01000a;

		public static final int text555=0x7f01000b;

		public static final int text666=0x7f01000c;

		public static final int text888=0x7f01000d;

		public static final int text999=0x7f01000e;

		public static final int textccc=0x7f01000f;

		public static final int textyellow=0x7f010010;

		public static final int view=0x7f010011;

		public static final int viewe5=0x7f010012;
	}

	public static final class color {
		public static final int alltitle_bgcolor=0x7f080000;

		public static final int alltitle_textcolor=0x7f080001;

		public static final int alltitle_viewcolors=0x7f080002;

		public static final int findtab_center_textcolor=0x7f080009;

		public static final int findtab_center_textcolor1=0x7f08000a;

		public static final int findtab_textcolor=0x7f080005;

		public static final int findtab_textcolor1=0x7f080006;

		public static final int index_text_color=0x7f08000b;

		public static final int night_content_bg=0x7f080015;

		public static final int night_text_color=0x7f080016;

		public static final int night_title_bg=0x7f080014;

		public static final int possible_result_points=0x7f080012;

		public static final int red=0x7f08000c;

		public static final int result_view=0x7f080010;

		public static final int see_movie_title1=0x7f08000e;

		public static final int see_movie_title2=0x7f08000f;

		public static final int selector_list_bg=0x7f080004;

		public static final int tabstyle_top_bg=0x7f080007;

		public static final int tabstyle_top_bg1=0x7f080008;

		public static final int transparent=0x7f080017;

		public static final int umeng_socialize_color_group=0x7f080019;

		public static final int umeng_socialize_comments_bg=0x7f080018;

		public static final int umeng_socialize_divider=0x7f08001c;

		public static final int umeng_socialize_edit_bg=0x7f080023;

		public static final int umeng_socialize_grid_divider_line=0x7f080024;

		public static final int umeng_socialize_list_item_bgcolor=0x7f08001b;

		public static final int umeng_socialize_list_item_textcolor=0x7f08001a;

		public static final int umeng_socialize_text_friends_list=0x7f08001f;

		public static final int umeng_socialize_text_share_content=0x7f080020;

		public static final int umeng_socialize_text_time=0x7f08001d;

		public static final int umeng_socialize_text_title=0x7f08001e;

		public static final int umeng_socialize_text_ucenter=0x7f080022;

		public static final int umeng_socialize_ucenter_bg=0x7f080021;

		public static final int viewbgs=0x7f080003;

		public static final int viewfinder_mask=0x7f080011;

		public static final int yellow=0x7f08000d;

		public static final int yingdancomment_name=0x7f080013;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f090000;

		public static final int activity_vertical_margin=0x7f090001;

		public static final int alltitle_height=0x7f090002;

		public static final int alltitle_textsize=0x7f090003;

		public static final int alphabet_size=0x7f090006;

		public static final int back_width=0x7f090005;

		public static final int card_item_height=0x7f090004;

		public static final int umeng_socialize_pad_window_height=0x7f090007;

		public static final int umeng_socialize_pad_window_width=0x7f090008;
	}
}
