package com.mp.fanpian;

public final class R {
    public static final class id {
    	public static final int none=0x7f0a002d;
    	public static final int preview_view=0x7f0a0036;
    	public static final int quit=0x7f0a0021;
    	public static final int restart_preview=0x7f0a0022;
    	public static final int return_scan_result=0x7f0a0023;
        public static final int original_title=0x7f0a0002;
        public static final int pubdate=0x7f0a0006;
        public static final int name=0x7f0a0470;
        public static final int photo_relativeLayout=0x7f0a0041;
        public static final int photo_bt_exit=0x7f0a0042;
        public static final int photo_bt_del=0x7f0a0043;
        public static final int photo_bt_enter=0x7f0a0044;
        public static final int photo_image=0x7f0a038e;
        public static final int native_image=0x7f0a038d;
        public static final int pager=0x7f0a0386;
        public static final int progress_bar_parent=0x7f0a0803;
        public static final int operation_full=0x7f0a0849;
        public static final int operation_volume_brightness=0x7f0a084a;
        public static final int operation_bg=0x7f0a084b;
        public static final int operation_percent=0x7f0a084c;
        public static final int my_scroll_view=0x7f0a01db;
        public static final int my_likes_nodata =0x7f0a0560;
   public static final int my_bills_back=0x7f0a0524;
   public static final int my_bills_listview=0x7f0a0525;
   public static final int my_bills_nodata=0x7f0a0526;
   public static final int my_bills_pro=0x7f0a0527;
   public static final int my_bills_progress=0x7f0a0528;
   public static final int my_bills_item_time=0x7f0a0529;
   public static final int my_bills_item_content=0x7f0a052a;
   public static final int my_bills_item_detail=0x7f0a052b;
   public static final int msdh_viewpager=0x7f0a0501;
   public static final int msdh_space_name=0x7f0a0503;
   public static final int msdh_photo=0x7f0a0504;
   public static final int msdh_user_name=0x7f0a0505;
   public static final int msdh_space_moviecount=0x7f0a0507;
   public static final int msdh_price=0x7f0a0509;
   public static final int msdh_mapview=0x7f0a0510;
   public static final int mslc_create=0x7f0a05ab;
   public static final int my_list_detail_detele_view=0x7f0a0211;
   public static final int my_list_detail_detele_cancel=0x7f0a020f;
   public static final int my_list_detail_detele_ok=0x7f0a0210;
   public static final int mvci_image=0x7f0a05c9;
   public static final int mvci_title=0x7f0a05ca;
   public static final int mvci_moviename=0x7f0a05cb;
   public static final int mvci_addr=0x7f0a05cf;
   public static final int mvci_name_layout=0x7f0a05cc;
   public static final int mvci_name=0x7f0a05cd;
   public static final int mvci_time=0x7f0a05ce;
   public static final int mvci_volidate=0x7f0a05d0;
   public static final int mvci_pay_layout=0x7f0a05d1;
   public static final int mvci_pay_cancel=0x7f0a05d2;
   public static final int mvci_pay_ok=0x7f0a05d3;
   public static final int mvci_ticket=0x7f0a05d4;
   public static final int mvc_listview=0x7f0a05c4;
   public static final int mvc_nodata_layout=0x7f0a05c5;
   public static final int mvc_nodata=0x7f0a05c6;
   public static final int mvc_pro=0x7f0a05c7;
   public static final int mvc_progress=0x7f0a05c8;
   public static final int mvci_comment=0x7f0a05d5;
   public static final int mvci_over=0x7f0a05d6;
   public static final int msdi_image=0x7f0a0512;
   public static final int msdi_title=0x7f0a0513;
   public static final int  msdi_message=0x7f0a0514;
   public static final int my_comment_list_item_image1=0x7f0a052e;
   public static final int  my_comment_list_item_text1=0x7f0a0530;
   public static final int  my_comment_list_item_star1=0x7f0a0532;
   public static final int  my_comment_list_item_score1=0x7f0a0533;
   public static final int  my_comment_list_item_score_layout1=0x7f0a0531;
   public static final int  my_comment_list_item_view1=0x7f0a052f;
   public static final int  my_comment_list_item_layout1=0x7f0a052d;
   public static final int  my_comment_list_item_layout=0x7f0a052c;
   public static final int  my_comment_list_item_image2=0x7f0a0536;
   public static final int  my_comment_list_item_text2=0x7f0a0538;
   public static final int  my_comment_list_item_view2=0x7f0a0537;
   public static final int  my_comment_list_item_star2=0x7f0a053a;
   public static final int  my_comment_list_item_score2=0x7f0a053b;
   public static final int  my_comment_list_item_score_layout2=0x7f0a0539;
   public static final int my_comment_list_item_layout2=0x7f0a0535;
   public static final int my_comment_list_item_delete2=0x7f0a053c;
   public static final int my_comment_list_item_delete1=0x7f0a0534;
   public static final int my_back=0x7f0a0519;
   public static final int my_back_other=0x7f0a051a;
   public static final int my_name=0x7f0a0518;
   public static final int my_info=0x7f0a0516;
   public static final int my_photo_bg=0x7f0a0515;
   public static final int my_photo=0x7f0a0517;
   public static final int my_comment=0x7f0a051e;
   public static final int my_like=0x7f0a051d;
   public static final int my_viewing=0x7f0a051f;
   public static final int my_salon=0x7f0a0520;
   public static final int my_space=0x7f0a0521;
   public static final int my_recover=0x7f0a0522;
   public static final int my_set=0x7f0a0523;
   public static final int my_notice=0x7f0a051b;
   public static final int my_notice_count=0x7f0a051c;
   public static final int my_likes_wall_back=0x7f0a057a;
   public static final int  my_viewing_back=0x7f0a05c2;
   public static final int  my_viewing_right=0x7f0a05c3;
   public static final int my_viewing_tabwidget_text=0x7f0a05d7;
   public static final int  my_likes_back=0x7f0a055a;
   public static final int my_likes_controll=0x7f0a055c;
   public static final int my_likes_share=0x7f0a055d;
   public static final int my_likes_title=0x7f0a055b;
   public static final int my_likes_title_layout=0x7f0a0559;
   public static final int my_likes_listview=0x7f0a055e;
   public static final int my_likes_nodata_layout=0x7f0a055f;
   public static final int my_likes_pro=0x7f0a0561;
   public static final int my_likes_progress=0x7f0a0562;

   public static final int my_likes2_back=0x7f0a0564;
   public static final int my_likes2_title_layout=0x7f0a0563;
   public static final int my_likes2_controll=0x7f0a0566;
   public static final int my_likes2_title=0x7f0a0565;
   public static final int my_likes2_share=0x7f0a0567;
   public static final int my_likes2_gridview=0x7f0a0568;
   public static final int my_likes2_nodata_layout=0x7f0a0569;
   public static final int my_likes2_nodata=0x7f0a056a;
   public static final int my_likes2_pro=0x7f0a056b;
   public static final int my_like2_progress=0x7f0a056c;
   public static final int my_likes2_item_layout=0x7f0a056d;
   public static final int my_likes2_item_image=0x7f0a056e;
   public static final int my_likes2_item_delete=0x7f0a056f;
   public static final int my_notice_listview=0x7f0a057f;
   public static final int my_notice_nologin=0x7f0a0580;
   public static final int  my_notice_nodata_layout=0x7f0a0581;
   public static final int my_notice_pro=0x7f0a0582;
   public static final int my_notice_progress=0x7f0a0583;
   public static final int  my_notice_item_text=0x7f0a0584;
   public static final int my_notice_item_image=0x7f0a0585;
   public static final int  my_notice_item_time=0x7f0a0586;
   public static final int  my_page_back=0x7f0a0587;
   public static final int my_page_title=0x7f0a0588;
   public static final int my_page_userimage=0x7f0a0589;
   public static final int my_page_username=0x7f0a058a;
   public static final int my_page_info_title=0x7f0a05ea;
   public static final int    my_page_info_set=0x7f0a05eb;
   public static final int    my_page_info_back=0x7f0a05e9;

   public static final int  my_page_info_userimage=0x7f0a058b;
   public static final int  my_page_info_username=0x7f0a058c;
   public static final int  my_page_info_nologin=0x7f0a058d;
   public static final int  my_page_info_resigter=0x7f0a058e;
   public static final int  my_page_info_login=0x7f0a058f;

   public static final int my_page_info_like=0x7f0a0590;
   public static final int my_page_info_like_view=0x7f0a0591;
   public static final int my_page_info_comment=0x7f0a0592;
   public static final int my_page_info_comment_view=0x7f0a0593;
   public static final int my_page_info_nodata=0x7f0a0594;
   public static final int     my_page_list_item_image1=0x7f0a0596;
   public static final int   my_page_list_item_image2=0x7f0a0597;
   public static final int   my_page_list_item_layout=0x7f0a0595;
   public static final int  my_page_info_listview1=0x7f0a05ec;
   public static final int    my_page_info_listview2=0x7f0a05ed;
   public static final int    my_page_nocomment_text=0x7f0a0598;

   public static final int my_salon_back=0x7f0a0599;
   public static final int my_salon_title=0x7f0a059a;
   public static final int  my_salon_content_item_image=0x7f0a059b;
   public static final int  my_salon_content_item_title=0x7f0a059c;
   
   public static final int salon_image =0x7f0a0634;
   public static final int salon_author =0x7f0a0636;
   public static final int salon_follow_layout =0x7f0a0638;
   public static final int salon_follow_image =0x7f0a0639;
   public static final int salon_follow_count =0x7f0a063a;
   public static final int salon_back =0x7f0a0631;
   public static final int salon_body_layout =0x7f0a0633;
   public static final int salon_comment_listview =0x7f0a0649;
   public static final int salon_comment_pro =0x7f0a064a;
   public static final int salon_comment_progress =0x7f0a064b;
   
   public static final int salon_comment_header_image =0x7f0a0651;
   public static final int salon_comment_header_topmessage=0x7f0a064d;
   public static final int salon_comment_header_message=0x7f0a0652;
   public static final int salon_comment_header_photo=0x7f0a064e;
   public static final int salon_comment_header_author=0x7f0a064f;
   public static final int salon_comment_header_time=0x7f0a0650;
   public static final int salon_comment_header_alltalk=0x7f0a064c;
   public static final int salon_comment_header_like_layout=0x7f0a0657;
   public static final int salon_comment_header_title_like_layout=0x7f0a0653;
   public static final int salon_comment_header_title_like_image=0x7f0a0654;
   public static final int salon_comment_header_title_like_count=0x7f0a0655;
   public static final int salon_comment_header_title_comment_count=0x7f0a0656;

   public static final int salon_comment_header_like_count=0x7f0a0658;
   public static final int salon_comment_header_nodata=0x7f0a0659;
   public static final int salon_comment_item_photo=0x7f0a065a;
   public static final int salon_comment_item_center_view=0x7f0a0665;
   public static final int salon_comment_item_message=0x7f0a065f;
   public static final int salon_comment_item_author=0x7f0a065b;
   public static final int salon_comment_item_time=0x7f0a065c;
   public static final int salon_comment_item_other_layout=0x7f0a065d;
   public static final int salon_comment_item_other_message=0x7f0a065e;
   public static final int salon_comment_item_liked_layout=0x7f0a0660;
   public static final int salon_comment_item_liked_image=0x7f0a0661;
   public static final int salon_comment_item_liked_text=0x7f0a0662;
   public static final int salon_comment_item_return_layout=0x7f0a0663;
   public static final int salon_comment_item_more_return=0x7f0a0664;
   public static final int salon_comment_item_bottom_view=0x7f0a0666;
   public static final int salon_comment_item_return_title=0x7f0a0667;
   public static final int salon_comment_item_return_message=0x7f0a0668;
   public static final int salon_comment_more=0x7f0a0643;
   public static final int salon_comment_say_layout=0x7f0a0645;
   public static final int salon_comment_say_submit=0x7f0a0646;
   public static final int salon_comment_say_edit=0x7f0a0647;
   public static final int salon_comment_list_header_photo=0x7f0a0675;
   public static final int salon_comment_list_header_author=0x7f0a0676;

   public static final int salon_comment_list_header_time=0x7f0a0677;


   public static final int salon_comment_list_header_alltalk=0x7f0a0673;
   public static final int salon_comment_list_header_alltalktext=0x7f0a0674;
   public static final int salon_comment_list_header_liked_layout=0x7f0a0679;
   public static final int salon_comment_list_header_liked_image=0x7f0a067a;
   public static final int salon_comment_list_header_liked_text=0x7f0a067b;

   public static final int salon_comment_list_header_message=0x7f0a0678;
   public static final int salon_comment_list_item_title=0x7f0a067c;
   public static final int salon_comment_list_item_message=0x7f0a067d;

   public static final int salon_comment_list_back=0x7f0a066a;
   public static final int  salon_comment_list_title=0x7f0a066b;
   public static final int  salon_comment_list_listview=0x7f0a066c;
   public static final int    salon_comment_list_pro=0x7f0a0671;
   public static final int   salon_comment_list_outside_layout=0x7f0a0669;
   public static final int    salon_comment_outside_layout=0x7f0a0640;
   public static final int   salon_comment_list_progress=0x7f0a0672;
   public static final int salon_comment_list_say_layout=0x7f0a066e;

   public static final int  salon_comment_list_say_submit=0x7f0a066f;
   public static final int      salon_comment_list_say_edit=0x7f0a0670;
   public static final int      salon_comment_list_bottom_layout=0x7f0a066d;

   public static final int  salon_comment_back=0x7f0a0641;
   public static final int  salon_comment_title=0x7f0a0642;
   public static final int salon_comment_bottom_layout=0x7f0a0644;
   public static final int salon_comment_say_text=0x7f0a0648;
   
   public static final int salon_detail_title_layout  =0x7f0a067e;
   public static final int salon_detail_back  =0x7f0a067f;
   public static final int salon_detail_title  =0x7f0a0680;
   public static final int salon_detail_more  =0x7f0a0681;
   public static final int salon_detail_share  =0x7f0a0682;
   public static final int salon_detail_follow  =0x7f0a0683;
   public static final int salon_detail_follow_text  =0x7f0a0684;
   public static final int salon_detail_follow_image  =0x7f0a0685;
   public static final int salon_detail_bottom_layout  =0x7f0a0687;
   public static final int salon_detail_listview  =0x7f0a0686;
   public static final int    salon_detail_pro  =0x7f0a0688;
   public static final int    salon_detail_progress  =0x7f0a0689;
   public static final int salon_detail_header_title  =0x7f0a068a;
   public static final int  salon_detail_header_count  =0x7f0a059d;
   public static final int   salon_detail_photo =0x7f0a0695;
   public static final int   salon_detail_author  =0x7f0a0696;
   public static final int   salon_detail_message  =0x7f0a0699;
   public static final int   salon_detail_image =0x7f0a0698;

   public static final int   salon_detail_time =0x7f0a0697;
   public static final int salon_detail_like_layout=0x7f0a069a;
   public static final int salon_detail_like_image  =0x7f0a069b;
   public static final int salon_detail_comment_layout =0x7f0a069c;

   public static final int  salon_detail_header2_photo =0x7f0a068b;
   public static final int  salon_detail_header2_author=0x7f0a068c;
   public static final int   salon_detail_header2_time =0x7f0a068d;
   public static final int    salon_detail_header2_message=0x7f0a068e;
   public static final int    salon_detail_header2_new_layout=0x7f0a068f;
   public static final int    salon_detail_header2_new=0x7f0a0690;
   public static final int    salon_detail_header2_new_view=0x7f0a0691;

   public static final int   salon_detail_header2_hot_layout =0x7f0a0692;
   public static final int   salon_detail_header2_hot =0x7f0a0693;
   public static final int   salon_detail_header2_hot_view =0x7f0a0694;

   public static final int  my_space_back=0x7f0a059e;
   public static final int  my_space_title=0x7f0a059f;
   public static final int   my_space_qrcode=0x7f0a05a0;
   public static final int    my_space_listview=0x7f0a05a1;
   public static final int     my_space_nodata=0x7f0a05a2;
   public static final int    nodata_text=0x7f0a05a3;
   public static final int    nodata_create=0x7f0a05a4;
   public static final int    nodata_intro=0x7f0a05a5;
   public static final int    my_space_pro=0x7f0a05a6;
   public static final int     my_space_progress=0x7f0a05a7;
   public static final int   my_space_item_image=0x7f0a05a8;
   public static final int  my_space_item_text=0x7f0a05a9;
   public static final int     my_space_item_text2=0x7f0a05aa;
   public static final int    my_space_movie_back=0x7f0a05ac;
   public static final int    my_space_movie_item_movie=0x7f0a05b4;
   public static final int    my_space_movie_item_time=0x7f0a05b3;
   public static final int my_space_movie_item_title=0x7f0a05b2;
   public static final int my_space_movie_listview   =0x7f0a05ae;
   public static final int my_space_movie_nodata   =0x7f0a05af;
   public static final int my_space_movie_pro   =0x7f0a05b0;
   public static final int my_space_movie_progress  =0x7f0a05b1;
   public static final int my_space_movie_title   =0x7f0a05ad;
   public static final int my_space_tab_bottom  =0x7f0a05b5;
   public static final int my_space_tab_back  =0x7f0a05b6;

   public static final int my_ticket_back  =0x7f0a05b7;
   public static final int my_ticket_listview  =0x7f0a05b8;
   public static final int my_ticket_nodata  =0x7f0a05b9;
   public static final int my_ticket_pro  =0x7f0a05ba;
   public static final int my_ticket_progress  =0x7f0a05bb;
   public static final int my_ticket_item_title  =0x7f0a05bc;
   public static final int my_ticket_item_image  =0x7f0a05bd;
   public static final int my_ticket_item_moviename  =0x7f0a05be;
   public static final int my_ticket_item_movietime  =0x7f0a05bf;
   public static final int my_ticket_item_movieaddr  =0x7f0a05c0;
   public static final int  my_ticket_item_moviepass =0x7f0a05c1;

   public static final int  my_yingdan_title =0x7f0a05d9;
   public static final int my_yingdan_back  =0x7f0a05d8;
   public static final int my_yingdan_listview  =0x7f0a05da;
   public static final int my_yingdan_nodata_layout  =0x7f0a05db;
   public static final int my_yingdan_nodata  =0x7f0a05dc;
   public static final int my_yingdan_pro  =0x7f0a05dd;
   public static final int my_yingdan_progress  =0x7f0a05de;
   public static final int my_yingdan_delete_title  =0x7f0a05e1;
   public static final int my_yingdan_delete_layout_bg  =0x7f0a05df;
   public static final int my_yingdan_delete_message  =0x7f0a05e2;
   public static final int my_yingdan_delete_content_layout =0x7f0a05e0;

   public static final int my_yingdan_delete_cancel  =0x7f0a05e3;
   public static final int my_yingdan_delete_submit  =0x7f0a05e4;

   public static final int my_yingdan_header_text  =0x7f0a05e5;

   public static final int   my_yingdan_item_image =0x7f0a05e6;
   public static final int   my_yingdan_item_text  =0x7f0a05e7;
   public static final int  my_yingdan_item_count   =0x7f0a05e8;
   public static final int    my_page_info_hidden =0x7f0a05ee;

   public static final int  my_page_info_hidden_like  =0x7f0a05ef;
   public static final int  my_page_info_hidden_like_view  =0x7f0a05f0;
   public static final int  my_page_info_hidden_comment  =0x7f0a05f1;
   public static final int  my_page_info_hidden_comment_view =0x7f0a05f2;

   public static final int   near_see_back =0x7f0a05f3;
   public static final int  near_see_listview=0x7f0a05f4;
   public static final int   near_see_pro  =0x7f0a05f5;
   public static final int  near_see_progress=0x7f0a05f6;
   public static final int  near_see_item_title=0x7f0a05f8;
 public static final int near_see_item_juli=0x7f0a05f7;

public static final int near_see_item_addr=0x7f0a05f9;

public static final int notificationTitle=0x7f0a05fa;
public static final int notificationPercent=0x7f0a05fb;
public static final int notificationProgress=0x7f0a05fc;

public static final int paihang_title_layout =0x7f0a05fd;
public static final int paihang_back =0x7f0a05fe;
public static final int paihang_title =0x7f0a05ff;
public static final int paihang_t1 =0x7f0a0600;
public static final int paihang_t2=0x7f0a0601;
public static final int paihang_t3=0x7f0a0602;
public static final int  paihang_viewPager=0x7f0a0603;
public static final int  paihang_pro=0x7f0a0604;
public static final int  paihang_progress=0x7f0a0605;
public static final int  paihang_nodata=0x7f0a0606;
public static final int paihang_followed=0x7f0a0607;

public static final int  my_likes_item_r1=0x7f0a0574;
public static final int  my_likes_item_image1=0x7f0a0575;
public static final int my_likes_item_delete1=0x7f0a0576;
public static final int  my_likes_item_r2=0x7f0a0577;
public static final int  my_likes_item_image2=0x7f0a0578;

public static final int  my_likes_item_delete2=0x7f0a0579;

public static final int  my_likes_item_layout=0x7f0a0573;
public static final int my_likes_footer_view=0x7f0a0571;
public static final int my_likes_footer_text=0x7f0a0570;
public static final int my_likes_imageview=0x7f0a0572;
public static final int my_likes_first_column= 0x7f0a057c;
public static final int my_likes_second_column=0x7f0a057d;
public static final int my_likes_third_column=0x7f0a057e;
public static final int  my_likes_scroll_view=0x7f0a057b;

public static final int my_follow_yingdan_footer_view_view=0x7f0a0545;

public static final int pull_to_load_progress=0x7f0a0610;
public static final int pull_to_refresh_header=0x7f0a060f;
public static final int pull_to_load_image=0x7f0a0611;

public static final int pull_to_load_text=0x7f0a0612;
public static final int pull_to_refresh_progress=0x7f0a0613;

public static final int pull_to_refresh_image=0x7f0a0614;
public static final int pull_to_refresh_text=0x7f0a0615;
public static final int pull_to_refresh_updated_at=0x7f0a0616;

public static final int my_comments2_item_layout=0x7f0a053d;
public static final int my_comments2_item_view=0x7f0a053f;
public static final int my_comments2_item_image=0x7f0a053e;
public static final int my_comments2_item_text=0x7f0a0540;
public static final int my_comments2_item_score_layout=0x7f0a0541;

public static final int my_comments2_item_star=0x7f0a0542;
public static final int my_comments2_item_score=0x7f0a0543;
public static final int my_comments2_item_delete=0x7f0a0544;

public static final int recover_back=0x7f0a0608;
public static final int  recover_title=0x7f0a0609;
public static final int recover_clear=0x7f0a060a;
public static final int recover_listview=0x7f0a060b;
public static final int recover_nodata=0x7f0a060c;
public static final int  recover_pro=0x7f0a060d;
public static final int  recover_progress=0x7f0a060e;

public static final int right=0x7f0a002b;
public static final int  register_back=0x7f0a0617;
public static final int register_useremail=0x7f0a0619;
public static final int register_username=0x7f0a061a;
public static final int register_userpass=0x7f0a061b;
public static final int register_userpass2=0x7f0a061c;
public static final int regisger_set=0x7f0a0618;
public static final int  register_dologin=0x7f0a061e;

public static final int register_one_back=0x7f0a061f;
public static final int register_one_phone=0x7f0a0620;

public static final int  register_two_back=0x7f0a062d;
public static final int  register_two_phone=0x7f0a062e;
public static final int  register_two_code=0x7f0a062f;
public static final int register_two_getcode=0x7f0a0630;

public static final int register_three_back=0x7f0a0627;
public static final int  register_three_image=0x7f0a0628;
public static final int register_three_image_text=0x7f0a0629;
public static final int register_three_name=0x7f0a062a;
public static final int register_three_pass=0x7f0a062b;
public static final int register_three_submit=0x7f0a062c;

public static final int register_step_one_back=0x7f0a0621;
public static final int register_step_one_phone=0x7f0a0622;
public static final int register_step_one_getcode=0x7f0a0623;
public static final int register_step_one_code=0x7f0a0624;
public static final int register_step_one_submit=0x7f0a0625;
public static final int register_step_one_login=0x7f0a0626;

public static final int sai_image=0x7f0a0719;
public static final int sai_title=0x7f0a071a;
public static final int sai_name=0x7f0a071b;
public static final int sai_price_layout=0x7f0a071c;
public static final int sai_price=0x7f0a071d;
public static final int sai_time=0x7f0a071e;
public static final int sai_addr=0x7f0a071f;
public static final int sai_distance=0x7f0a0720;
public static final int sai_buy=0x7f0a0721;
public static final int sai_over=0x7f0a0722;
public static final int sai_sall=0x7f0a0723;

public static final int salon_list_header_layout1=0x7f0a069d;
public static final int salon_list_header_image1=0x7f0a069e;
public static final int salon_list_header_text1=0x7f0a06a0;
public static final int salon_list_header_layout2=0x7f0a06a1;
public static final int salon_list_header_image2=0x7f0a06a2;
    }
}
