package com.ixlerio.im.libs;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] FixedProportionImageView = new int[0];
        public static final int[] HorizontalScattered = new int[0];
        public static final int[] MGWebImageView = new int[0];
        public static final int[] MGWebImageViewWithCover = new int[0];
        public static final int[] PullToRefresh = new int[]{R.attr.ptrAdapterViewBackground, R.attr.ptrAnimationStyle, R.attr.ptrDrawable, R.attr.ptrDrawableBottom, R.attr.ptrDrawableEnd, R.attr.ptrDrawableStart, R.attr.ptrDrawableTop, R.attr.ptrHeaderBackground, R.attr.ptrHeaderSubTextColor, R.attr.ptrHeaderTextAppearance, R.attr.ptrHeaderTextColor, R.attr.ptrListViewExtrasEnabled, R.attr.ptrMode, R.attr.ptrOverScroll, R.attr.ptrRefreshableViewBackground, R.attr.ptrRotateDrawableWhilePulling, R.attr.ptrScrollingWhileRefreshingEnabled, R.attr.ptrShowIndicator, R.attr.ptrSubHeaderTextAppearance};
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
        public static final int PullToRefresh_ptrHeaderTextColor = 10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
        public static final int PullToRefresh_ptrMode = 12;
        public static final int PullToRefresh_ptrOverScroll = 13;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
        public static final int PullToRefresh_ptrShowIndicator = 17;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;

        private styleable() {
        }
    }

    public static final class string {
        public static final int pull_to_refresh_from_bottom_pull_label = 2131887409;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131887410;
        public static final int pull_to_refresh_from_bottom_release_label = 2131887411;
        public static final int pull_to_refresh_last_refresh = 2131887412;
        public static final int pull_to_refresh_pull_label = 2131887413;
        public static final int pull_to_refresh_refreshing_label = 2131887414;
        public static final int pull_to_refresh_release_label = 2131887415;
        public static final int wait_moment = 2131887819;
        public static final int call_phone = 2131886261;
        public static final int pull_to_refresh = 2131887408;

        public static final int delete_session = 2131886382;
        public static final int no_session = 2131887113;

        public static final int top_message = 2131887704;
        public static final int cancel_top_message = 2131886267;
        public static final int login_msg_server_failed = 2131886875;
        public static final int req_msg_failed = 2131887485;
        public static final int req_msg_server_addrs_failed = 2131887486;


        public static final int no_search_result = 2131887112;
        public static final int no_more = 2131887102;

        public static final int pc_status_notify = 2131887199;

        public static final int no_network = 2131887106;
        public static final int no_network_notification = 2131887107;
        public static final int no_network_toast = 2131887108;
        public static final int connect_msg_server_failed = 2131886320;
        public static final int connect_login_server_failed = 2131886319;

        public static final int no_disturb = 2131887095;

        public static final int new_msg_notify_got_vibration = 2131887083;
        public static final int notification_sound = 2131887135;


        public static final int login_error_fetch_login_server_addrs_failed = 2131886870;
        public static final int login_error_general_failed = 2131886871;
        public static final int login_error_unexpected = 2131886872;

        public static final int fixed_group_name = 2131886575;

        public static final int create_temp_group_failed = 2131886357;
        public static final int change_temp_group_failed = 2131886280;
        public static final int create_temp_group_dialog_title = 2131886356;

        public static final int select_group_member_empty = 2131887580;

        public static final int tt_cancel = 2131887715;
        public static final int tt_ok = 2131887716;

        public static final int setting_page_name = 2131887602;
        public static final int setting_notificaton_name = 2131887601;
        public static final int image_downloading_setting_name = 2131886745;
        public static final int save_traffic = 2131887533;
        public static final int sex_male_name = 2131887610;
        public static final int sex_female_name = 2131887609;
        public static final int setting_version = 2131887608;


        public static final int msg_cnt_unit = 2131886973;
        public static final int downloading = 2131886434;

        public static final int error_code_name = 2131886475;

        public static final int forbid_message = 2131886601;
        public static final int cancel_forbid_message = 2131886266;

        public static final int disconnect_kickout = 2131886408;
        public static final int kick_pc_failed = 2131886818;

        public static final int pull_up_to_get_more = 2131887416;
        public static final int refreshing = 2131887432;
        public static final int start_session = 2131887649;
        public static final int contact = 2131886325;

        public static final int department = 2131886387;
        public static final int check_profile = 2131886293;


        public static final int error_group_info = 2131886479;

        public static final int forbid_group_message = 2131886600;
        public static final int cancel_forbid_group_message = 2131886265;
        public static final int fixed_group_or_temp_group = 2131886576;
        public static final int release_to_get_more = 2131887451;
        public static final int release_to_refresh = 2131887452;

        public static final int last_update = 2131886828;
        public static final int exit_teamtalk = 2131886500;
        public static final int exit_teamtalk_tip = 2131886501;

        public static final int confirm_send_email = 2131886318;
        public static final int confirm_dial = 2131886317;
        public static final int empty_prompt = 2131886459;
        public static final int empty_phone_no = 2131886458;


        private string() {
        }
    }

    public static final class layout {
        public static final int pull_refresh_scroll_view = 2131493341;
        public static final int pull_to_refresh_header_horizontal = 2131493342;
        public static final int pull_to_refresh_header_vertical = 2131493343;

        public static final int picutre_borad = 2131493291;

        private layout() {
        }
    }

    public static final class id {
        public static final int fl_inner = 2131296824;
        public static final int webview = 2131298158;

        public static final int pull_to_refresh_image = 2131297553;
        public static final int pull_to_refresh_progress = 2131297554;
        public static final int pull_to_refresh_sub_text = 2131297555;
        public static final int pull_to_refresh_text = 2131297556;
        public static final int scrollview = 2131297643;
        public static final int gridview = 2131296858;
        public static final int head_ly = 2131296871;
        public static final int text_layout = 2131297825;
        public static final int foot_ly = 2131296830;

        public static final int image1 = 2131296923;
        public static final int image2 = 2131296924;
        public static final int image3 = 2131296925;
        public static final int image4 = 2131296926;
        public static final int scroll_layout = 2131297640;
        private id() {
        }
    }

    public static final class drawable {
        public static final int default_ptr_rotate = 2131230922;
        public static final int default_ptr_flip = 2131230921;
        public static final int indicator_arrow = 2131231246;
        public static final int indicator_bg_bottom = 2131231247;
        public static final int indicator_bg_top = 2131231248;
        public static final int pull_to_refresh_indicator = 2131231415;
        public static final int pull_to_refresh_indicator_bg = 2131231416;

        public static final int shadow_bottom = 2131231431;
        public static final int shadow_left = 2131231434;
        public static final int shadow_right = 2131231436;
        public static final int captcha_lib_image_layout_shape = 2131230904;


        private drawable() {
        }
    }

    public static final class dimen {
        public static final int header_footer_left_right_padding = 2131165439;
        public static final int header_footer_top_bottom_padding = 2131165440;
        public static final int indicator_corner_radius = 2131165456;
        public static final int indicator_internal_padding = 2131165457;
        public static final int indicator_right_padding = 2131165458;

        public static final int need_refresh_delta = 2131166158;
        public static final int head_view_height = 2131165438;

        private dimen() {
        }
    }

    public static final class attr {
        public static final int ptrAdapterViewBackground = 2130969645;
        public static final int ptrAnimationStyle = 2130969646;
        public static final int ptrDrawable = 2130969647;
        public static final int ptrDrawableBottom = 2130969648;
        public static final int ptrDrawableEnd = 2130969649;
        public static final int ptrDrawableStart = 2130969650;
        public static final int ptrDrawableTop = 2130969651;
        public static final int ptrHeaderBackground = 2130969652;
        public static final int ptrHeaderSubTextColor = 2130969653;
        public static final int ptrHeaderTextAppearance = 2130969654;
        public static final int ptrHeaderTextColor = 2130969655;
        public static final int ptrListViewExtrasEnabled = 2130969656;
        public static final int ptrMode = 2130969657;
        public static final int ptrOverScroll = 2130969658;
        public static final int ptrRefreshableViewBackground = 2130969659;
        public static final int ptrRotateDrawableWhilePulling = 2130969660;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130969661;
        public static final int ptrShowIndicator = 2130969662;
        public static final int ptrSubHeaderTextAppearance = 2130969663;

        private attr() {
        }
    }

    public static final class anim {
        public static final int slide_in_from_bottom = 2130772039;
        public static final int slide_in_from_top = 2130772040;
        public static final int slide_out_to_bottom = 2130772041;
        public static final int slide_out_to_top = 2130772042;

        private anim() {
        }
    }

}
