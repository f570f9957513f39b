package com.baidu.bbs;

public final class R {
    public static final class array {
        public static final int xwalk_resources_list = 0x7f0c0000;
    }

    public static final class attr {
        public static final int select_dialog_multichoice = 0x7f010003;
        public static final int select_dialog_singlechoice = 0x7f010004;
    }

    public static final class color {
        public static final int color_picker_background_color = 0x7f0d0041;
        public static final int color_picker_border_color = 0x7f0d0042;
        public static final int dropdown_dark_divider_color = 0x7f0d0051;
        public static final int dropdown_divider_color = 0x7f0d0052;
        public static final int keyboard_accessory_suggestion_background_color = 0x7f0d0062;
    }

    public static final class dimen {
        public static final int color_button_height = 0x7f09005b;
        public static final int color_picker_gradient_margin = 0x7f09005c;
        public static final int config_min_scaling_span = 0x7f090062;
        public static final int config_min_scaling_touch_major = 0x7f090063;
        public static final int dropdown_item_divider_height = 0x7f09008d;
        public static final int dropdown_item_height = 0x7f09008e;
        public static final int link_preview_overlay_radius = 0x7f0900a1;
    }

    public static final class drawable {
        public static final int bubble = 0x7f02004e;
        public static final int bubble_arrow_up = 0x7f02004f;
        public static final int color_button_background = 0x7f020053;
        public static final int color_picker_advanced_select_handle = 0x7f020054;
        public static final int color_picker_border = 0x7f020055;
        public static final int dropdown_popup_background = 0x7f02005d;
        public static final int dropdown_popup_background_down = 0x7f02005e;
        public static final int dropdown_popup_background_up = 0x7f02005f;
        public static final int ic_menu_share_holo_light = 0x7f020067;
        public static final int ic_search = 0x7f020068;
        public static final int ic_warning = 0x7f02006a;
        public static final int ondemand_overlay = 0x7f02006f;
        public static final int verify_checkmark = 0x7f020108;
    }

    public static final class id {
        public static final int ampm = 0x7f0e01d7;
        public static final int arrow_image = 0x7f0e0211;
        public static final int color_button_swatch = 0x7f0e025e;
        public static final int color_picker_advanced = 0x7f0e00d0;
        public static final int color_picker_simple = 0x7f0e00d1;
        public static final int date_picker = 0x7f0e00ea;
        public static final int date_time_suggestion = 0x7f0e00ec;
        public static final int date_time_suggestion_label = 0x7f0e00ee;
        public static final int date_time_suggestion_value = 0x7f0e00ed;
        public static final int dropdown_icon = 0x7f0e0113;
        public static final int dropdown_label = 0x7f0e0111;
        public static final int dropdown_label_wrapper = 0x7f0e0110;
        public static final int dropdown_popup_window = 0x7f0e0007;
        public static final int dropdown_sublabel = 0x7f0e0112;
        public static final int gradient = 0x7f0e00ce;
        public static final int gradient_border = 0x7f0e00cd;
        public static final int hour = 0x7f0e01d1;
        public static final int icon_view = 0x7f0e020f;
        public static final int main_text = 0x7f0e0212;
        public static final int milli = 0x7f0e01d6;
        public static final int minute = 0x7f0e01d2;
        public static final int more_colors_button = 0x7f0e00d3;
        public static final int more_colors_button_border = 0x7f0e00d2;
        public static final int pickers = 0x7f0e0208;
        public static final int position_in_year = 0x7f0e0209;
        public static final int second = 0x7f0e01d4;
        public static final int second_colon = 0x7f0e01d3;
        public static final int second_dot = 0x7f0e01d5;
        public static final int seek_bar = 0x7f0e00cf;
        public static final int select_action_menu_copy = 0x7f0e0261;
        public static final int select_action_menu_cut = 0x7f0e0260;
        public static final int select_action_menu_paste = 0x7f0e0262;
        public static final int select_action_menu_select_all = 0x7f0e025f;
        public static final int select_action_menu_share = 0x7f0e0263;
        public static final int select_action_menu_web_search = 0x7f0e0264;
        public static final int selected_color_view = 0x7f0e00d5;
        public static final int selected_color_view_border = 0x7f0e00d4;
        public static final int sub_text = 0x7f0e0213;
        public static final int text = 0x7f0e00cc;
        public static final int text_wrapper = 0x7f0e0210;
        public static final int time_picker = 0x7f0e00eb;
        public static final int title = 0x7f0e0050;
        public static final int top_view = 0x7f0e020e;
        public static final int year = 0x7f0e020a;
    }

    public static final class layout {
        public static final int autofill_suggestion_item = 0x7f04002f;
        public static final int color_picker_advanced_component = 0x7f040037;
        public static final int color_picker_dialog_content = 0x7f040038;
        public static final int color_picker_dialog_title = 0x7f040039;
        public static final int date_time_picker_dialog = 0x7f040044;
        public static final int date_time_suggestion = 0x7f040045;
        public static final int dropdown_item = 0x7f04005f;
        public static final int multi_field_time_picker_dialog = 0x7f0400a5;
        public static final int two_field_date_picker = 0x7f0400c2;
        public static final int validation_message_bubble = 0x7f0400c5;
    }

    public static final class menu {
        public static final int select_action_menu = 0x7f0f0000;
    }

    public static final class raw {
        public static final int contacts_api = 0x7f060000;
        public static final int device_capabilities_api = 0x7f060001;
        public static final int icudtl = 0x7f060002;
        public static final int launch_screen_api = 0x7f060003;
        public static final int messaging_api = 0x7f060004;
        public static final int presentation_api = 0x7f060008;
        public static final int xwalk = 0x7f060009;
    }

    public static final class string {
        public static final int accessibility_date_picker_month = 0x7f070014;
        public static final int accessibility_date_picker_week = 0x7f070015;
        public static final int accessibility_date_picker_year = 0x7f070016;
        public static final int accessibility_datetime_picker_date = 0x7f070017;
        public static final int accessibility_datetime_picker_time = 0x7f070018;
        public static final int accessibility_time_picker_ampm = 0x7f070019;
        public static final int accessibility_time_picker_hour = 0x7f07001a;
        public static final int accessibility_time_picker_milli = 0x7f07001b;
        public static final int accessibility_time_picker_minute = 0x7f07001c;
        public static final int accessibility_time_picker_second = 0x7f07001d;
        public static final int actionbar_share = 0x7f07001e;
        public static final int actionbar_web_search = 0x7f07001f;
        public static final int app_name = 0x7f07006e;
        public static final int autofill_popup_content_description = 0x7f070020;
        public static final int color_picker_button_black = 0x7f070021;
        public static final int color_picker_button_blue = 0x7f070022;
        public static final int color_picker_button_cancel = 0x7f070023;
        public static final int color_picker_button_cyan = 0x7f070024;
        public static final int color_picker_button_green = 0x7f070025;
        public static final int color_picker_button_magenta = 0x7f070026;
        public static final int color_picker_button_more = 0x7f070027;
        public static final int color_picker_button_red = 0x7f070028;
        public static final int color_picker_button_set = 0x7f070029;
        public static final int color_picker_button_white = 0x7f07002a;
        public static final int color_picker_button_yellow = 0x7f07002b;
        public static final int color_picker_dialog_title = 0x7f07002c;
        public static final int color_picker_hue = 0x7f07002d;
        public static final int color_picker_saturation = 0x7f07002e;
        public static final int color_picker_value = 0x7f07002f;
        public static final int copy_to_clipboard_failure_message = 0x7f070030;
        public static final int crosswalk_install_title = 0x7f070085;
        public static final int date_picker_dialog_clear = 0x7f070031;
        public static final int date_picker_dialog_other_button_label = 0x7f070032;
        public static final int date_picker_dialog_set = 0x7f070033;
        public static final int date_picker_dialog_title = 0x7f070034;
        public static final int date_time_picker_dialog_title = 0x7f070035;
        public static final int decompression_progress_message = 0x7f070087;
        public static final int download_already_exists_toast = 0x7f07009a;
        public static final int download_failed_device_not_found = 0x7f07009e;
        public static final int download_failed_insufficient_space = 0x7f07009f;
        public static final int download_failed_message = 0x7f0700a0;
        public static final int download_failed_time_out = 0x7f0700a1;
        public static final int download_failed_toast = 0x7f0700a2;
        public static final int download_finished_toast = 0x7f0700a3;
        public static final int download_no_permission_toast = 0x7f0700a4;
        public static final int download_progress_message = 0x7f0700a5;
        public static final int download_start_toast = 0x7f0700a6;
        public static final int http_auth_log_in = 0x7f0700c3;
        public static final int http_auth_password = 0x7f0700c4;
        public static final int http_auth_title = 0x7f0700c5;
        public static final int http_auth_user_name = 0x7f0700c6;
        public static final int js_alert_title = 0x7f0700ca;
        public static final int js_confirm_title = 0x7f0700cb;
        public static final int js_prompt_title = 0x7f0700cc;
        public static final int low_memory_error = 0x7f070036;
        public static final int market_open_failed_message = 0x7f0700d9;
        public static final int media_player_error_button = 0x7f070037;
        public static final int media_player_error_text_invalid_progressive_playback = 0x7f070038;
        public static final int media_player_error_text_unknown = 0x7f070039;
        public static final int media_player_error_title = 0x7f07003a;
        public static final int media_player_loading_video = 0x7f07003b;
        public static final int month_picker_dialog_title = 0x7f07003c;
        public static final int opening_file_error = 0x7f07003d;
        public static final int password_generation_popup_content_description = 0x7f07003e;
        public static final int profiler_error_toast = 0x7f07003f;
        public static final int profiler_no_storage_toast = 0x7f070040;
        public static final int profiler_started_toast = 0x7f070041;
        public static final int profiler_stopped_toast = 0x7f070042;
        public static final int ssl_alert_title = 0x7f07026c;
        public static final int startup_architecture_mismatch_message = 0x7f07026d;
        public static final int startup_architecture_mismatch_title = 0x7f07026e;
        public static final int startup_incomplete_library_message = 0x7f07026f;
        public static final int startup_incomplete_library_title = 0x7f070270;
        public static final int startup_newer_version_message = 0x7f070271;
        public static final int startup_newer_version_title = 0x7f070272;
        public static final int startup_not_found_message = 0x7f070273;
        public static final int startup_not_found_title = 0x7f070274;
        public static final int startup_older_version_message = 0x7f070275;
        public static final int startup_older_version_title = 0x7f070276;
        public static final int startup_signature_check_error_message = 0x7f070277;
        public static final int startup_signature_check_error_title = 0x7f070278;
        public static final int time_picker_dialog_am = 0x7f070043;
        public static final int time_picker_dialog_hour_minute_separator = 0x7f070044;
        public static final int time_picker_dialog_minute_second_separator = 0x7f070045;
        public static final int time_picker_dialog_pm = 0x7f070046;
        public static final int time_picker_dialog_second_subsecond_separator = 0x7f070047;
        public static final int time_picker_dialog_title = 0x7f070048;
        public static final int week_picker_dialog_title = 0x7f070049;
        public static final int xwalk_cancel = 0x7f0702b5;
        public static final int xwalk_close = 0x7f0702b6;
        public static final int xwalk_continue = 0x7f0702b7;
        public static final int xwalk_get_crosswalk = 0x7f0702b8;
        public static final int xwalk_retry = 0x7f0702b9;
    }

    public static final class style {
        public static final int DropdownPopupWindow = 0x7f0a0029;
        public static final int SelectActionMenuShare = 0x7f0a0038;
        public static final int SelectActionMenuWebSearch = 0x7f0a0039;
        public static final int SelectPopupDialog = 0x7f0a003a;
    }
}
