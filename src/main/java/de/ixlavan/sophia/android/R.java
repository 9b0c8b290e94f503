package de.ixlavan.sophia.android;

public final class R {
	public static final class anim {
		public static final int overlay_controls_hide = 0x7f040000;
		public static final int overlay_controls_show = 0x7f040001;
		public static final int slide_in_from_left = 0x7f040002;
		public static final int slide_in_from_right = 0x7f040003;
		public static final int slide_out_to_left = 0x7f040004;
		public static final int slide_out_to_right = 0x7f040005;
	}
	public static final class attr {
		public static final int assetName = 0x7f010004;
		public static final int button_icon = 0x7f010002;
		public static final int button_style = 0x7f010000;
		public static final int panEnabled = 0x7f010005;
		public static final int quickScaleEnabled = 0x7f010007;
		public static final int src = 0x7f010003;
		public static final int text = 0x7f010001;
		public static final int tileBackgroundColor = 0x7f010008;
		public static final int zoomEnabled = 0x7f010006;
	}
	public static final class color {
		public static final int bright_text_color_default = 0x7f070000;
		public static final int bright_text_color_dimmed = 0x7f070001;
		public static final int dark_gray = 0x7f070002;
		public static final int tab_text_colors = 0x7f070003;
	}
	public static final class drawable {
		public static final int battery = 0x7f020000;
		public static final int blank = 0x7f020001;
		public static final int decoration_delete = 0x7f020002;
		public static final int download_abort = 0x7f020003;
		public static final int download_abort_default = 0x7f020004;
		public static final int download_abort_disabled = 0x7f020005;
		public static final int download_abort_pressed = 0x7f020006;
		public static final int download_pause = 0x7f020007;
		public static final int download_pause_default = 0x7f020008;
		public static final int download_pause_disabled = 0x7f020009;
		public static final int download_pause_pressed = 0x7f02000a;
		public static final int download_resume = 0x7f02000b;
		public static final int download_resume_default = 0x7f02000c;
		public static final int download_resume_disabled = 0x7f02000d;
		public static final int download_resume_pressed = 0x7f02000e;
		public static final int download_start = 0x7f02000f;
		public static final int download_start_default = 0x7f020010;
		public static final int download_start_disabled = 0x7f020011;
		public static final int download_start_pressed = 0x7f020012;
		public static final int download_view_background = 0x7f020013;
		public static final int download_view_background_slice = 0x7f020014;
		public static final int followup_dialog_background = 0x7f020015;
		public static final int followup_dialog_background_slice = 0x7f020016;
		public static final int followup_dialog_close = 0x7f020017;
		public static final int followup_dialog_close_default = 0x7f020018;
		public static final int followup_dialog_close_pressed = 0x7f020019;
		public static final int followup_dialog_play = 0x7f02001a;
		public static final int followup_dialog_play_default = 0x7f02001b;
		public static final int followup_dialog_play_pressed = 0x7f02001c;
		public static final int followup_dialog_repeat = 0x7f02001d;
		public static final int followup_dialog_repeat_default = 0x7f02001e;
		public static final int followup_dialog_repeat_pressed = 0x7f02001f;
		public static final int icon = 0x7f020020;
		public static final int icon_bulb_blue = 0x7f020021;
		public static final int icon_bulb_green = 0x7f020022;
		public static final int icon_bulb_grey = 0x7f020023;
		public static final int icon_bulb_yellow = 0x7f020024;
		public static final int icon_checked = 0x7f020025;
		public static final int icon_choose = 0x7f020026;
		public static final int icon_help = 0x7f020027;
		public static final int icon_more = 0x7f020028;
		public static final int icon_navi = 0x7f020029;
		public static final int icon_numbers = 0x7f02002a;
		public static final int icon_reload = 0x7f02002b;
		public static final int icon_settings = 0x7f02002c;
		public static final int keypad_0 = 0x7f02002d;
		public static final int keypad_0_default = 0x7f02002e;
		public static final int keypad_0_pressed = 0x7f02002f;
		public static final int keypad_1 = 0x7f020030;
		public static final int keypad_1_default = 0x7f020031;
		public static final int keypad_1_pressed = 0x7f020032;
		public static final int keypad_2 = 0x7f020033;
		public static final int keypad_2_default = 0x7f020034;
		public static final int keypad_2_pressed = 0x7f020035;
		public static final int keypad_3 = 0x7f020036;
		public static final int keypad_3_default = 0x7f020037;
		public static final int keypad_3_pressed = 0x7f020038;
		public static final int keypad_4 = 0x7f020039;
		public static final int keypad_4_default = 0x7f02003a;
		public static final int keypad_4_pressed = 0x7f02003b;
		public static final int keypad_5 = 0x7f02003c;
		public static final int keypad_5_default = 0x7f02003d;
		public static final int keypad_5_pressed = 0x7f02003e;
		public static final int keypad_6 = 0x7f02003f;
		public static final int keypad_6_default = 0x7f020040;
		public static final int keypad_6_pressed = 0x7f020041;
		public static final int keypad_7 = 0x7f020042;
		public static final int keypad_7_default = 0x7f020043;
		public static final int keypad_7_pressed = 0x7f020044;
		public static final int keypad_8 = 0x7f020045;
		public static final int keypad_8_default = 0x7f020046;
		public static final int keypad_8_pressed = 0x7f020047;
		public static final int keypad_9 = 0x7f020048;
		public static final int keypad_9_default = 0x7f020049;
		public static final int keypad_9_pressed = 0x7f02004a;
		public static final int keypad_clear = 0x7f02004b;
		public static final int keypad_clear_default = 0x7f02004c;
		public static final int keypad_clear_disabled = 0x7f02004d;
		public static final int keypad_clear_pressed = 0x7f02004e;
		public static final int keypad_display_bg = 0x7f02004f;
		public static final int keypad_display_reflection = 0x7f020050;
		public static final int keypad_select = 0x7f020051;
		public static final int keypad_select_default = 0x7f020052;
		public static final int keypad_select_disabled = 0x7f020053;
		public static final int keypad_select_pressed = 0x7f020054;
		public static final int list_item_decoration = 0x7f020055;
		public static final int list_item_decoration_info = 0x7f020056;
		public static final int list_shadow = 0x7f020057;
		public static final int media_controls_bg = 0x7f020058;
		public static final int media_controls_bg_patch = 0x7f020059;
		public static final int media_controls_next_default = 0x7f02005a;
		public static final int media_controls_next_disabled = 0x7f02005b;
		public static final int media_controls_pause_default = 0x7f02005c;
		public static final int media_controls_pause_disabled = 0x7f02005d;
		public static final int media_controls_play_default = 0x7f02005e;
		public static final int media_controls_play_disabled = 0x7f02005f;
		public static final int media_controls_prev_default = 0x7f020060;
		public static final int media_controls_prev_disabled = 0x7f020061;
		public static final int media_controls_volume_background = 0x7f020062;
		public static final int media_icon_volume_max = 0x7f020063;
		public static final int media_icon_volume_min = 0x7f020064;
		public static final int media_seek_thumb = 0x7f020065;
		public static final int media_volume_bg = 0x7f020066;
		public static final int media_volume_thumb = 0x7f020067;
		public static final int navbar_back = 0x7f020068;
		public static final int navbar_back_default = 0x7f020069;
		public static final int navbar_back_disabled = 0x7f02006a;
		public static final int navbar_back_pressed = 0x7f02006b;
		public static final int navbar_background = 0x7f02006c;
		public static final int navbar_background_1px = 0x7f02006d;
		public static final int navbar_button_bg = 0x7f02006e;
		public static final int navbar_button_bg_default = 0x7f02006f;
		public static final int navbar_button_bg_pressed = 0x7f020070;
		public static final int navbar_forward = 0x7f020071;
		public static final int navbar_forward_default = 0x7f020072;
		public static final int navbar_forward_disabled = 0x7f020073;
		public static final int navbar_forward_pressed = 0x7f020074;
		public static final int navbar_keypad = 0x7f020075;
		public static final int navbar_keypad_default = 0x7f020076;
		public static final int navbar_keypad_disabled = 0x7f020077;
		public static final int navbar_keypad_pressed = 0x7f020078;
		public static final int navbar_list = 0x7f020079;
		public static final int navbar_list_default = 0x7f02007a;
		public static final int navbar_list_disabled = 0x7f02007b;
		public static final int navbar_list_pressed = 0x7f02007c;
		public static final int navbar_settings = 0x7f02007d;
		public static final int navbar_settings_default = 0x7f02007e;
		public static final int navbar_settings_disabled = 0x7f02007f;
		public static final int navbar_settings_pressed = 0x7f020080;
		public static final int progress_background = 0x7f020081;
		public static final int progress_bar = 0x7f020082;
		public static final int progress_fill = 0x7f020083;
		public static final int sb_background = 0x7f020084;
		public static final int sb_background_blue = 0x7f020085;
		public static final int sb_bg = 0x7f020086;
		public static final int sb_bg_blue = 0x7f020087;
		public static final int sb_bg_blue_pressed = 0x7f020088;
		public static final int sb_bg_pressed = 0x7f020089;
		public static final int sb_line = 0x7f02008a;
		public static final int sb_line_blue = 0x7f02008b;
		public static final int sb_reflection = 0x7f02008c;
		public static final int simple_popup = 0x7f02008d;
		public static final int sophia_banner = 0x7f02008e;
		public static final int splash = 0x7f02008f;
		public static final int tab_icon_book = 0x7f020090;
		public static final int tab_icon_book_active = 0x7f020091;
		public static final int tab_icon_book_default = 0x7f020092;
		public static final int tab_icon_calendar = 0x7f020093;
		public static final int tab_icon_calendar_active = 0x7f020094;
		public static final int tab_icon_calendar_default = 0x7f020095;
		public static final int tab_icon_food = 0x7f020096;
		public static final int tab_icon_food_active = 0x7f020097;
		public static final int tab_icon_food_default = 0x7f020098;
		public static final int tab_icon_guide = 0x7f020099;
		public static final int tab_icon_guide_active = 0x7f02009a;
		public static final int tab_icon_guide_default = 0x7f02009b;
		public static final int tab_icon_headphones = 0x7f02009c;
		public static final int tab_icon_headphones_active = 0x7f02009d;
		public static final int tab_icon_headphones_default = 0x7f02009e;
		public static final int tab_icon_highlight = 0x7f02009f;
		public static final int tab_icon_highlight_active = 0x7f0200a0;
		public static final int tab_icon_highlight_default = 0x7f0200a1;
		public static final int tab_icon_highlights = 0x7f0200a2;
		public static final int tab_icon_highlights_active = 0x7f0200a3;
		public static final int tab_icon_highlights_default = 0x7f0200a4;
		public static final int tab_icon_home = 0x7f0200a5;
		public static final int tab_icon_home_active = 0x7f0200a6;
		public static final int tab_icon_home_default = 0x7f0200a7;
		public static final int tab_icon_info_classic = 0x7f0200a8;
		public static final int tab_icon_info_classic_active = 0x7f0200a9;
		public static final int tab_icon_info_classic_default = 0x7f0200aa;
		public static final int tab_icon_info_modern = 0x7f0200ab;
		public static final int tab_icon_info_modern_active = 0x7f0200ac;
		public static final int tab_icon_info_modern_default = 0x7f0200ad;
		public static final int tab_icon_keypad = 0x7f0200ae;
		public static final int tab_icon_keypad_active = 0x7f0200af;
		public static final int tab_icon_keypad_default = 0x7f0200b0;
		public static final int tab_icon_list = 0x7f0200b1;
		public static final int tab_icon_list_active = 0x7f0200b2;
		public static final int tab_icon_list_default = 0x7f0200b3;
		public static final int tab_icon_map = 0x7f0200b4;
		public static final int tab_icon_map_active = 0x7f0200b5;
		public static final int tab_icon_map_default = 0x7f0200b6;
		public static final int tab_icon_movie = 0x7f0200b7;
		public static final int tab_icon_movie2 = 0x7f0200b8;
		public static final int tab_icon_movie2_active = 0x7f0200b9;
		public static final int tab_icon_movie2_default = 0x7f0200ba;
		public static final int tab_icon_movie_active = 0x7f0200bb;
		public static final int tab_icon_movie_default = 0x7f0200bc;
		public static final int tab_icon_play = 0x7f0200bd;
		public static final int tab_icon_play_active = 0x7f0200be;
		public static final int tab_icon_play_default = 0x7f0200bf;
		public static final int tab_indicator_background = 0x7f0200c0;
		public static final int tab_indicator_default = 0x7f0200c1;
		public static final int tab_indicator_default_slice = 0x7f0200c2;
	}
	public static final class id {
		public static final int app_end = 0x7f0a0004;
		public static final int app_reset = 0x7f0a0003;
		public static final int app_version = 0x7f0a0008;
		public static final int auto_update_checkbox = 0x7f0a0066;
		public static final int auto_update_label = 0x7f0a0065;
		public static final int blue = 0x7f0a0000;
		public static final int button_label = 0x7f0a005e;
		public static final int button_open = 0x7f0a0027;
		public static final int button_set_default = 0x7f0a0026;
		public static final int cancel_content_button = 0x7f0a0015;
		public static final int cancel_content_label = 0x7f0a0016;
		public static final int content_cancel_group = 0x7f0a0014;
		public static final int content_container = 0x7f0a004b;
		public static final int content_label = 0x7f0a0012;
		public static final int content_list = 0x7f0a0069;
		public static final int content_section_label = 0x7f0a0068;
		public static final int content_state_label = 0x7f0a0013;
		public static final int content_update_group = 0x7f0a0017;
		public static final int continue_button = 0x7f0a004c;
		public static final int dark = 0x7f0a0001;
		public static final int download_box = 0x7f0a0009;
		public static final int download_cancel_button = 0x7f0a000e;
		public static final int download_controls_group = 0x7f0a000c;
		public static final int download_info_view = 0x7f0a0011;
		public static final int download_main_label = 0x7f0a000a;
		public static final int download_pause_button = 0x7f0a000d;
		public static final int download_progess_label = 0x7f0a0010;
		public static final int download_progress = 0x7f0a000f;
		public static final int download_start_button = 0x7f0a000b;
		public static final int export_stats = 0x7f0a0005;
		public static final int follow_up_frame = 0x7f0a0028;
		public static final int followup_close_button = 0x7f0a002e;
		public static final int followup_controls = 0x7f0a002b;
		public static final int followup_dialog = 0x7f0a005c;
		public static final int followup_play_button = 0x7f0a002d;
		public static final int followup_preview_image = 0x7f0a0029;
		public static final int followup_preview_name = 0x7f0a002a;
		public static final int followup_repeat_button = 0x7f0a002c;
		public static final int guiding_list = 0x7f0a004e;
		public static final int help_button = 0x7f0a0064;
		public static final int icon = 0x7F0A005F;
		public static final int imprint_button = 0x7f0a006a;
		public static final int indicator_icon = 0x7F0A006B;
		public static final int indicator_label = 0x7F0A006C;
		public static final int info_doc_name = 0x7f0a001d;
		public static final int info_doc_version = 0x7f0a0020;
		public static final int info_file_name = 0x7f0a001b;
		public static final int info_label_actions = 0x7f0a0025;
		public static final int info_label_doc_name = 0x7f0a001c;
		public static final int info_label_doc_version = 0x7f0a001f;
		public static final int info_label_file_name = 0x7f0a001a;
		public static final int info_label_info = 0x7f0a001e;
		public static final int info_label_lang_count = 0x7f0a0021;
		public static final int info_label_tour_count = 0x7f0a0023;
		public static final int info_lang_count = 0x7f0a0022;
		public static final int info_tour_count = 0x7f0a0024;
		public static final int item_decoration = 0x7F0A0041;
		public static final int item_icon = 0x7F0A0040;
		public static final int item_subtitle = 0x7F0A0043;
		public static final int item_title = 0x7F0A0042;
		public static final int keypad_clear = 0x7f0a003c;
		public static final int keypad_details = 0x7f0a0030;
		public static final int keypad_eight = 0x7f0a003a;
		public static final int keypad_five = 0x7f0a0037;
		public static final int keypad_four = 0x7f0a0036;
		public static final int keypad_indicator = 0x7f0a0031;
		public static final int keypad_nine = 0x7f0a003b;
		public static final int keypad_one = 0x7f0a0033;
		public static final int keypad_reflection = 0x7f0a0032;
		public static final int keypad_select = 0x7f0a003e;
		public static final int keypad_seven = 0x7f0a0039;
		public static final int keypad_six = 0x7f0a0038;
		public static final int keypad_text = 0x7f0a002f;
		public static final int keypad_three = 0x7f0a0035;
		public static final int keypad_two = 0x7f0a0034;
		public static final int keypad_zero = 0x7f0a003d;
		public static final int list_item_container = 0x7F0A003F;
		public static final int manage_contents = 0x7f0a0007;
		public static final int navbar_container = 0x7f0a0044;
		public static final int navbar_details = 0x7f0a004a;
		public static final int navbar_extra_buttons = 0x7f0a0046;
		public static final int navbar_left_button = 0x7f0a0045;
		public static final int navbar_middle_button = 0x7f0a0047;
		public static final int navbar_right_button = 0x7f0a0048;
		public static final int navbar_title = 0x7f0a0049;
		public static final int navigation_bar = 0x7f0a0002;
		public static final int next_button = 0x7f0a0057;
		public static final int overlay_autohide_labels = 0x7F0A0052;
		public static final int overlay_static_labels = 0x7F0A0050;
		public static final int play_button = 0x7f0a0056;
		public static final int player_buttons = 0x7f0a0054;
		public static final int player_controls = 0x7f0a0053;
		public static final int player_controls_container = 0x7f0a0051;
		public static final int player_overlay = 0x7f0a004f;
		public static final int prev_button = 0x7f0a0055;
		public static final int repeat_button = 0x7f0a004d;
		public static final int sb_container = 0x7f0a005d;
		public static final int seek_bar = 0x7f0a005b;
		public static final int seek_controls = 0x7f0a0058;
		public static final int separator = 0x7F0A0060;
		public static final int splash_progress = 0x7F0A0062;
		public static final int splash_screen = 0x7F0A0061;
		public static final int start_button = 0x7f0a0063;
		public static final int start_sync = 0x7f0a0006;
		public static final int time_elapsed = 0x7f0a0059;
		public static final int time_remaining = 0x7f0a005a;
		public static final int update_button = 0x7f0a0067;
		public static final int update_content_button = 0x7f0a0018;
		public static final int update_content_label = 0x7f0a0019;
		public static final int volume_control = 0x7f0a0070;
		public static final int volume_controls = 0x7F0A006D;
		public static final int volume_icon_max = 0x7F0A006F;
		public static final int volume_icon_min = 0x7F0A006E;
	}
	public static final class integer {
		public static final int app_splash_delay = 0x7f080000;
	}
	public static final class layout {
		public static final int admin_view = 0x7f030000;
		public static final int content_download_fragment = 0x7f030001;
		public static final int content_setting = 0x7f030002;
		public static final int document_info = 0x7f030003;
		public static final int followup_dialog = 0x7f030004;
		public static final int keypad = 0x7f030005;
		public static final int list_item_classic = 0x7f030006;
		public static final int list_item_jumbo = 0x7f030007;
		public static final int list_item_large = 0x7f030008;
		public static final int list_item_mini = 0x7f030009;
		public static final int list_item_normal = 0x7f03000a;
		public static final int navigation_bar = 0x7f03000b;
		public static final int navigation_with_content = 0x7f03000c;
		public static final int navigation_with_tabs_and_content = 0x7f03000d;
		public static final int options_view = 0x7f03000e;
		public static final int player_overlay = 0x7f03000f;
		public static final int segmented_button = 0x7f030010;
		public static final int simple_follow_up = 0x7f030011;
		public static final int splash = 0x7f030012;
		public static final int startup_view = 0x7f030013;
		public static final int store_settings_content = 0x7f030014;
		public static final int tab_indicator = 0x7F030015;
		public static final int volume_controls = 0x7f030016;
	}
	public static final class raw {
		public static final int tock = 0x7f050000;
	}
	public static final class string {
		public static final int abort = 0x7f060056;
		public static final int access_keypad_button_settings_title = 0x7f060057;
		public static final int access_keypad_nav_title = 0x7f060000;
		public static final int admin_alert_quit_message = 0x7f060058;
		public static final int admin_alert_quit_title = 0x7f060059;
		public static final int admin_alert_reset_message = 0x7f06005a;
		public static final int admin_alert_reset_title = 0x7f06005b;
		public static final int admin_alert_stat_message = 0x7f06005c;
		public static final int admin_alert_stat_title = 0x7f06005d;
		public static final int admin_button_content_title = 0x7f06005e;
		public static final int admin_button_quit_title = 0x7f06005f;
		public static final int admin_button_reset_title = 0x7f060060;
		public static final int admin_button_stat_title = 0x7f060061;
		public static final int admin_button_sync_title = 0x7f060062;
		public static final int admin_nav_title = 0x7f060063;
		public static final int app_name = 0x7f060064;
		public static final int archive = 0x7f060001;
		public static final int battery = 0x7f060065;
		public static final int cancel_install_and_cleanup = 0x7f060002;
		public static final int charging = 0x7f060066;
		public static final int completed = 0x7f060003;
		public static final int connected = 0x7f060067;
		public static final int connecting = 0x7f060068;
		public static final int content = 0x7f060004;
		public static final int content_doc_invalid = 0x7f060005;
		public static final int content_doc_not_existent_and_cannot_delete = 0x7f060006;
		public static final int content_info = 0x7f060007;
		public static final int content_update = 0x7f060008;
		public static final int continue_ = 0x7f060009;
		public static final int copy_file_progress = 0x7f060069;
		public static final int copying_content_from_app_bundle = 0x7f06006a;
		public static final int copying_doc = 0x7f06000a;
		public static final int copying_x_of_y = 0x7f06000b;
		public static final int could_not_copy_doc = 0x7f06000c;
		public static final int could_not_download_doc = 0x7f06000d;
		public static final int could_not_extract_doc_archive = 0x7f06000e;
		public static final int could_not_move_content = 0x7f06000f;
		public static final int could_not_open_doc_at_url = 0x7f060010;
		public static final int could_not_open_doc_with_invalid_url = 0x7f060011;
		public static final int could_not_remove_content_doc = 0x7f060012;
		public static final int data_file = 0x7f060013;
		public static final int delete = 0x7f06006b;
		public static final int delete_temp_files = 0x7f060014;
		public static final int delete_the_doc = 0x7f060015;
		public static final int deleting_doc = 0x7f060016;
		public static final int deleting_doc_and_start_update = 0x7f060017;
		public static final int deleting_doc_ellipse = 0x7f060018;
		public static final int deleting_installed_content = 0x7f06006c;
		public static final int deleting_x_of_y = 0x7f060019;
		public static final int describe_button_back = 0x7f0600a3;
		public static final int describe_button_back_to_the_app_settings = 0x7f0600a4;
		public static final int describe_button_back_to_the_main_menu = 0x7f0600a5;
		public static final int describe_button_cancel_download = 0x7f0600a6;
		public static final int describe_button_cancel_extraction = 0x7f0600a7;
		public static final int describe_button_delete_document_data = 0x7f0600a8;
		public static final int describe_button_download = 0x7f0600a9;
		public static final int describe_button_pause_download = 0x7f0600aa;
		public static final int describe_button_resume_download = 0x7f0600ab;
		public static final int describe_button_skip = 0x7f0600ac;
		public static final int describe_button_start_extraction = 0x7f0600ad;
		public static final int describe_player_pause = 0x7f0600ae;
		public static final int describe_player_play = 0x7f0600af;
		public static final int describe_settings_and_info = 0x7f0600b0;
		public static final int doc_actions = 0x7f06001a;
		public static final int doc_archive_does_not_exist_extract_failed = 0x7f06001b;
		public static final int doc_archive_invalid_extract_failed = 0x7f06001c;
		public static final int doc_details = 0x7f06001d;
		public static final int doc_doesnt_exist_copy_failed = 0x7f06001e;
		public static final int doc_doesnt_exist_move_failed = 0x7f06001f;
		public static final int doc_installed = 0x7f060020;
		public static final int doc_name = 0x7f060021;
		public static final int doc_operation = 0x7f060022;
		public static final int doc_version = 0x7f060023;
		public static final int docs = 0x7f060024;
		public static final int document_selection_obsolete_dialog_button = 0x7f0600b1;
		public static final int document_selection_obsolete_dialog_message = 0x7f0600b2;
		public static final int done = 0x7f06006d;
		public static final int download = 0x7f06006e;
		public static final int download_content = 0x7f060025;
		public static final int download_content_of_size = 0x7f060026;
		public static final int download_failed = 0x7f06006f;
		public static final int download_now = 0x7f060070;
		public static final int download_running = 0x7f060071;
		public static final int downloading = 0x7f060027;
		public static final int downloading_content = 0x7f060072;
		public static final int downloading_size = 0x7f060028;
		public static final int error = 0x7f060029;
		public static final int error_creating_parent_dir_for_res = 0x7f060073;
		public static final int error_deleting_doc = 0x7f06002a;
		public static final int error_deleting_doc_with_message = 0x7f060074;
		public static final int error_on_delete = 0x7f060075;
		public static final int extracting = 0x7f06002b;
		public static final int extracting_content = 0x7f060076;
		public static final int extracting_doc = 0x7f06002c;
		public static final int extracting_x_of_y_items = 0x7f06002d;
		public static final int file_name = 0x7f06002e;
		public static final int files_on_disk = 0x7f06002f;
		public static final int global_cancel = 0x7f060077;
		public static final int global_error = 0x7f060078;
		public static final int global_ok = 0x7f060079;
		public static final int guide_nav_title = 0x7f06007a;
		public static final int guide_tab_title = 0x7f06007b;
		public static final int help = 0x7f06007c;
		public static final int help_nav_title = 0x7f06007d;
		public static final int highlights_content = 0x7f06007e;
		public static final int imprint = 0x7f060030;
		public static final int imprint_content_html = 0x7f0600a2;
		public static final int imprint_nav_title = 0x7f060031;
		public static final int info_nav_title = 0x7f06007f;
		public static final int info_tab_title = 0x7f060080;
		public static final int initiating_download = 0x7f060081;
		public static final int install_aborted = 0x7f060032;
		public static final int install_complete = 0x7f060033;
		public static final int install_failed = 0x7f060034;
		public static final int install_in_progress = 0x7f060035;
		public static final int install_paused = 0x7f060036;
		public static final int installing = 0x7f060037;
		public static final int installing_content = 0x7f060082;
		public static final int insufficient_space_for_dl_and_install = 0x7f060038;
		public static final int invalid_url = 0x7f060083;
		public static final int languages = 0x7f060039;
		public static final int loading_content = 0x7f06003a;
		public static final int loading_document = 0x7f060084;
		public static final int moving_document = 0x7f06003b;
		public static final int moving_x_of_y_items = 0x7f06003c;
		public static final int museum_content = 0x7f060085;
		public static final int news_nav_title = 0x7f060086;
		public static final int news_tab_title = 0x7f060087;
		public static final int no = 0x7f06003d;
		public static final int no_content_found = 0x7f06003e;
		public static final int no_suitable_network_connection_available = 0x7f06003f;
		public static final int nonexistant_file = 0x7f060088;
		public static final int not_a_valid_doc_url = 0x7f060040;
		public static final int not_implemented = 0x7f060089;
		public static final int not_installed = 0x7f060041;
		public static final int ok = 0x7f060042;
		public static final int open = 0x7f060043;
		public static final int pause = 0x7f06008a;
		public static final int performing_action = 0x7f060044;
		public static final int preparing_download_files = 0x7f06008b;
		public static final int processing_x_of_y_items = 0x7f060045;
		public static final int protcol_version = 0x7f06008c;
		public static final int received_x_of_y_mbytes = 0x7f06008d;
		public static final int registered_files = 0x7f060046;
		public static final int removing_content_on_device = 0x7f06008e;
		public static final int restart = 0x7f06008f;
		public static final int resume = 0x7f060090;
		public static final int retry = 0x7f060091;
		public static final int root_message = 0x7f060092;
		public static final int set_as_default = 0x7f060047;
		public static final int settings = 0x7f060048;
		public static final int settings_button_automatically_check_for_updates = 0x7f060093;
		public static final int settings_button_help_title = 0x7f060094;
		public static final int settings_button_imprint_title = 0x7f060095;
		public static final int settings_nav_title = 0x7f060096;
		public static final int start_button_help_title = 0x7f060049;
		public static final int start_button_start_title = 0x7f06004a;
		public static final int start_message = 0x7f060097;
		public static final int start_nav_title = 0x7f06004b;
		public static final int starting_download = 0x7f060098;
		public static final int summary_button_extended_content_title = 0x7f06004c;
		public static final int summary_button_guiding_content_title = 0x7f06004d;
		public static final int summary_button_keypad_title = 0x7f060099;
		public static final int summary_button_repeat_title = 0x7f06004e;
		public static final int summary_button_settings_title = 0x7f06009a;
		public static final int sync_button_details_title = 0x7f06009b;
		public static final int sync_nav_title = 0x7f06009c;
		public static final int the_is_file_too_big_for_mobile_connection = 0x7f06004f;
		public static final int tours = 0x7f060050;
		public static final int trying_to_connect_to_server = 0x7f06009d;
		public static final int unknown = 0x7f06009e;
		public static final int unknown_command = 0x7f06009f;
		public static final int update = 0x7f0600a0;
		public static final int update_avaiable_ask_update = 0x7f0600a1;
		public static final int version = 0x7f060051;
		public static final int version_ = 0x7f060052;
		public static final int warning = 0x7f060053;
		public static final int yes = 0x7f060054;
		public static final int you_are_going_to_download_much_via_mobile_continue = 0x7f060055;
	}
	public static final class style {
		public static final int Theme_NoTitleBar_Black = 0x7f090000;
		public static final int Theme_NoTitleBar_Fullscreen_Black = 0x7f090001;
	}
	public static final class styleable {
		/** Attributes that can be used with a SegmentedButton.
	   <p>Includes the following attributes:</p>
	   <table>
	   <colgroup align="left" />
	   <colgroup align="left" />
	   <tr><th>Attribute</th><th>Description</th></tr>
	   <tr><td><code>{@link #SegmentedButton_button_style de.ixlavan.sophia.android:button_style}</code></td><td></td></tr>
	   <tr><td><code>{@link #SegmentedButton_button_icon de.ixlavan.sophia.android:button_icon}</code></td><td></td></tr>
	   <tr><td><code>{@link #SegmentedButton_text de.ixlavan.sophia.android:text}</code></td><td></td></tr>
	   </table>
	   @see #SegmentedButton_button_style
	   @see #SegmentedButton_button_icon
	   @see #SegmentedButton_text
	 */
		public static final int[] SegmentedButton = {
			0x7f010000, 0x7f010001, 0x7f010002
		};
		/**
		  <p>This symbol is the offset where the {@link de.ixlavan.sophia.android.R.attr#button_icon}
  attribute's value can be found in the {@link #SegmentedButton} array.

  @attr name de.ixlavan.sophia.android:button_icon
  */
		public static final int SegmentedButton_button_icon = 2;
		/**
		  <p>This symbol is the offset where the {@link de.ixlavan.sophia.android.R.attr#button_style}
  attribute's value can be found in the {@link #SegmentedButton} array.

  @attr name de.ixlavan.sophia.android:button_style
  */
		public static final int SegmentedButton_button_style = 0;
		/**
		  <p>This symbol is the offset where the {@link de.ixlavan.sophia.android.R.attr#text}
  attribute's value can be found in the {@link #SegmentedButton} array.

  @attr name de.ixlavan.sophia.android:text
  */
		public static final int SegmentedButton_text = 1;
		/** Attributes that can be used with a SubsamplingScaleImageView.
	   <p>Includes the following attributes:</p>
	   <table>
	   <colgroup align="left" />
	   <colgroup align="left" />
	   <tr><th>Attribute</th><th>Description</th></tr>
	   <tr><td><code>{@link #SubsamplingScaleImageView_src de.ixlavan.sophia.android:src}</code></td><td></td></tr>
	   <tr><td><code>{@link #SubsamplingScaleImageView_assetName de.ixlavan.sophia.android:assetName}</code></td><td></td></tr>
	   <tr><td><code>{@link #SubsamplingScaleImageView_panEnabled de.ixlavan.sophia.android:panEnabled}</code></td><td></td></tr>
	   <tr><td><code>{@link #SubsamplingScaleImageView_zoomEnabled de.ixlavan.sophia.android:zoomEnabled}</code></td><td></td></tr>
	   <tr><td><code>{@link #SubsamplingScaleImageView_quickScaleEnabled de.ixlavan.sophia.android:quickScaleEnabled}</code></td><td></td></tr>
	   <tr><td><code>{@link #SubsamplingScaleImageView_tileBackgroundColor de.ixlavan.sophia.android:tileBackgroundColor}</code></td><td></td></tr>
	   </table>
	   @see #SubsamplingScaleImageView_src
	   @see #SubsamplingScaleImageView_assetName
	   @see #SubsamplingScaleImageView_panEnabled
	   @see #SubsamplingScaleImageView_zoomEnabled
	   @see #SubsamplingScaleImageView_quickScaleEnabled
	   @see #SubsamplingScaleImageView_tileBackgroundColor
	 */
		public static final int[] SubsamplingScaleImageView = {
			0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
			0x7f010007, 0x7f010008
		};
		/**
		  <p>This symbol is the offset where the {@link de.ixlavan.sophia.android.R.attr#assetName}
  attribute's value can be found in the {@link #SubsamplingScaleImageView} array.

  @attr name de.ixlavan.sophia.android:assetName
  */
		public static final int SubsamplingScaleImageView_assetName = 1;
		/**
		  <p>This symbol is the offset where the {@link de.ixlavan.sophia.android.R.attr#panEnabled}
  attribute's value can be found in the {@link #SubsamplingScaleImageView} array.

  @attr name de.ixlavan.sophia.android:panEnabled
  */
		public static final int SubsamplingScaleImageView_panEnabled = 2;
		/**
		  <p>This symbol is the offset where the {@link de.ixlavan.sophia.android.R.attr#quickScaleEnabled}
  attribute's value can be found in the {@link #SubsamplingScaleImageView} array.

  @attr name de.ixlavan.sophia.android:quickScaleEnabled
  */
		public static final int SubsamplingScaleImageView_quickScaleEnabled = 4;
		/**
		  <p>This symbol is the offset where the {@link de.ixlavan.sophia.android.R.attr#src}
  attribute's value can be found in the {@link #SubsamplingScaleImageView} array.

  @attr name de.ixlavan.sophia.android:src
  */
		public static final int SubsamplingScaleImageView_src = 0;
		/**
		  <p>This symbol is the offset where the {@link de.ixlavan.sophia.android.R.attr#tileBackgroundColor}
  attribute's value can be found in the {@link #SubsamplingScaleImageView} array.

  @attr name de.ixlavan.sophia.android:tileBackgroundColor
  */
		public static final int SubsamplingScaleImageView_tileBackgroundColor = 5;
		/**
		  <p>This symbol is the offset where the {@link de.ixlavan.sophia.android.R.attr#zoomEnabled}
  attribute's value can be found in the {@link #SubsamplingScaleImageView} array.

  @attr name de.ixlavan.sophia.android:zoomEnabled
  */
		public static final int SubsamplingScaleImageView_zoomEnabled = 3;
	};
}
