package com.fennelin.game.sghhr;

public final class R {
    public static final class anim {
        public static final int anim_egame_fadeout = 2130968576;
        public static final int anim_egame_scale = 2130968577;
        public static final int anim_loading = 2130968578;
        public static final int anim_studio = 2130968579;
        public static final int title_logo_animation = 2130968580;
        public static final int zoom_in = 2130968581;
        public static final int zoom_out = 2130968582;
    }

    public static final class color {
        public static final int text_color = 2131165185;
        public static final int transparent_background = 2131165184;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;
    }

    public static final class drawable {
        public static final int account_manage_btn_selector = 2130837504;
        public static final int account_manage_nor = 2130837505;
        public static final int account_manage_press = 2130837506;
        public static final int active_bg = 2130837507;
        public static final int active_button_normal = 2130837508;
        public static final int active_button_pressed = 2130837509;
        public static final int active_button_txt = 2130837510;
        public static final int active_input_bg = 2130837511;
        public static final int alert_dlg_bg = 2130837512;
        public static final int alert_title_img = 2130837513;
        public static final int arrow1 = 2130837514;
        public static final int arrow10 = 2130837515;
        public static final int arrow11 = 2130837516;
        public static final int arrow12 = 2130837517;
        public static final int arrow2 = 2130837518;
        public static final int arrow3 = 2130837519;
        public static final int arrow4 = 2130837520;
        public static final int arrow5 = 2130837521;
        public static final int arrow6 = 2130837522;
        public static final int arrow7 = 2130837523;
        public static final int arrow8 = 2130837524;
        public static final int arrow9 = 2130837525;
        public static final int arrow_fly_animation = 2130837526;
        public static final int background0 = 2130837527;
        public static final int background1 = 2130837528;
        public static final int background2 = 2130837529;
        public static final int background3 = 2130837530;
        public static final int background4 = 2130837531;
        public static final int bbs_button_goin = 2130837532;
        public static final int bbs_dialog_l = 2130837533;
        public static final int bbs_dialog_r = 2130837534;
        public static final int bbs_down = 2130837535;
        public static final int bbs_goin_down = 2130837536;
        public static final int bbs_goin_up = 2130837537;
        public static final int bbs_show_down = 2130837538;
        public static final int bbs_show_up = 2130837539;
        public static final int bbs_up = 2130837540;
        public static final int bbsbutton = 2130837541;
        public static final int begin_game_btn = 2130837542;
        public static final int begin_game_btn_normal = 2130837543;
        public static final int begin_game_btn_pressed = 2130837544;
        public static final int btnground1 = 2130837545;
        public static final int btnground2 = 2130837546;
        public static final int btnselector = 2130837547;
        public static final int button_active = 2130837548;
        public static final int cancel = 2130837549;
        public static final int cancel_btn_img = 2130837550;
        public static final int change_server_selector = 2130837551;
        public static final int choose_server_nor = 2130837552;
        public static final int choose_server_press = 2130837553;
        public static final int confirm = 2130837554;
        public static final int current_play_item_bg = 2130837555;
        public static final int dig_btn_click = 2130837556;
        public static final int dlg_btn_normal = 2130837557;
        public static final int dlg_btn_pressed = 2130837558;
        public static final int enter_game = 2130837559;
        public static final int fb_login_btn = 2130837560;
        public static final int fb_login_normal = 2130837561;
        public static final int fb_login_pressed = 2130837562;
        public static final int fb_loginout_btn = 2130837563;
        public static final int fb_loginout_normal = 2130837564;
        public static final int fb_loginout_pressed = 2130837565;
        public static final int flag1 = 2130837566;
        public static final int flag2 = 2130837567;
        public static final int flag3 = 2130837568;
        public static final int flag4 = 2130837569;
        public static final int flag_animation = 2130837570;
        public static final int full_txt = 2130837571;
        public static final int icon_notifition = 2130837573;
        public static final int ic_launcher = 2130837572;
        public static final int input_bg = 2130837574;
        public static final int latest_txt = 2130837575;
        public static final int layoutbackground1 = 2130837576;
        public static final int layoutbackground2 = 2130837577;
        public static final int left_cloude = 2130837578;
        public static final int load_01 = 2130837579;
        public static final int load_02 = 2130837580;
        public static final int load_03 = 2130837581;
        public static final int load_04 = 2130837582;
        public static final int load_05 = 2130837583;
        public static final int load_06 = 2130837584;
        public static final int load_07 = 2130837585;
        public static final int load_08 = 2130837586;
        public static final int loading_mask = 2130837587;
        public static final int loading_progress_01 = 2130837589;
        public static final int loading_progress_02 = 2130837590;
        public static final int loading_progress_03 = 2130837591;
        public static final int loading_progress_04 = 2130837592;
        public static final int loading_progress_05 = 2130837593;
        public static final int loading_progress_06 = 2130837594;
        public static final int loading_progress_bg_head = 2130837596;
        public static final int loading_progress_bg_loding_frame = 2130837597;
        public static final int login_bg = 2130837599;
        public static final int logo = 2130837600;
        public static final int logo_egames = 2130837601;
        public static final int logo_egames01 = 2130837602;
        public static final int logo_ld = 2130837603;
        public static final int new_tab_00001 = 2130837605;
        public static final int new_tab_00002 = 2130837606;
        public static final int new_tab_00003 = 2130837607;
        public static final int new_tab_00004 = 2130837608;
        public static final int new_tab_00005 = 2130837609;
        public static final int new_tab_00006 = 2130837610;
        public static final int new_tab_00007 = 2130837611;
        public static final int new_tab_00008 = 2130837612;
        public static final int new_tab_00009 = 2130837613;
        public static final int new_tab_00010 = 2130837614;
        public static final int new_tab_00011 = 2130837615;
        public static final int new_tab_00012 = 2130837616;
        public static final int new_tab_00013 = 2130837617;
        public static final int new_tab_00014 = 2130837618;
        public static final int positive_btn_img = 2130837619;
        public static final int rest = 2130837620;
        public static final int right_cloude = 2130837621;
        public static final int secretary = 2130837622;
        public static final int select_server_nor = 2130837623;
        public static final int select_server_press = 2130837624;
        public static final int select_server_tip_all_server = 2130837625;
        public static final int select_server_tip_bg = 2130837626;
        public static final int select_server_tip_divider = 2130837627;
        public static final int select_server_tip_latest = 2130837628;
        public static final int server_item_bg = 2130837629;
        public static final int server_label_bg = 2130837630;
        public static final int sghhr_pic = 2130837631;
        public static final int smooth_txt = 2130837632;
        public static final int splash_bg = 2130837633;
        public static final int tiptext = 2130837634;
        public static final int wifi = 2130837635;
    }

    public static final class id {
        public static final int action_settings = 2131492932;
        public static final int begin_game = 2131492898;
        public static final int btnCancel = 2131492873;
        public static final int btnConfirm = 2131492872;
        public static final int btnRest = 2131492874;
        public static final int btn_rlayout = 2131492879;
        public static final int button_do_active = 2131492868;
        public static final int cacel_btn = 2131492881;
        public static final int cur_gamecenter = 2131492897;
        public static final int edittext_activation_code = 2131492867;
        public static final int egame_layout = 2131492912;
        public static final int egame_logo = 2131492913;
        public static final int fl_loading = 2131492889;
        public static final int flash_screen_image = 2131492907;
        public static final int flash_screen_layout = 2131492906;
        public static final int gamecenter_1 = 2131492921;
        public static final int gamecenter_gridlist = 2131492922;
        public static final int gamecenter_lay = 2131492920;
        public static final int goback = 2131492876;
        public static final int image_background = 2131492902;
        public static final int image_bg_head = 2131492905;
        public static final int image_icon = 2131492914;
        public static final int layoutBackground = 2131492869;
        public static final int imageView1 = 2131492882;
        public static final int imageView2 = 2131492883;
        public static final int loadign_ly = 2131492892;
        public static final int loading_first_tips = 2131492904;
        public static final int loading_tips = 2131492886;
        public static final int progressBar = 2131492878;
        public static final int progressBar1 = 2131492919;
        public static final int pb = 2131492890;
        public static final int positive_btn = 2131492880;
        public static final int select_server_btn = 2131492896;
        public static final int text_name = 2131492915;
        public static final int text_proportion = 2131492917;
        public static final int text_speed = 2131492916;
        public static final int text_totalsize = 2131492918;
        public static final int relativeLayout1 = 2131492895;
        public static final int server_name = 2131492887;
        public static final int show_msg = 2131492885;
        public static final int splash_main = 2131492864;
        public static final int splash_loading = 2131492865;
        public static final int studio_layout = 2131492908;
        public static final int studio_logos = 2131492909;
        public static final int temp_ll = 2131492903;
        public static final int temp_rl = 2131492875;
        public static final int text1 = 2131492870;
        public static final int text2 = 2131492871;
        public static final int textView1 = 2131492866;
        public static final int textview_version = 2131492900;
        public static final int tip_id = 2131492888;
        public static final int title = 2131492884;
        public static final int title_logo = 2131492901;
        public static final int tv = 2131492891;
        public static final int login_animation_area = 2131492893;
        public static final int usercenter_btn = 2131492899;
        public static final int web_view = 2131492877;
        public static final int loading_studio_anim = 2131492910;
        public static final int loading_ld_logo = 2131492911;
        public static final int select_server_layout = 2131492894;
    }

    public static final class layout {
        public static final int activation = 2130903040;
        public static final int activity_main = 2130903041;
        public static final int activity_secretary = 2130903042;
        public static final int activity_weibo_share = 2130903043;
        public static final int dialog = 2130903044;
        public static final int game_login_pro_dlg = 2130903045;
        public static final int gamecenter_item = 2130903046;
        public static final int loading = 2130903047;
        public static final int loading_item = 2130903048;
        public static final int login_mainpage = 2130903049;
        public static final int login_page_part = 2130903050;
        public static final int new_splash = 2130903051;
        public static final int progress_item = 2130903052;
        public static final int select_server_lay = 2130903053;
    }

    public static final class menu {
        public static final int share_weibo = 2131427328;
        public static final int weibo_share = 2131427329;
    }

    public static final class raw {
        public static final int start_music = 2131099648;
    }

    public static final class string {
        public static final int action_settings = 2131296259;
        public static final int app_name = 2131296256;
        public static final int facebook_binding_redirect_uri = 2131296263;
        public static final int goback = 2131296257;
        public static final int hello_world = 2131296260;
        public static final int title_activity_share_weibo = 2131296258;
        public static final int title_activity_user_login = 2131296262;
        public static final int title_activity_weibo_share = 2131296261;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int ContentOverlay = 2131361795;
        public static final int CustomDialog = 2131361797;
        public static final int CustomProgressDialog = 2131361798;
        public static final int MyDialog = 2131361796;
        public static final int Transparent = 2131361799;
        public static final int dialog = 2131361794;
    }

    public static final class xml {
        public static final int global_tracker = 2131034112;
    }
}
