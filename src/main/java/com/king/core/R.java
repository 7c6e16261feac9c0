package com.king.core;

public final class R {
    public static final class attr {
        public static final int circleCrop = 0x7f010002;
        public static final int imageAspectRatio = 0x7f010001;
        public static final int imageAspectRatioAdjust = 0x7f010000;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 0x7f070009;
        public static final int common_signin_btn_dark_text_default = 0x7f070000;
        public static final int common_signin_btn_dark_text_disabled = 0x7f070002;
        public static final int common_signin_btn_dark_text_focused = 0x7f070003;
        public static final int common_signin_btn_dark_text_pressed = 0x7f070001;
        public static final int common_signin_btn_default_background = 0x7f070008;
        public static final int common_signin_btn_light_text_default = 0x7f070004;
        public static final int common_signin_btn_light_text_disabled = 0x7f070006;
        public static final int common_signin_btn_light_text_focused = 0x7f070007;
        public static final int common_signin_btn_light_text_pressed = 0x7f070005;
        public static final int common_signin_btn_text_dark = 0x7f070044;
        public static final int common_signin_btn_text_light = 0x7f070045;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020014;
        public static final int common_ic_googleplayservices = 0x7f020015;
        public static final int common_signin_btn_icon_dark = 0x7f020016;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f020017;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020018;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020019;
        public static final int common_signin_btn_icon_disabled_light = 0x7f02001a;
        public static final int common_signin_btn_icon_focus_dark = 0x7f02001b;
        public static final int common_signin_btn_icon_focus_light = 0x7f02001c;
        public static final int common_signin_btn_icon_light = 0x7f02001d;
        public static final int common_signin_btn_icon_normal_dark = 0x7f02001e;
        public static final int common_signin_btn_icon_normal_light = 0x7f02001f;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f020020;
        public static final int common_signin_btn_icon_pressed_light = 0x7f020021;
        public static final int common_signin_btn_text_dark = 0x7f020022;
        public static final int common_signin_btn_text_disabled_dark = 0x7f020023;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020024;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f020025;
        public static final int common_signin_btn_text_disabled_light = 0x7f020026;
        public static final int common_signin_btn_text_focus_dark = 0x7f020027;
        public static final int common_signin_btn_text_focus_light = 0x7f020028;
        public static final int common_signin_btn_text_light = 0x7f020029;
        public static final int common_signin_btn_text_normal_dark = 0x7f02002a;
        public static final int common_signin_btn_text_normal_light = 0x7f02002b;
        public static final int common_signin_btn_text_pressed_dark = 0x7f02002c;
        public static final int common_signin_btn_text_pressed_light = 0x7f02002d;
        public static final int ic_plusone_medium_off_client = 0x7f02002e;
        public static final int ic_plusone_small_off_client = 0x7f02002f;
        public static final int ic_plusone_standard_off_client = 0x7f020030;
        public static final int ic_plusone_tall_off_client = 0x7f020031;
    }

    public static final class id {
        public static final int adjust_height = 0x7f060002;
        public static final int adjust_width = 0x7f060001;
        public static final int none = 0x7f060000;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f090000;
    }

    public static final class raw {
        public static final int gtm_analytics = 0x7f050000;
    }

    public static final class string {
        public static final int common_android_wear_notification_needs_update_text = 0x7f080003;
        public static final int common_android_wear_update_text = 0x7f080010;
        public static final int common_android_wear_update_title = 0x7f08000e;
        public static final int common_google_play_services_enable_button = 0x7f08000c;
        public static final int common_google_play_services_enable_text = 0x7f08000b;
        public static final int common_google_play_services_enable_title = 0x7f08000a;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f080005;
        public static final int common_google_play_services_install_button = 0x7f080009;
        public static final int common_google_play_services_install_text_phone = 0x7f080007;
        public static final int common_google_play_services_install_text_tablet = 0x7f080008;
        public static final int common_google_play_services_install_title = 0x7f080006;
        public static final int common_google_play_services_invalid_account_text = 0x7f080014;
        public static final int common_google_play_services_invalid_account_title = 0x7f080013;
        public static final int common_google_play_services_needs_enabling_title = 0x7f080004;
        public static final int common_google_play_services_network_error_text = 0x7f080012;
        public static final int common_google_play_services_network_error_title = 0x7f080011;
        public static final int common_google_play_services_notification_needs_installation_title = 0x7f080001;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f080002;
        public static final int common_google_play_services_notification_ticker = 0x7f080000;
        public static final int common_google_play_services_unknown_issue = 0x7f080015;
        public static final int common_google_play_services_unsupported_text = 0x7f080017;
        public static final int common_google_play_services_unsupported_title = 0x7f080016;
        public static final int common_google_play_services_update_button = 0x7f080018;
        public static final int common_google_play_services_update_text = 0x7f08000f;
        public static final int common_google_play_services_update_title = 0x7f08000d;
        public static final int common_open_on_phone = 0x7f08001b;
        public static final int common_signin_button_text = 0x7f080019;
        public static final int common_signin_button_text_long = 0x7f08001a;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {2130771968, 2130771969, 2130771970};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
