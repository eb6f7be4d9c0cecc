package net.dravator.player;

public final class R {

    public static final class anim {
        public static final int wave_ani = 2130968582;
    }

    public static final class attr {
        public static final int animationDuration = 2130771980;
        public static final int closedHandle = 2130771988;
        public static final int content = 2130771984;
        public static final int handle = 2130771982;
        public static final int handlebtn = 2130771983;
        public static final int linearFlying = 2130771985;
        public static final int openedHandle = 2130771987;
        public static final int position = 2130771981;
        public static final int weight = 2130771986;
    }

    public static final class dimen {
        public static final int advert_height = 2131296289;
        public static final int baoliao_upload_img_height = 2131296286;
        public static final int baoliao_upload_img_width = 2131296285;
        public static final int bbs_user_pic_height = 2131296291;
        public static final int bbs_user_pic_width = 2131296290;
        public static final int bid_content_height = 2131296292;
        public static final int column_img_height = 2131296300;
        public static final int column_img_width = 2131296299;
        public static final int list_item_img_height = 2131296284;
        public static final int list_item_img_width = 2131296283;
        public static final int list_item_title_testsize = 2131296278;
        public static final int map_btn_margin = 2131296293;
        public static final int map_list_user_img_height = 2131296296;
        public static final int map_list_user_img_width = 2131296295;
        public static final int news_content_choice_font_left = 2131296287;
        public static final int paike_video_height;
        public static final int posts_list_user_img_height = 2131296298;
        public static final int posts_list_user_img_width = 2131296297;
        public static final int pricture_intro_height = 2131296282;
        public static final int pricture_item_img_height = 2131296281;
        public static final int subjectListItemHeight = 2131296280;
        public static final int subjectListItemWidth = 2131296279;
        public static final int upload_dialog_margin_top = 2131296294;

        static {
            paike_video_height = 2131296288;
        }
    }

    public static final class drawable {
        public static final int app_checkbox_collect_checked = 2130837504;
        public static final int app_collect_check = 2130837505;
        public static final int app_collent_nocheck = 2130837506;
        public static final int audio_backgroud = 2130837507;
        public static final int audio_button_pause_style;
        public static final int audio_button_play_style;
        public static final int audio_pause = 2130837510;
        public static final int audio_pause_press = 2130837511;
        public static final int audio_play = 2130837512;
        public static final int audio_play_press = 2130837513;
        public static final int audio_thumb = 2130837514;
        public static final int audio_volume = 2130837515;
        public static final int audio_volume_bar_bottom = 2130837516;
        public static final int audio_volume_bar_top = 2130837517;
        public static final int h_s_backgroud_pic;
        public static final int h_s_definition_backgroud;
        public static final int ic_launcher = 2130837561;
        public static final int ic_media_ff = 2130837562;
        public static final int ic_media_rew = 2130837563;
        public static final int lighting_effect = 2130837568;
        public static final int lighting_effect_transparent = 2130837569;
        public static final int loading;
        public static final int media_pause;
        public static final int media_play;
        public static final int mediacontroller_bg = 2130837575;
        public static final int mediacontroller_pause01 = 2130837576;
        public static final int mediacontroller_pause02 = 2130837577;
        public static final int mediacontroller_pause_button = 2130837578;
        public static final int mediacontroller_play01 = 2130837579;
        public static final int mediacontroller_play02 = 2130837580;
        public static final int mediacontroller_play_button = 2130837581;
        public static final int mediacontroller_seekbar = 2130837582;
        public static final int mediacontroller_seekbar01 = 2130837583;
        public static final int mediacontroller_seekbar02 = 2130837584;
        public static final int mediacontroller_seekbar_thumb = 2130837585;
        public static final int next_movie = 2130837602;
        public static final int paikecollection_default = 2130837603;
        public static final int paikecollection_pressed = 2130837604;
        public static final int paikepause_default = 2130837605;
        public static final int paikepause_pressed = 2130837606;
        public static final int paikeplay_default = 2130837607;
        public static final int paikeplay_fullscreen_default = 2130837608;
        public static final int paikeplay_fullscreen_default_landscape;
        public static final int paikeplay_fullscreen_pressed = 2130837610;
        public static final int paikeplay_fullscreen_pressed_landscape;
        public static final int paikeplay_pressed = 2130837612;
        public static final int paikeplaying_bottombg = 2130837613;
        public static final int paikeshare_default = 2130837614;
        public static final int paikeshare_pressed = 2130837615;
        public static final int pic_back = 2130837616;
        public static final int pic_share = 2130837617;
        public static final int picture_browse_bottom_bg = 2130837618;
        public static final int picture_browse_head_bg = 2130837619;
        public static final int play_seekbar_style = 2130837621;
        public static final int progress_thumb = 2130837649;
        public static final int seekbar_bottom = 2130837657;
        public static final int seekbar_top = 2130837663;
        public static final int select_movie_backgroud;
        public static final int select_movie_num_backgroud;
        public static final int switcher_collapsed = 2130837671;
        public static final int transparent;
        public static final int unselect_movie_backgroud = 2130837794;
        public static final int video_btn_control = 2130837799;
        public static final int video_volume = 2130837800;
        public static final int volume_seekbar_style = 2130837803;

        static {
            audio_button_pause_style = 2130837508;
            audio_button_play_style = 2130837509;
            h_s_backgroud_pic = 2130837559;
            h_s_definition_backgroud = 2130837560;
            loading = 2130837571;
            media_pause = 2130837573;
            media_play = 2130837574;
            paikeplay_fullscreen_default_landscape = 2130837609;
            paikeplay_fullscreen_pressed_landscape = 2130837611;
            select_movie_backgroud = 2130837664;
            select_movie_num_backgroud = 2130837665;
            transparent = 2130837675;
        }
    }

    public static final class id {
        public static final int Audio_View = 2131492901;
        public static final int Audio_play;
        public static final int Imageback;
        public static final int Imageshare;
        public static final int Item_Layout;
        public static final int Item_Movie_Name;
        public static final int Item_Movie_Num;
        public static final int Item_Movie_Pic = 2131492935;
        public static final int Item_Movie_Time;
        public static final int Item_Movie_info = 2131492936;
        public static final int Landscape_Stretch;
        public static final int Play_Seekbar;
        public static final int Playingtime;
        public static final int Sliding_Drawer;
        public static final int Volume_Bar;
        public static final int bottom = 2131492876;
        public static final int checkBoxCollect;
        public static final int drawerLayout;
        public static final int framecontainer;
        public static final int h_s_Definition;
        public static final int h_s_Definition_A;
        public static final int h_s_Definition_H;
        public static final int h_s_Definition_S;
        public static final int ibNext_Movie;
        public static final int ibPlayer;
        public static final int ibtncollection;
        public static final int ibtnpaikeplayicon;
        public static final int ibtnpaikeplayscreen;
        public static final int ibtnshare;
        public static final int ivWave1;
        public static final int ivWave2;
        public static final int ivWave3;
        public static final int ivWave4;
        public static final int ivWave5;
        public static final int left = 2131492880;
        public static final int livePlayer;
        public static final int llplayerrightlayout;
        public static final int loadLayout;
        public static final int loadText = 2131493098;
        public static final int mediacontroller_file_name = 2131492974;
        public static final int mediacontroller_play_pause = 2131492970;
        public static final int mediacontroller_seekbar = 2131492973;
        public static final int mediacontroller_time_current = 2131492971;
        public static final int mediacontroller_time_total = 2131492972;
        public static final int panelContent;
        public static final int panelHandle = 2131493096;
        public static final int play_layout = 2131493088;
        public static final int r1MiddleBarlayout = 2131492898;
        public static final int r2MiddleBarlayout = 2131492903;
        public static final int right = 2131492881;
        public static final int rlBottomBarlayout;
        public static final int rlMainLayout;
        public static final int rlTopBarlayout;
        public static final int rllandLayout;
        public static final int rllittPlayView;
        public static final int rlplaybottomlayout;
        public static final int rlvideoloadlayout;
        public static final int sbplayercurrent;
        public static final int time_layout = 2131492952;
        public static final int top = 2131492878;
        public static final int totaltime;
        public static final int tvPlayerTitle;
        public static final int tvTestUrl = 2131492888;
        public static final int tvTestUrl1 = 2131492889;
        public static final int tvTestUrl2 = 2131492890;
        public static final int waveView;

        static {
            Audio_play = 2131493104;
            Imageback = 2131492895;
            Imageshare = 2131492897;
            Item_Layout = 2131492933;
            Item_Movie_Name = 2131492905;
            Item_Movie_Num = 2131492934;
            Item_Movie_Time = 2131492904;
            Landscape_Stretch = 2131493092;
            Play_Seekbar = 2131492951;
            Playingtime = 2131492953;
            Sliding_Drawer = 2131493094;
            Volume_Bar = 2131492902;
            checkBoxCollect = 2131493087;
            drawerLayout = 2131493093;
            framecontainer = 2131492907;
            h_s_Definition = 2131493091;
            h_s_Definition_A = 2131492928;
            h_s_Definition_H = 2131492929;
            h_s_Definition_S = 2131492930;
            ibNext_Movie = 2131493090;
            ibPlayer = 2131493089;
            ibtncollection = 2131493085;
            ibtnpaikeplayicon = 2131493081;
            ibtnpaikeplayscreen = 2131493082;
            ibtnshare = 2131493086;
            ivWave1 = 2131493099;
            ivWave2 = 2131493100;
            ivWave3 = 2131493101;
            ivWave4 = 2131493102;
            ivWave5 = 2131493103;
            livePlayer = 2131492892;
            llplayerrightlayout = 2131493084;
            loadLayout = 2131493097;
            panelContent = 2131493095;
            rlBottomBarlayout = 2131492900;
            rlMainLayout = 2131492891;
            rlTopBarlayout = 2131492894;
            rllandLayout = 2131492893;
            rllittPlayView = 2131493079;
            rlplaybottomlayout = 2131493080;
            rlvideoloadlayout = 2131492906;
            sbplayercurrent = 2131493083;
            totaltime = 2131492954;
            tvPlayerTitle = 2131492896;
            waveView = 2131492899;
        }
    }

    public static final class layout {
        public static final int activity_main = 2130903042;
        public static final int audio_module_activity;
        public static final int audio_player_layout;
        public static final int h_s_popupwindow;
        public static final int item_movie_name;
        public static final int item_movie_num;
        public static final int item_movie_pic = 2130903056;
        public static final int mediacontroller = 2130903062;
        public static final int video_module_activity;
        public static final int video_player_layout;
        public static final int wave_view;

        static {
            audio_module_activity = 2130903043;
            audio_player_layout = 2130903044;
            h_s_popupwindow = 2130903052;
            item_movie_name = 2130903054;
            item_movie_num = 2130903055;
            video_module_activity = 2130903102;
            video_player_layout = 2130903103;
            wave_view = 2130903104;
        }
    }

    public static final class raw {
        public static final int libarm = 2131099648;
    }

    public static final class string {
        public static final int app_name = 2131165329;
        public static final int hello_world = 2131165330;
        public static final int mediacontroller_play_pause = 2131165328;
        public static final int menu_settings = 2131165331;
        public static final int vitamio_init_decoders = 2131165323;
        public static final int vitamio_name = 2131165322;
        public static final int vitamio_videoview_error_button = 2131165327;
        public static final int vitamio_videoview_error_text_invalid_progressive_playback = 2131165325;
        public static final int vitamio_videoview_error_text_unknown = 2131165326;
        public static final int vitamio_videoview_error_title = 2131165324;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361828;
        public static final int AppTheme = 2131361829;
        public static final int MediaController_SeekBar = 2131361826;
        public static final int MediaController_Text = 2131361827;
    }

    public static final class xml {
        public static final int paike_collection_click = 2131034112;
        public static final int paikepause_click;
        public static final int paikeplay_click;
        public static final int paikeplay_fullscreen_click = 2131034115;
        public static final int paikeshare_click = 2131034116;
        public static final int play_seekbar_style = 2131034117;
        public static final int seekbar_style = 2131034126;
        public static final int strings = 2131034127;
        public static final int styles = 2131034128;
        public static final int video_player_layout = 2131034129;

        static {
            paikepause_click = 2131034113;
            paikeplay_click = 2131034114;
        }
    }

    public static final class styleable {
        public static final int Panel_animationDuration = 0;
        public static final int Panel_closedHandle = 8;
        public static final int Panel_content = 4;
        public static final int Panel_handle = 2;
        public static final int Panel_handlebtn = 3;
        public static final int Panel_linearFlying = 5;
        public static final int Panel_openedHandle = 7;
        public static final int Panel_position = 1;
        public static final int Panel_weight = 6;
        public static final int[] Panel = {R.attr.animationDuration, R.attr.position, R.attr.handle, R.attr.handlebtn, R.attr.content, R.attr.linearFlying, R.attr.weight, R.attr.openedHandle, R.attr.closedHandle};
    }
}
