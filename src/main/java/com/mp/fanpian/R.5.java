package com.mp.fanpian;

/** Application resources. All resources should be referenced using this class. */
public final class R {
    public static final class id{
    	//聚会列表
    	public static final int salon_list_header_view1=2131363487;
    	public static final int salon_list_header_view2=2131363491;
    	public static final int salon_list_header_text2=2131363492;
    	public static final int salon_list_item_image=2131363493;
    	public static final int salon_list_item_title=2131363494;
    	public static final int salon_list_item_count=2131363495;
    	public static final int salon_menu_bg=2131363497;
    	public static final int salon_menu_outside=2131363496;
    	
    	public static final int salon_menu_share=2131363498;
    	public static final int salon_menu_delete=2131363499;
    	public static final int salon_menu_report=2131363500;
    	public static final int salon_menu_cancel=2131363501;
    	public static final int salon_part_back=2131363502;
    	public static final int salon_part_submit=2131363503;
    	public static final int salon_part_name=2131363504;
    	public static final int salon_part_photo=2131363505;
    	public static final int salon_part_camera_image=2131363506;
    	public static final int salon_part_camera_image2=2131363507;
    	public static final int salon_part_camera_delete=2131363508;
    	//聚会编辑
    	public static final int salon_part_edit=2131363509;
    	//聚会往期列表
    	public static final int salon_past_back=2131363510;
    	public static final int salon_past_listview=2131363511;
    	public static final int salon_past_pro=2131363512;
    	public static final int salon_past_progress=2131363513;
    	public static final int salon_past_item_layout=2131363514;
    	public static final int salon_past_item_r1=2131363515;
    	public static final int salon_past_item_image1=2131363516;
    	public static final int salon_past_item_text1=2131363517;
    	public static final int salon_past_item_personimage1=2131363518;
    	public static final int salon_past_item_message1=2131363519;
    	public static final int salon_past_item_r2=2131363520;
    	public static final int salon_past_item_image2=2131363521;
    	public static final int salon_past_item_text2=2131363522;
    	public static final int salon_past_item_personimage2=2131363523;
    	public static final int salon_past_item_message2=2131363524;
    	
    	
    	public static final int see_all_back=2131363604;
    	public static final int see_all_title=2131363605;
    	public static final int see_all_listview=2131363606;
    	public static final int see_all_pro=2131363607;
    	public static final int see_all_progress=2131363608;
    	public static final int see_all_title_layout=2131363620;
    	
    	public static final int see_detail_back=2131363655;
    	public static final int see_detail_title=2131363656;
    	public static final int see_detail_listview=2131363663;
    	public static final int see_detail_pro=2131363664;
    	public static final int see_detail_progresss=2131363665;
    	public static final int see_detail_bottom_layout=2131363659;
    	public static final int see_detail_share=2131363657;
    	public static final int see_detail_edit=2131363658;
    	public static final int see_detail_say=2131363660;
    	public static final int see_detail_get=2131363661;
    	public static final int see_detail_bottom_shenhe=2131363662;
    	public static final int sdh_image_bg=2131363667;
    	public static final int sdh_image=2131363668;
    	public static final int sdh_star=2131363669;
    	public static final int sdh_score=2131363670;
    	public static final int sdh_movie_title=2131363671;
    	public static final int sdh_movie_type=2131363672;
    	public static final int sdh_movie_timelong_layout=2131363673;
    	public static final int sdh_movie_timelong=2131363674;
    	public static final int sdh_time=2131363675;
    	public static final int sdh_price_layout=2131363676;
    	public static final int sdh_price=2131363677;
    	public static final int sdh_title=2131363678;
    	public static final int sdh_movie_layout=2131363666;
    	public static final int sdh_content_layout=2131363679;
    	public static final int sdh_content=2131363680;
    	public static final int sdh_content1=2131363681;
    	public static final int sdh_content_image=2131363682;
    	public static final int sdh_movie_content_layout=2131363687;
    	public static final int sdh_movie_content1=2131363688;
    	public static final int sdh_movie_content2=2131363689;
    	public static final int sdh_movie_content_image=2131363690;
    	public static final int sdh_get_person=2131363692;
    	public static final int sdh_noget=2131363691;
    	public static final int sdh_addr_layout=2131363683;
    	public static final int sdh_space_image=2131363684;
    	public static final int sdh_space_title=2131363685;
    	public static final int sdh_space_addr=2131363686;
    	public static final int sdh_get_pserson_phone_layout=2131363693;
    	public static final int sdh_nosay=2131363694;
    	
    	//中间SCROLLVIEW
    	public static final int scroll_page_view=2131363525;
    	public static final int scroll_page_textView=2131363526;
    	public static final int scroll_page_verticalviewpager=2131363527;
    	public static final int scroll_page_pro=2131363528;
    	public static final int scroll_page_progress=2131363529;
    	public static final int scroll_page_left_menu=2131363530;
    	public static final int scroll_page_notice=2131363531;
    	public static final int scroll_page_title_layout=2131363532;
    	public static final int scroll_page_back=2131363533;
    	public static final int scroll_page_title=2131363534;
    	public static final int scroll_page_type=2131363535;
    	public static final int scroll_page_first_notice=2131363536;
    	public static final int scroll_page_right_menu=2131363537;
    	public static final int scroll_page_center_top=2131363538;
    	public static final int scroll_page_followed=2131363539;
    	public static final int scroll_page_item_layout=2131363540;
    	public static final int scroll_page_item_relayout=2131363541;
    	public static final int scroll_page_item_collection_layout=2131363555;
    	public static final int scroll_page_item_activity_layout=2131363559;
    	public static final int scroll_page_item_salon_layout=2131363565;
    	public static final int scroll_page_type_back=2131363573;
    	public static final int scroll_page_type_submit=2131363574;
    	public static final int scroll_page_type_gridview=2131363575;
    	public static final int scroll_page_type_item_layout=2131363576;
    	public static final int scroll_page_type_item_name=2131363577;
    	public static final int scroll_page_type_item_image=2131363578;
    	
    	public static final int spi_bottom_layout=2131363542;
    	public static final int spi_like_layout=2131363543;
    	public static final int spi_like_image=2131363544;
    	public static final int spi_like_text=2131363545;
    	public static final int spi_comment_layout=2131363546;
    	public static final int spi_comment_image=2131363547;
    	public static final int spi_comment_text=2131363548;
    	public static final int spi_share=2131363549;
    	public static final int spi_seemovie=2131363550;
    	public static final int spi_image_layout=2131363551;
    	public static final int spi_image=2131363552;
    	public static final int spi_start=2131363553;
    	public static final int spi_content=2131363554;
    	public static final int spic_image=2131363556;
    	public static final int spic_title=2131363557;
    	public static final int spic_message=2131363558;
    	public static final int spia_buy=2131363560;
    	public static final int spia_addr=2131363561;
    	public static final int spia_image=2131363562;
    	public static final int spia_title=2131363563;
    	public static final int spia_message=2131363564;
    	public static final int spis_follow_layout=2131363566;
    	public static final int spis_follow_image=2131363567;
    	public static final int spis_part_layout=2131363568;
    	public static final int spis_more=2131363569;
    	public static final int spis_image=2131363570;
    	public static final int spis_title=2131363571;
    	public static final int spis_message=2131363572;
    	
    	public static final int see_map_back=2131363695;
    	public static final int see_map_mapview=2131363696;
    	
    	public static final int see_movie_back=2131363697;
    	public static final int see_movie_title=2131363698;
    	public static final int see_movie_listview=2131363699;
    	public static final int see_movie_pro=2131363700;
    	public static final int see_movie_progress=2131363701;
    	
    	public static final int see_comment_back=2131363628;
    	public static final int see_comment_submit=2131363629;
    	public static final int see_comment_edit=2131363630;
    	
    	// 设定页画面
    	public static final int set_function_back=2131363734;
    	public static final int set_function_layout=2131363732;
    	public static final int set_function_top_layout=2131363733;
    	public static final int set_my_layout=2131363735;
    	public static final int set_photo=2131363736;
    	public static final int set_name=2131363737;
    	public static final int set_city=2131363738;
    	public static final int set_city_text=2131363739;
    	public static final int set_share=2131363740;
    	public static final int set_function_weixin=2131363741;
    	public static final int set_qq=2131363742;
    	public static final int set_feedback=2131363743;
    	public static final int set_day_night=2131363744;
    	public static final int set_day_night_layout=2131363745;
    	public static final int set_day_night_image_bg=2131363746;
    	public static final int set_day_night_image_top=2131363747;
    	public static final int set_day_night_image_top2=2131363748;
    	public static final int set_banben=2131363749;
    	public static final int version_new=2131363750;
    	public static final int set_cache=2131363751;
    	public static final int set_aboutus=2131363753;
    	public static final int set_my_loginout=2131363754;
    	public static final int set_my_loginout_view=2131363755; 
    	
    	
    	public static final int showmovie2_back=2131363758;
    	public static final int showmovie2_title=2131363759;
    	
    	
    public static final int video_webview=2131363760;
    public static final int video_view=2131363757;
    
    public static final int showing_share2=2131363761;
    
    public static final int showing_follow_text=2131363762;
    public static final int showing_follow=2131363763;
    public static final int showing_bottom_layout=2131363764;
    
    public static final int showing_bottom_follow=2131363765;
    public static final int showing_bottom_follow_image=2131363766;
    public static final int showing_bottom_follow_text=2131363767;
    
    public static final int showing_bottom_comment=2131363768;
    public static final int showing_bottom_comment_count=2131363769;
    public static final int showing_followed=2131363770;
    
    public static final int showing_item_image=2131363771;
    public static final int showing_item_movie_start=2131363772;
    public static final int showing_item_name=2131363773;
    public static final int showing_item_time_title=2131363774;
    public static final int showing_item_time=2131363775;
    public static final int showing_item_director_title=2131363776;
    public static final int showing_item_director=2131363777;
    public static final int showing_item_staring_title=2131363778;
    public static final int showing_item_staring=2131363779;
    public static final int showing_item_content=2131363780;
    public static final int showing_item_like_layout=2131363781;
    public static final int showing_item_like_image=2131363782;
    public static final int showing_item_like_text=2131363783;
    public static final int showing_item_like_count=2131363784;
    public static final int showing_item_comment_layout=2131363785;
    public static final int showing_item_comment_image=2131363786;
    public static final int showing_item_comment_text=2131363787;
    public static final int showing_item_comment_count=2131363788;
    public static final int showing_item_share=2131363789;
    
    public static final int showing_pop_layout=2131363790;
    public static final int showing_pop_follow=2131363792;
    public static final int showing_pop_share=2131363793;
    public static final int showing_pop_cancel=2131363794;
    public static final int showing_pop_layout_bg=2131363791;
    
    public static final int showmovie_webview=2131363798;
    public static final int showmovie_title_layout=2131363795;
    public static final int showmovie_back=2131363796;
    public static final int showmovie_title=2131363797;
    
    public static final int style_left_title=2131363800;
    public static final int style_center_title=2131363799;
    public static final int style_right_title=2131363801;
    
    public static final int video_view_back=2131363886;
    public static final int video_view_layout=2131363880;
    public static final int video_view_view=2131363881;
    public static final int video_view_type_layout=2131363882;
    public static final int video_view_type=2131363883;
    public static final int video_view_size=2131363884;
    public static final int video_view_pro=2131363885;
    public static final int video_view_progress=2131363887;
    
    public static final int showing_listview=2131361892;
    
    public static final int sop_back=2131363702;
    public static final int sop_cancel=2131363703;
    public static final int sop_overtime=2131363704;
    public static final int sop_name=2131363705;
    public static final int sop_spacename=2131363706;
    public static final int sop_time=2131363707;
    public static final int sop_count=2131363708;
    public static final int sop_payprice=2131363709;
    public static final int sop_phone=2131363710;
    public static final int sop_submit=2131363711;
    
    public static final int sopp_back=2131363712;
    public static final int sopp_title=2131363713;
    public static final int sopp_listview=2131363714;
    public static final int sopp_pro=2131363715;
    
    public static final int soppi_photo=2131363717;
    public static final int soppi_name=2131363718;
    public static final int soppi_phone=2131363719;
    
    public static final int soop_progress=2131363716;
    
    public static final int validate_ticket_back=2131363870;
    public static final int validate_ticket_submit=2131363871;
    public static final int validate_ticket_code_image=2131363872;
    public static final int validate_ticket_edit=2131363873;
    public static final int validate_ticket_count=2131363874;
    
    public static final int video_button_back=2131363875;
    public static final int video_button_title=2131363876;
    public static final int view_button_cache=2131363877;
    public static final int view_button_share=2131363878;
    
    public static final int see_all_movie_nodata=2131363626;
    public static final int see_all_movie_create=2131363627;
    public static final int see_all_viewPager=2131363625;
    public static final int t1=2131363622;
    public static final int t2=2131363623;
    public static final int t3=2131363624;
    public static final int see_all_city=2131363621;
    
    public static final int surface_view=2131363912;
    
    // 选择城市页面 
    public static final int select_city_search_edit=2131363721;
    public static final int select_city_cancel=2131363722;
    public static final int select_city_text_cancel=2131363723;

    public static final int select_city_search_citylist=2131363724;
    public static final int select_city_otherlayout=2131363725;
    public static final int select_city_mycity=2131363729;
    
    public static final int select_city_gridview=2131363730;
    // 选择城市页面  结束
    
    // 填写电影票信息
    public static final int sco_back=2131363631;
    public static final int sco_moviename=2131363632;
    public static final int sco_movieaddr=2131363633;
    public static final int sco_movietime=2131363634;
    public static final int sco_cut=2131363635;
    public static final int sco_count=2131363636;
    public static final int sco_add=2131363637;
    public static final int sco_movieallprice=2131363638;
    public static final int sco_phone=2131363640;
    public static final int sco_phone_cancel=2131363639;
    public static final int sco_movieprice=2131363641;
    public static final int sco_submit=2131363642;
    public static final int scop_back=2131363643;
    public static final int scop_movie_image=2131363644;
    public static final int scop_movie_title=2131363645;
    public static final int scop_movie_star=2131363646;
    public static final int scop_movie_score=2131363647;
    public static final int scop_space_name=2131363649;
    public static final int scop_movie_time=2131363648;
    public static final int scop_phone=2131363651;
    public static final int scop_phone_cancel=2131363650;
    public static final int scop_submit=2131363652;
    public static final int scop_pro=2131363653;
    public static final int scop_progress=2131363654;
    
    public static final int search_movie_back=2131363581;
    public static final int search_movie_edit_layout=2131363582;
    public static final int search_movie_cancel=2131363583;
    public static final int search_movie_edit=2131363584;
    public static final int search_movie_listview=2131363585;
    public static final int search_movie_nodata=2131363586;
    public static final int search_movie_pro=2131363587;
    public static final int search_movie_progress=2131363588;
    public static final int search_movie_followed=2131363589;
    
    public static final int see_activity_title=2131363591;
    public static final int see_activity_back=2131363590;
    public static final int see_activity_listview=2131363592;
    public static final int see_activity_create=2131363593;
    public static final int see_activity_pro=2131363594;
    public static final int see_activity_progress=2131363595;
    
    public static final int see_activity_header_showmovie=2131363596;
    public static final int see_activity_header_see=2131363597;
    public static final int see_activity_header_seecount=2131363598;
    public static final int see_activity_header_space=2131363599;
    public static final int see_activity_header_spacecount=2131363600;
    
    public static final int see_activity_item_image=2131363601;
    public static final int see_activity_item_title=2131363602;
    public static final int see_activity_item_message=2131363603;
    
    // 首页 
    public static final int search_index_search_image=2131363580;
    
    public static final int watch_movie_layout=2131363917;
    public static final int watch_movie_progress=2131363918;
    public static final int watch_movie_in_image=2131363919;
    public static final int watch_movie_in_text=2131363920;
    public static final int watch_movie_in_rating=2131363921;
    public static final int watch_movie_in_score=2131363922;
    
    public static final int watch_movie_list_back=2131363924;
    public static final int watch_movie_list_title_layout=2131363923;
    public static final int watch_movie_list_title=2131363925;
    public static final int watch_movie_list_listview=2131363926;
    public static final int watch_movie_list_pro=2131363927;
    public static final int watch_movie_list_nodata=2131363928;
    public static final int watch_movie_list_followed=2131363929;
    
    public static final int watch_movie_out_name=2131363930;
    public static final int watch_movie_out_more=2131363931;
    public static final int watch_movie_out_listview=2131363932;
    
    public static final int second_column = 2131362269;
    public static final int third_column = 2131362270;
    public static final int split = 2131361833;

    public static final int testpic_cancle=2131361850;
    public static final int search_book_contents_failed=2131361828;
    public static final int search_book_contents_succeeded=2131361829;
    public static final int viewfinder_view=2131361847;
    public static final int version_text=2131361845;
    public static final int viewpager=2131361856;
    public static final int textview_title=2131361862;

    public static final int title=2131361795;
    public static final int section=2131363816;
    public static final int showing_title_layout=2131361886;
    public static final int search_text=2131363818;
    public static final int slideBar=2131363820;
    public static final int umeng_xp_ScrollView=2131363834;
    
    
    public static final int showing_back=2131361887;
    public static final int showing_title=2131361888;
    public static final int showing_share=2131361889;
    public static final int showing_pro=2131361890;
    public static final int showing_progress=2131361891;
    public static final int salon_message=2131363383;
    public static final int salon_past=2131363378;
    public static final int salon_title=2131363381;
    public static final int scsi_text=2131363731;
    public static final int salon_part_layout=2131363387;
    public static final int salon_part_count=2131363388;
    public static final int salon_pro=2131363390;
    public static final int salon_progress=2131363391;
    public static final int salon_share=2131363389;
    
    /*<!--第三方联系人，用于获取第三方好友-->*/
	public static final int umeng_socialize_list_fds_root=2131363806;
	/*<!--第三方联系人加载进度-->*/
	public static final int umeng_socialize_list_progress=2131363805;
	/*<!--第三方联系人，用于获取第三方好友-->*/
	public static final int umeng_socialize_list_fds=2131363804;
	/*<!--最近联系人，用于获取第三方好友-->*/
	public static final int umeng_socialize_list_recently_fds_root=2131363803;
	/*<!--切换按纽-->*/
	public static final int umeng_socialize_switcher=2131363802;
	public static final int umeng_socialize_shareboard_image=2131363858;
	public static final int umeng_socialize_shareboard_pltform_name=2131363859;
	public static final int umeng_socialize_platforms_lv_second=2131363815;
	 public static final int umeng_socialize_platforms_lv=2131363814;
	
	  /*<!--用户头像，文本view-->*/
	public static final int umeng_socialize_avatar_imv=2131363807;
	  /*<!--文本-->*/
	public static final int umeng_socialize_text_view=2131363808;
	
	
	 
	 public static final int umeng_socialize_full_alert_dialog_item_icon=2131363809;
		
	  public static final int umeng_socialize_full_alert_dialog_item_text=2131363810;
	 
	  public static final int umeng_socialize_full_alert_dialog_item_status=2131363811;
	 /*        标题控件*/
	 public static final int umeng_socialize_title=2131363812;
	 public static final int umeng_socialize_share_info=2131363813;
	 public static final int umeng_socialize_tipinfo=2131363822;
	 public static final int umeng_socialize_line_serach=2131363817;
	 public static final int umeng_socialize_progress=2131363821;
	 
	 
	 
	 public static final int umeng_socialize_alert_body=2131363823;
	 public static final int umeng_socialize_alert_footer=2131363824;
	 public static final int umeng_socialize_alert_button=2131363825;
	 
	 public static final int umeng_socialize_bind_tel=2131363827;
	 public static final int umeng_socialize_bind_qzone=2131363826;
	 public static final int umeng_socialize_bind_sina=2131363828;
	 public static final int umeng_socialize_bind_renren=2131363829;
	 
	 
	 public static final int umeng_socialize_bind_douban=2131363830;
	 public static final int umeng_socialize_bind_no_tip=2131363831;
	 public static final int umeng_socialize_bind_cancel=2131363832;
	 
	 public static final int umeng_socialize_first_area_title=2131363835;
	 public static final int umeng_socialize_first_area=2131363836;
	 public static final int umeng_socialize_second_area_title=2131363837;
	 public static final int umeng_socialize_second_area=2131363838;
	 
	 public static final int umeng_socialize_full_alert_dialog_divider=2131363839;
	 public static final int umeng_socialize_titlebar=2131363840;
	 
	 
	 public static final int umeng_socialize_follow=2131363841;
	 public static final int umeng_socialize_follow_check=2131363842;
	 public static final int umeng_socialize_share_root=2131363844;
	 public static final int umeng_socialize_share_titlebar=2131363845;
	 public static final int umeng_socialize_share_bottom_area=2131363846;
	 public static final int umeng_socialize_follow_layout=2131363847;
	 
	 public static final int umeng_socialize_location_ic=2131363849;
	 public static final int umeng_socialize_location_progressbar=2131363850;
	 public static final int umeng_socialize_share_location=2131363848;
	 public static final int umeng_socialize_share_at=2131363851;
	 public static final int umeng_socialize_share_previewImg=2131363852;
	 public static final int umeng_socialize_share_previewImg_remove=2131363853;
	 public static final int umeng_socialize_share_previewImg_progressbar=2131363854;
	 public static final int umeng_socialize_share_edittext=2131363855;
	 public static final int umeng_socialize_share_word_num=2131363856;
	 public static final int umeng_socialize_post_fetch_image=2131363857;
	 public static final int umeng_socialize_spinner_img=2131363860;
	 public static final int umeng_socialize_spinner_txt=2131363861;
	 
	 
	  public static final int umeng_socialize_title_bar_leftBt=2131363862;
	 public static final int umeng_socialize_title_bar_middleTv=2131363863;
	 public static final int umeng_socialize_title_bar_middle_tab=2131363864;
	 
	 public static final int umeng_socialize_title_middle_left=2131363865;
	 public static final int umeng_socialize_title_middle_right=2131363866;
	 public static final int umeng_socialize_title_bar_rightBt=2131363867;
	 public static final int umeng_socialize_title_bar_rightBt_progress=2131363868;
	 
	 
	
    public static final int timepicker2 = 2131361919;
    public static final int viewGroup = 2131363934;
    public static final int webView = 2131362950;
    }
}
