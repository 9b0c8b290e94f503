package de.ixlavan.sophia;

/**
 * <p>
 * Central class to access all resources, that are used by the application.
 * <p>
 * <p>
 * Every member of R belongs to one of the following categories:
 * </p>
 * <p>
 * {@link R.anim anim} defines imported Animations
 * </p>
 * <p>
 * {@link R.attr attr} holds styleable attributes
 * </p>
 * <p>
 * {@link R.color color} defines colors as resources
 * </p>
 * <p>
 * {@link R.drawable drawable} defines graphical resources, mostly bitmaps,
 * drawables and shadows
 * </p>
 * <p>
 * {@link R.id id} defines resource ids to be used within layouts to allow
 * access from code
 * </p>
 * <p>
 * {@link R.integer integer} defines integer resources
 * </p>
 * <p>
 * {@link R.layout layout} defines references to layouts to access them as
 * LayoutInflater
 * </p>
 * <p>
 * {@link R.raw raw} defines references/ids to non-parsed raw resources (e.g.
 * audio data)
 * </p>
 * <p>
 * {@link R.string string} defines text resources used in the layouts and the
 * code
 * </p>
 * <p>
 * {@link R.style style} defines references to style definitions
 * </p>
 * <p>
 * {@link R.styleable styleable} defines resource ids for styleable attributes
 * (e.g. in SegmentedButton)
 * </p>
 */
public final class R {

	public static final class anim {
		/** Animation to hide the overlay controls. */
		public static final int overlay_controls_hide = 0x7f040000;
		/** Animation to show the overlay controls. */
		public static final int overlay_controls_show = 0x7f040001;
		/** Animation slide elements in from the left. */
		public static final int slide_in_from_left = 0x7f040002;
		/** Animation slide elements in from the right. */
		public static final int slide_in_from_right = 0x7f040003;
		/** Animation slide elements out to the left. */
		public static final int slide_out_to_left = 0x7f040004;
		/** Animation slide elements out to the right. */
		public static final int slide_out_to_right = 0x7f040005;
	}

	public static final class attr {
		/** Name of the asset file */
		public static final int assetName = 0x7f010004;

		/** Instance of SegmentedButtonStyle to get styling from. */
		public static final int button_style = 0x7f010000;

		/** Text label for the SegmentedButton. */
		public static final int text = 0x7f010001;

		/** Drawable to be used as the button icon. */
		public static final int button_icon = 0x7f010002;

		/** Drawable to be used as the image to be loaded */
		public static final int src = 0x7f010003;

		/** Flag to disable panning on this view */
		public static final int panEnabled = 0x7f010005;

		/** Flag to disable zooming on this view */
		public static final int zoomEnabled = 0x7f010006;

		/** Flag to disable the quick scale gesture */
		public static final int quickScaleEnabled = 0x7f010007;

		/** Background color of tiles */
		public static final int tileBackgroundColor = 0x7f010008;
	};

	public static final class color {
		
		/** Default text color for larger text. */
		public static final int bright_text_color_default = 0x7f070000;
		
		/** Dimmed text color (at black background). */
		public static final int bright_text_color_dimmed = 0x7f070001;
		
		/** Dark gray color for special purposes. */
		public static final int dark_gray = 0x7f070002;
		
		/** Text colors for tabs. */
		public static final int tab_text_colors = 0x7f070003;
	}

	public static final class drawable {
		/** Empty resource object */
		public static final int blank = 0x7f020001;

		/** Icon of a battery */
		public static final int battery = 0x7f020000;

		/** Red delete item */
		public static final int decoration_delete = 0x7f020002;

		/** Button to abort the current download - state list. */
		public static final int download_abort = 0x7f020003;

		/** Button to abort the current download - normal state. */
		public static final int download_abort_default = 0x7f020004;

		/** Button to abort the current download - disabled state. */
		public static final int download_abort_disabled = 0x7f020005;

		/** Button to abort the current download - pressed state. */
		public static final int download_abort_pressed = 0x7f020006;

		/** Button to pause the current download - state list. */
		public static final int download_pause = 0x7f020007;

		/** Button to pause the current download - normal state. */
		public static final int download_pause_default = 0x7f020008;

		/** Button to pause the current download - disabled state. */
		public static final int download_pause_disabled = 0x7f020009;

		/** Button to pause the current download - pressed state. */
		public static final int download_pause_pressed = 0x7f02000a;

		/** Button to resume the downloading process - state list. */
		public static final int download_resume = 0x7f02000b;

		/** Button to resume the downloading process - normal state. */
		public static final int download_resume_default = 0x7f02000c;

		/** Button to resume the downloading process - disabled state. */
		public static final int download_resume_disabled = 0x7f02000d;

		/** Button to resume the downloading process - pressed state. */
		public static final int download_resume_pressed = 0x7f02000e;

		/** Button to start the download - state list. */
		public static final int download_start = 0x7f02000f;

		/** Button to start the download - normal state. */
		public static final int download_start_default = 0x7f020010;

		/** Button to start the download - disabled state. */
		public static final int download_start_disabled = 0x7f020011;

		/** Button to start the download - pressed state. */
		public static final int download_start_pressed = 0x7f020012;

		/** Download view background. */
		public static final int download_view_background = 0x7f020013;

		/** Download view background (gradient). */
		public static final int download_view_background_slice = 0x7f020014;

		/** Background of the follow up dialog. */
		public static final int followup_dialog_background = 0x7f020015;

		/**
		 * Nine patch drawable for follow up dialog backgrounds.
		 */
		public static final int followup_dialog_background_slice = 0x7f020016;

		/** Button to close the follow up dialog - state list. */
		public static final int followup_dialog_close = 0x7f020017;

		/** Button to close the follow up dialog - normal state. */
		public static final int followup_dialog_close_default = 0x7f020018;

		/** Button to close the follow up dialog - pressed state. */
		public static final int followup_dialog_close_pressed = 0x7f020019;

		/** Button to start the playback of the follow up media - state list. */
		public static final int followup_dialog_play = 0x7f02001a;

		/** Button to start the playback of the follow up media - normal state. */
		public static final int followup_dialog_play_default = 0x7f02001b;

		/** Button to start the playback of the follow up media - pressed state. */
		public static final int followup_dialog_play_pressed = 0x7f02001c;

		/** Button to repeat the current follow up media document - state list. */
		public static final int followup_dialog_repeat = 0x7f02001d;

		/** Button to repeat the current follow up media document - normal. */
		public static final int followup_dialog_repeat_default = 0x7f02001e;

		/** Button to repeat the current follow up media document - pressed. */
		public static final int followup_dialog_repeat_pressed = 0x7f02001f;

		/** Default application icon */
		public static final int icon = 0x7f020020;

		/** Bulb icon in blue */
		public static final int icon_bulb_blue = 0x7f020021;

		/** Bulb icon in green */
		public static final int icon_bulb_green = 0x7f020022;

		/** Bulb icon in grey */
		public static final int icon_bulb_grey = 0x7f020023;

		/** Bulb icon in yellow */
		public static final int icon_bulb_yellow = 0x7f020024;

		/** Checked icon */
		public static final int icon_checked = 0x7f020025;

		/** Choose icon for content selection */
		public static final int icon_choose = 0x7f020026;

		/** Help icon */
		public static final int icon_help = 0x7f020027;

		/** More icon */
		public static final int icon_more = 0x7f020028;

		/** Navigation icon */
		public static final int icon_navi = 0x7f020029;

		/** Numbers icon for keypad */
		public static final int icon_numbers = 0x7f02002a;

		/** Reload/update content icon */
		public static final int icon_reload = 0x7f02002b;

		/** Settings icon */
		public static final int icon_settings = 0x7f02002c;

		/** Button drawable state list for keypad 0 */
		public static final int keypad_0 = 0x7f02002d;

		/** Slice based button drawable for keypad 0 - normal state */
		public static final int keypad_0_default = 0x7f02002e;

		/** Slice based button drawable for keypad 0 - pressed state */
		public static final int keypad_0_pressed = 0x7f02002f;

		/** Button drawable state list for keypad 1 */
		public static final int keypad_1 = 0x7f020030;

		/** Slice based button drawable for keypad 1 - normal state */
		public static final int keypad_1_default = 0x7f020031;

		/** Slice based button drawable for keypad 1 - pressed state */
		public static final int keypad_1_pressed = 0x7f020032;

		/** Button drawable state list for keypad 2 */
		public static final int keypad_2 = 0x7f020033;

		/** Slice based button drawable for keypad 2 - normal state */
		public static final int keypad_2_default = 0x7f020034;

		/** Slice based button drawable for keypad 2 - pressed state */
		public static final int keypad_2_pressed = 0x7f020035;

		/** Button drawable state list for keypad 3 */
		public static final int keypad_3 = 0x7f020036;

		/** Slice based button drawable for keypad 3 - normal state */
		public static final int keypad_3_default = 0x7f020037;

		/** Slice based button drawable for keypad 3 - pressed state */
		public static final int keypad_3_pressed = 0x7f020038;

		/** Button drawable state list for keypad 4 */
		public static final int keypad_4 = 0x7f020039;

		/** Slice based button drawable for keypad 4 - normal state */
		public static final int keypad_4_default = 0x7f02003a;

		/** Slice based button drawable for keypad 4 - pressed state */
		public static final int keypad_4_pressed = 0x7f02003b;

		/** Button drawable state list for keypad 5 */
		public static final int keypad_5 = 0x7f02003c;

		/** Slice based button drawable for keypad 5 - normal state */
		public static final int keypad_5_default = 0x7f02003d;

		/** Slice based button drawable for keypad 5 - pressed state */
		public static final int keypad_5_pressed = 0x7f02003e;

		/** Button drawable state list for keypad 6 */
		public static final int keypad_6 = 0x7f02003f;

		/** Slice based button drawable for keypad 6 - normal state */
		public static final int keypad_6_default = 0x7f020040;

		/** Slice based button drawable for keypad 6 - pressed state */
		public static final int keypad_6_pressed = 0x7f020041;

		/** Button drawable state list for keypad 7 */
		public static final int keypad_7 = 0x7f020042;

		/** Slice based button drawable for keypad 7 - normal state */
		public static final int keypad_7_default = 0x7f020043;

		/** Slice based button drawable for keypad 7 - pressed state */
		public static final int keypad_7_pressed = 0x7f020044;

		/** Button drawable state list for keypad 8 */
		public static final int keypad_8 = 0x7f020045;

		/** Slice based button drawable for keypad 8 - normal state */
		public static final int keypad_8_default = 0x7f020046;

		/** Slice based button drawable for keypad 8 - pressed state */
		public static final int keypad_8_pressed = 0x7f020047;

		/** Button drawable state list for keypad 9 */
		public static final int keypad_9 = 0x7f020048;

		/** Slice based button drawable for keypad 9 - normal state */
		public static final int keypad_9_default = 0x7f020049;

		/** Slice based button drawable for keypad 9 - pressed state */
		public static final int keypad_9_pressed = 0x7f02004a;

		/** Button drawable state list for keypad clear */
		public static final int keypad_clear = 0x7f02004b;

		/** Slice based button drawable for keypad clear - normal state */
		public static final int keypad_clear_default = 0x7f02004c;

		/** Slice based button drawable for keypad clear - disabled state */
		public static final int keypad_clear_disabled = 0x7f02004d;

		/** Slice based button drawable for keypad clear - pressed state */
		public static final int keypad_clear_pressed = 0x7f02004e;

		/** Slice based 9 patch drawable for the keypad display (background) */
		public static final int keypad_display_bg = 0x7f02004f;

		/** Slice based 9 patch drawable for the keypad display (reflection) */
		public static final int keypad_display_reflection = 0x7f020050;

		/** Button drawable state list for keypad select */
		public static final int keypad_select = 0x7f020051;

		/** Slice based button drawable for keypad select - normal state */
		public static final int keypad_select_default = 0x7f020052;

		/** Slice based button drawable for keypad select - disabled state */
		public static final int keypad_select_disabled = 0x7f020053;

		/** Slice based button drawable for keypad select - pressed state */
		public static final int keypad_select_pressed = 0x7f020054;

		/** Drawable state list for decorations of list items (info) */
		public static final int list_item_decoration_info = 0x7f020056;

		/** Shadow drawable for lists */
		public static final int list_shadow = 0x7f020057;

		/** Bitmap for the background of the overlay play controls. */
		public static final int media_controls_bg = 0x7f020058;

		/**
		 * 9 patch drawable for the background of the overlay play controls.
		 */
		public static final int media_controls_bg_patch = 0x7f020059;

		/** Button to go to the next media file - normal state. */
		public static final int media_controls_next_default = 0x7f02005a;

		/** Button to go to the next media file - disabled state. */
		public static final int media_controls_next_disabled = 0x7f02005b;

		/** Button to pause the current media file - normal state. */
		public static final int media_controls_pause_default = 0x7f02005c;

		/** Button to pause the current media file - disabled state. */
		public static final int media_controls_pause_disabled = 0x7f02005d;

		/** Button to start the current media file - normal state. */
		public static final int media_controls_play_default = 0x7f02005e;

		/** Button to start the current media file - disabled state. */
		public static final int media_controls_play_disabled = 0x7f02005f;

		/** Button to go to the previous media file - normal state. */
		public static final int media_controls_prev_default = 0x7f020060;

		/** Button to go to the previous media file - disabled state. */
		public static final int media_controls_prev_disabled = 0x7f020061;

		/**
		 * Drawable for the background of the volume controls of media players.
		 */
		public static final int media_controls_volume_background = 0x7f020062;

		/** Bitmap for the icon that will be shown for the highest volume level. */
		public static final int media_icon_volume_max = 0x7f020063;

		/** Bitmap for the icon that will be shown for the lowest volume level. */
		public static final int media_icon_volume_min = 0x7f020064;

		/**
		 * Slice based seek handle drawable for the seek bar in the overlay play
		 * controls.
		 */
		public static final int media_seek_thumb = 0x7f020065;

		/** Bitmap the background for the volume thumb */
		public static final int media_volume_bg = 0x7f020066;

		/** Bitmap for the thumb of the volume control of the media player */
		public static final int media_volume_thumb = 0x7f020067;

		/** Back button - normal state. */
		public static final int navbar_back_default = 0x7f020069;

		/** Back button - disabled state. */
		public static final int navbar_back_disabled = 0x7f02006a;

		/** Back button - pressed state. */
		public static final int navbar_back_pressed = 0x7f02006b;

		/** Navigation bar background */
		public static final int navbar_background = 0x7f02006c;

		/** Navigation bar background (1px) */
		public static final int navbar_background_1px = 0x7f02006d;

		/** Selector state list for button backgrounds of navigation bars */
		public static final int navbar_button_bg = 0x7f02006e;

		/** Button background of navigation bars - normal state. */
		public static final int navbar_button_bg_default = 0x7f02006f;

		/** Button background of navigation bars - pressed state. */
		public static final int navbar_button_bg_pressed = 0x7f020070;

		/** Button to switch to the numerical keypad - disabled state. */
		public static final int navbar_keypad_disabled = 0x7f020077;

		/** Button to switch to the list view - disabled state. */
		public static final int navbar_list_disabled = 0x7f02007b;

		/** Button to switch to the application settings - disabled state. */
		public static final int navbar_settings_disabled = 0x7f02007f;

		/** Drawable state list for the progress bar background */
		public static final int progress_background = 0x7f020081;

		/** Drawable state list for the progress bar main */
		public static final int progress_bar = 0x7f020082;

		/** Drawable for the progress bar fill */
		public static final int progress_fill = 0x7f020083;

		/** SegmentedButton background (normal) */
		public static final int sb_background = 0x7f020084;

		/** SegmentedButton background (blue) */
		public static final int sb_background_blue = 0x7f020085;

		/** SegmentedButton image: background (normal) */
		public static final int sb_bg = 0x7f020086;

		/** SegmentedButton image: background (blue) */
		public static final int sb_bg_blue = 0x7f020087;

		/** SegmentedButton image: background (blue) - pressed state */
		public static final int sb_bg_blue_pressed = 0x7f020088;

		/** SegmentedButton image: background (normal) - pressed state */
		public static final int sb_bg_pressed = 0x7f020089;

		/** SegmentedButton image: line (normal) */
		public static final int sb_line = 0x7f02008a;

		/** SegmentedButton image: line (blue) */
		public static final int sb_line_blue = 0x7f02008b;

		/** Reflection for SegmentedButton background */
		public static final int sb_reflection = 0x7f02008c;

		/**
		 * Nine slice drawable for the background of popup views/menus.
		 */
		public static final int simple_popup = 0x7f02008d;

		/** Banner of the application */
		public static final int sophia_banner = 0x7f02008e;

		/** Splash screen drawable. */
		public static final int splash = 0x7f02008f;

		/** Icon in indicator bar - default state. */
		public static final int tab_indicator_default = 0x7f0200c1;

		/**
		 * 9 slice drawable as background for the name labels of indicator icons.
		 */
		public static final int tab_indicator_default_slice = 0x7f0200c2;

		/** List item decoration */
		public static final int list_item_decoration = 0x7f020055;

		/** Navigation back button drawable state list */
		public static final int navbar_back = 0x7f020068;

		/** Settings button drawable state list */
		public static final int navbar_settings = 0x7f02007d;

		/** Keypad button drawable state list */
		public static final int navbar_keypad = 0x7f020075;

		/** List button drawable state list */
		public static final int navbar_list = 0x7f020079;

		/** Forward button drawable state list */
		public static final int navbar_forward = 0x7f020071;

		/** Forward button - normal state. */
		public static final int navbar_forward_default = 0x7f020072;

		/** Forward button - disabled state. */
		public static final int navbar_forward_disabled = 0x7f020073;

		/** Forward button - pressed state. */
		public static final int navbar_forward_pressed = 0x7f020074;

		/** Button to switch to the numerical keypad - normal state. */
		public static final int navbar_keypad_default = 0x7f020076;

		/** Button to switch to the list view - normal state. */
		public static final int navbar_list_default = 0x7f02007a;

		/** Button to switch to the application settings - normal state. */
		public static final int navbar_settings_default = 0x7f02007e;

		/** Button to switch to the numerical keypad - pressed state. */
		public static final int navbar_keypad_pressed = 0x7f020078;

		/** Button to switch to the list view - pressed state. */
		public static final int navbar_list_pressed = 0x7f02007c;

		/** Button to switch to the application settings - pressed state. */
		public static final int navbar_settings_pressed = 0x7f020080;

		/** Drawable State list for map tab icon */
		public static final int tab_icon_map = 0x7f0200b4;

		/** Map tab icon - active state. */
		public static final int tab_icon_map_active = 0x7f0200b5;

		/** Map tab icon - default state. */
		public static final int tab_icon_map_default = 0x7f0200b6;

		/** Drawable State list for guide tab icon */
		public static final int tab_icon_guide = 0x7f020099;

		/** Guide tab icon - active state. */
		public static final int tab_icon_guide_active = 0x7f02009a;

		/** Guide tab icon - default state. */
		public static final int tab_icon_guide_default = 0x7f02009b;

		/** Drawable State list for keypad icon */
		public static final int tab_icon_keypad = 0x7f0200ae;

		/** Keypad tab icon - active state. */
		public static final int tab_icon_keypad_active = 0x7f0200af;

		/** Keypad tab icon - default state. */
		public static final int tab_icon_keypad_default = 0x7f0200b0;

		/** Drawable State list for list icon */
		public static final int tab_icon_list = 0x7f0200b1;

		/** List tab icon - active state. */
		public static final int tab_icon_list_active = 0x7f0200b2;

		/** List tab icon - default state. */
		public static final int tab_icon_list_default = 0x7f0200b3;

		/** Drawable State list for book icon */
		public static final int tab_icon_book = 0x7f020090;

		/** Book tab icon - active state. */
		public static final int tab_icon_book_active = 0x7f020091;

		/** Book tab icon - default state. */
		public static final int tab_icon_book_default = 0x7f020092;

		/** Drawable State list for movie icon */
		public static final int tab_icon_movie = 0x7f0200b7;

		/** Movie tab icon - active state. */
		public static final int tab_icon_movie_active = 0x7f0200bb;

		/** Movie tab icon - default state. */
		public static final int tab_icon_movie_default = 0x7f0200bc;

		/** Drawable State list for food icon */
		public static final int tab_icon_food = 0x7f020096;

		/** Food tab icon - active state. */
		public static final int tab_icon_food_active = 0x7f020097;

		/** Food tab icon - default state. */
		public static final int tab_icon_food_default = 0x7f020098;

		/** Drawable State list for calendar icon */
		public static final int tab_icon_calendar = 0x7f020093;

		/** Calendar tab icon - active state. */
		public static final int tab_icon_calendar_active = 0x7f020094;

		/** Calendar tab icon - default state. */
		public static final int tab_icon_calendar_default = 0x7f020095;

		/** Drawable State list for home icon */
		public static final int tab_icon_home = 0x7f0200a5;

		/** Home tab icon - active state. */
		public static final int tab_icon_home_active = 0x7f0200a6;

		/** Home tab icon - default state. */
		public static final int tab_icon_home_default = 0x7f0200a7;

		/** Drawable State list for classic info icon */
		public static final int tab_icon_info_classic = 0x7f0200a8;

		/** Classic info tab icon - active state. */
		public static final int tab_icon_info_classic_active = 0x7f0200a9;

		/** Classic info tab icon - default state. */
		public static final int tab_icon_info_classic_default = 0x7f0200aa;

		/** Drawable State list for modern info icon */
		public static final int tab_icon_info_modern = 0x7f0200ab;

		/** Modern info tab icon - active state. */
		public static final int tab_icon_info_modern_active = 0x7f0200ac;

		/** Modern info tab icon - default state. */
		public static final int tab_icon_info_modern_default = 0x7f0200ad;

		/** Drawable State list for movie 2 icon */
		public static final int tab_icon_movie2 = 0x7f0200b8;

		/** Movie 2 tab icon - active state. */
		public static final int tab_icon_movie2_active = 0x7f0200b9;

		/** Movie 2 tab icon - default state. */
		public static final int tab_icon_movie2_default = 0x7f0200ba;

		/** Drawable State list for highlights icon */
		public static final int tab_icon_highlights = 0x7f0200a2;

		/** Highlights tab icon - active state. */
		public static final int tab_icon_highlights_active = 0x7f0200a3;

		/** Highlights tab icon - default state. */
		public static final int tab_icon_highlights_default = 0x7f0200a4;

		/** Drawable State list for play icon */
		public static final int tab_icon_play = 0x7f0200bd;

		/** Play tab icon - active state. */
		public static final int tab_icon_play_active = 0x7f0200be;

		/** Play tab icon - default state. */
		public static final int tab_icon_play_default = 0x7f0200bf;

		/** Drawable State list for highlight icon */
		public static final int tab_icon_highlight = 0x7f02009f;

		/** Highlight tab icon - active state. */
		public static final int tab_icon_highlight_active = 0x7f0200a0;

		/** Highlight tab icon - default state. */
		public static final int tab_icon_highlight_default = 0x7f0200a1;

		/** Drawable State list for headphones icon */
		public static final int tab_icon_headphones = 0x7f02009c;

		/** Headphones tab icon - active state. */
		public static final int tab_icon_headphones_active = 0x7f02009d;

		/** Headphones tab icon - default state. */
		public static final int tab_icon_headphones_default = 0x7f02009e;

		/** Background of tab indicators */
		public static final int tab_indicator_background = 0x7f0200c0;

	};

	public static final class id {

		/** Select end action. */
		public static final int app_end = 0x7f0a0004;

		/** Select app reset action. */
		public static final int app_reset = 0x7f0a0003;

		/** Label with the application version (name and code). */
		public static final int app_version = 0x7f0a0008;

		/** Checkbox to enable auto update search. */
		public static final int auto_update_checkbox = 0x7f0a0066;

		/** Label for the checkbox (auto update). */
		public static final int auto_update_label = 0x7f0a0065;

		/** Item icon */
		public static final int item_icon = 0x7f0a0040;

		/** Item title */
		public static final int item_title = 0x7f0a0042;
		
		public static final int blue = 0x7f0a0000;

		/** Label of a button. */
		public static final int button_label = 0x7f0a005e;

		/** Open button on file details. */
		public static final int button_open = 0x7f0a0027;

		/** Set as default button on file details. */
		public static final int button_set_default = 0x7f0a0026;

		/** Button to cancel the current download of a file. */
		public static final int cancel_content_button = 0x7f0a0015;

		/** Label with the name of the file (cancel view). */
		public static final int cancel_content_label = 0x7f0a0016;

		/** Group of the cancel view. */
		public static final int content_cancel_group = 0x7f0a0014;

		/** Label with the name of the content. */
		public static final int content_label = 0x7f0a0012;

		/** Indicates if a file is already installed (display text). */
		public static final int content_state_label = 0x7f0a0013;

		/** Group of the update view. */
		public static final int content_update_group = 0x7f0a0017;

		/** Container for the content of a view. */
		public static final int content_container = 0x7f0a004b;

		/** List of content items. */
		public static final int content_list = 0x7f0a0069;

		/** Label of the content section. */
		public static final int content_section_label = 0x7f0a0068;

		/** Button to continue with a service (mostly download). */
		public static final int continue_button = 0x7f0a004c;

		public static final int dark = 0x7f0a0001;

		/** Box containing the download views. */
		public static final int download_box = 0x7f0a0009;

		/** Button to cancel the download of a file. */
		public static final int download_cancel_button = 0x7f0a000e;

		/**
		 * Initial view to be set as parent of the download views (to separate
		 * from others).
		 */
		public static final int download_controls_group = 0x7f0a000c;

		/** Info view showing file name + and status information (text views). */
		public static final int download_info_view = 0x7f0a0011;

		/** Main label at download info view. */
		public static final int download_main_label = 0x7f0a000a;

		/** Button to pause the download of a file. */
		public static final int download_pause_button = 0x7f0a000d;

		/** Progress label at download info view. */
		public static final int download_progess_label = 0x7f0a0010;

		/** Progress bar of download. */
		public static final int download_progress = 0x7f0a000f;

		/** Button to start the download of a file. */
		public static final int download_start_button = 0x7f0a000b;

		/** Export the usage statistics. */
		public static final int export_stats = 0x7f0a0005;

		/** Frame of the follow up view. */
		public static final int follow_up_frame = 0x7f0a0028;

		/** Unique id for the follow up dialog (fragment). */
		public static final int followup_dialog = 0x7f0a005c;

		/** Button to hide the follow up dialog. */
		public static final int followup_close_button = 0x7f0a002e;

		/** Control elements for the follow up view. */
		public static final int followup_controls = 0x7f0a002b;

		/** Button to start the playback of the followup document. */
		public static final int followup_play_button = 0x7f0a002d;

		/** View to show an image preview for a follow up document (image). */
		public static final int followup_preview_image = 0x7f0a0029;

		/** Name of the current follow up document. */
		public static final int followup_preview_name = 0x7f0a002a;

		/** Button to repeat the playback of the followup document. */
		public static final int followup_repeat_button = 0x7f0a002c;

		/** Id of guiding list. */
		public static final int guiding_list = 0x7f0a004e;

		/** Help button. */
		public static final int help_button = 0x7f0a0064;

		/** Icon view */
		public static final int icon = 0x7f0a005f;

		/** Button to access the imprint. */
		public static final int imprint_button = 0x7f0a006a;

		/** Icon of an indicator */
		public static final int indicator_icon = 0x7f0a006b;

		/** Label of an indicator */
		public static final int indicator_label = 0x7f0a006c;

		/** Unique document name for info view. */
		public static final int info_doc_name = 0x7f0a001d;

		/** Unique document version for info view. */
		public static final int info_doc_version = 0x7f0a0020;

		/** File name of the currently installed file for info view. */
		public static final int info_file_name = 0x7f0a001b;

		/** Label actions for info view. */
		public static final int info_label_actions = 0x7f0a0025;

		/** Label documment name for info view. */
		public static final int info_label_doc_name = 0x7f0a001c;

		/** Label documment version for info view. */
		public static final int info_label_doc_version = 0x7f0a001f;

		/** Label file name for info view. */
		public static final int info_label_file_name = 0x7f0a001a;

		/** Label info for info view. */
		public static final int info_label_info = 0x7f0a001e;

		/** Label the languages count for info view. */
		public static final int info_label_lang_count = 0x7f0a0021;

		/** Label the tour count for info view. */
		public static final int info_label_tour_count = 0x7f0a0023;

		/** Decoration of a list item. */
		public static final int item_decoration = 0x7f0a0041;

		/** Count of supported languages for info view. */
		public static final int info_lang_count = 0x7f0a0022;

		/** Count of tours for info view. */
		public static final int info_tour_count = 0x7f0a0024;

		/** Button to clear the current selection. */
		public static final int keypad_clear = 0x7f0a003c;

		/** Details indicator (on top of the numerical keypad). */
		public static final int keypad_details = 0x7f0a0030;

		/** Button to enter the number eight. */
		public static final int keypad_eight = 0x7f0a003a;

		/** Button to enter the number five. */
		public static final int keypad_five = 0x7f0a0037;

		/** Button to enter the number Four. */
		public static final int keypad_four = 0x7f0a0036;

		/** Keypad indicator. */
		public static final int keypad_indicator = 0x7f0a0031;

		/** Button to enter the number nine. */
		public static final int keypad_nine = 0x7f0a003b;

		/** Button to enter the number one. */
		public static final int keypad_one = 0x7f0a0033;

		/** Reflection of the keypad display. */
		public static final int keypad_reflection = 0x7f0a0032;

		/** Button to confirm the current selection. */
		public static final int keypad_select = 0x7f0a003e;

		/** Button to enter the number seven. */
		public static final int keypad_seven = 0x7f0a0039;

		/** Button to enter the number six. */
		public static final int keypad_six = 0x7f0a0038;

		/** Input text of the numerical keypad. */
		public static final int keypad_text = 0x7f0a002f;

		/** Button to enter the number three. */
		public static final int keypad_three = 0x7f0a0035;

		/** Button to enter the number two. */
		public static final int keypad_two = 0x7f0a0034;

		/** Button to enter the number zero. */
		public static final int keypad_zero = 0x7f0a003d;

		/** Container of a list item. */
		public static final int list_item_container = 0x7f0a003f;

		/** Manage the content items. */
		public static final int manage_contents = 0x7f0a0007;

		/** Container of the navigation bar. */
		public static final int navbar_container = 0x7f0a0044;

		/** Details field of the navigation bar. */
		public static final int navbar_details = 0x7f0a004a;

		/** Extra buttons of the navigation bar. */
		public static final int navbar_extra_buttons = 0x7f0a0046;

		/** Subtitle of this item. */
		public static final int item_subtitle = 0x7f0a0043;

		/** Navigation button (left). */
		public static final int navbar_left_button = 0x7f0a0045;

		/** Navigation button (middle). */
		public static final int navbar_middle_button = 0x7f0a0047;

		/** Navigation button (right). */
		public static final int navbar_right_button = 0x7f0a0048;

		/** Navigation title. */
		public static final int navbar_title = 0x7f0a0049;

		/** Navigation bar (unique id). */
		public static final int navigation_bar = 0x7f0a0002;

		/** Labels of the overlay that hide automatically. */
		public static final int overlay_autohide_labels = 0x7f0a0052;

		/** Static labels of the overlay. */
		public static final int overlay_static_labels = 0x7f0a0050;

		/** Player controls and player overlay. */
		public static final int player_overlay = 0x7f0a004f;

		/** Container for the play controls (center). */
		public static final int player_buttons = 0x7f0a0054;

		/** Button to go to the previous media file. */
		public static final int prev_button = 0x7f0a0055;

		/** Button to start playback of a media file. */
		public static final int play_button = 0x7f0a0056;

		/** Button to go to the next media file. */
		public static final int next_button = 0x7f0a0057;

		/** Overlay controls for play buttons, time and seek bar. */
		public static final int player_controls = 0x7f0a0053;

		/** Container for the player controls. */
		public static final int player_controls_container = 0x7f0a0051;

		/** Button to repeat the last action. */
		public static final int repeat_button = 0x7f0a004d;

		/** Container of the segmented button. */
		public static final int sb_container = 0x7f0a005d;

		/** Id of the seek bar of the media player. */
		public static final int seek_bar = 0x7f0a005b;

		/** Container for the seek bar controls. */
		public static final int seek_controls = 0x7f0a0058;

		/** Separator view. */
		public static final int separator = 0x7f0a0060;

		/** Progress indicator of the splash screen. */
		public static final int splash_progress = 0x7f0a0062;

		/** Splash screen view. */
		public static final int splash_screen = 0x7f0a0061;

		/** Start button. */
		public static final int start_button = 0x7f0a0063;

		/** Start the content synchronization. */
		public static final int start_sync = 0x7f0a0006;

		/** Time indicator for the time that has elapsed since playback start. */
		public static final int time_elapsed = 0x7f0a0059;

		/**
		 * Time indicator for the time that has been remaining for media file
		 * playback.
		 */
		public static final int time_remaining = 0x7f0a005a;

		/** Update button. */
		public static final int update_button = 0x7f0a0067;

		/** Button to start a content update of a specific file. */
		public static final int update_content_button = 0x7f0a0018;

		/** Label with the name of the file (update view). */
		public static final int update_content_label = 0x7f0a0019;

		/** Seek bar for volume control of media players. */
		public static final int volume_control = 0x7f0a0070;

		/** Container for volume controls. */
		public static final int volume_controls = 0x7f0a006d;

		/** Icon for the highest volume level. */
		public static final int volume_icon_max = 0x7f0a006f;

		/** Icon for the lowest volume level. */
		public static final int volume_icon_min = 0x7f0a006e;

	}

	public static final class integer {
		/** Delay to show splash screen */
		public static final int app_splash_delay = 0x7f080000;
	}

	public static final class layout {
		/** Layout hosting the main administrative view */
		public static final int admin_view = 0x7f030000;

		/** Layout hosting the content download processes */
		public static final int content_download_fragment = 0x7f030001;

		/** Layout for a content setting. */
		public static final int content_setting = 0x7f030002;

		/** Information view for content items. */
		public static final int document_info = 0x7f030003;

		/**
		 * Layout that shows a follow up dialog for a media.
		 */
		public static final int followup_dialog = 0x7f030004;

		/** Layout to show the numerical keypad */
		public static final int keypad = 0x7f030005;

		/** Layout for content items (classic). */
		public static final int list_item_classic = 0x7f030006;

		/** Layout for content items (jumbo). */
		public static final int list_item_jumbo = 0x7f030007;

		/** Layout for content items (large). */
		public static final int list_item_large = 0x7f030008;

		/** Layout for content items (mini). */
		public static final int list_item_mini = 0x7f030009;

		/** Layout for content items (normal). */
		public static final int list_item_normal = 0x7f03000a;

		/** Layout of the navigation bar. */
		public static final int navigation_bar = 0x7f03000b;

		/**
		 * Layout to show a view together with the navigation bar in one view.
		 */
		public static final int navigation_with_content = 0x7f03000c;

		/** Layout to show the navigation bar, content and the tab indicator. */
		public static final int navigation_with_tabs_and_content = 0x7f03000d;

		/** Options layout. */
		public static final int options_view = 0x7f03000e;

		/**
		 * Transparent overlay putting the controls and information for the
		 * player views into the application.
		 */
		public static final int player_overlay = 0x7f03000f;

		/** Layout for the segmented button view. */
		public static final int segmented_button = 0x7f030010;

		/**
		 * Simple layout for follow ups.
		 */
		public static final int simple_follow_up = 0x7f030011;

		/**
		 * Simple layout for the splash view.
		 */
		public static final int splash = 0x7f030012;

		/** Layout hosting the main startup view */
		public static final int startup_view = 0x7f030013;

		/**
		 * Layout with the store settings content.
		 */
		public static final int store_settings_content = 0x7f030014;

		/**
		 * Layout for a tab indicator with an icon and a label.
		 */
		public static final int tab_indicator = 0x7f030015;

		/** Layout showing volume controls. */
		public static final int volume_controls = 0x7f030016;
	}

	public static final class raw {

		/** UI sound of a tock. */
		public static final int tock = 0x7f050000;

	}

	public static final class string {
		/** Keypad navigation title. */
		public static final int access_keypad_nav_title = 0x7f060000;

		/** Archive label. */
		public static final int archive = 0x7f060001;

		/** Action to cancel the installation and clean up. */
		public static final int cancel_install_and_cleanup = 0x7f060002;

		/** Completed state. */
		public static final int completed = 0x7f060003;

		/** Settings button title. */
		public static final int access_keypad_button_settings_title = 0x7f060057;

		/** Message to ask if the app shall be terminated. */
		public static final int admin_alert_quit_message = 0x7f060058;

		/** Title of the alert message to ask if the app shall be terminated. */
		public static final int admin_alert_quit_title = 0x7f060059;

		/** Message to ask if the apps content shall be reset. */
		public static final int admin_alert_reset_message = 0x7f06005a;

		/** Title of the alert message to ask if the content shall be reset. */
		public static final int admin_alert_reset_title = 0x7f06005b;

		/** Message of the statistics alert. */
		public static final int admin_alert_stat_message = 0x7f06005c;

		/** Title of the statistics alert. */
		public static final int admin_alert_stat_title = 0x7f06005d;

		/** Content title. */
		public static final int admin_button_content_title = 0x7f06005e;

		/** End button title. */
		public static final int admin_button_quit_title = 0x7f06005f;

		/** Reset button title. */
		public static final int admin_button_reset_title = 0x7f060060;

		/** Statistics button title. */
		public static final int admin_button_stat_title = 0x7f060061;

		/** Content update button title. */
		public static final int admin_button_sync_title = 0x7f060062;

		/** Admin options main page */
		public static final int admin_nav_title = 0x7f060063;

		/** Name of this application. */
		public static final int app_name = 0x7f060064;

		/** Battery status parameter text. */
		public static final int battery = 0x7f060065;

		/** Battery status parameter text. */
		public static final int charging = 0x7f060066;

		/** Network connection status parameter text. */
		public static final int connected = 0x7f060067;

		/** Network connection status parameter text. */
		public static final int connecting = 0x7f060068;

		/** Content label. */
		public static final int content = 0x7f060004;

		/** Message that a document is invalid. */
		public static final int content_doc_invalid = 0x7f060005;

		/** Message that a document doesn't exist and can't be deleted. */
		public static final int content_doc_not_existent_and_cannot_delete = 0x7f060006;

		/** Content info */
		public static final int content_info = 0x7f060007;

		/** Content update alert message. */
		public static final int content_update = 0x7f060008;

		/** Continue/proceed alert dialog action. */
		public static final int continue_ = 0x7f060009;

		/** Progress label to show that a file is being copied. */
		public static final int copy_file_progress = 0x7f060069;

		/** Progress label to show that a content item is being copied. */
		public static final int copying_content_from_app_bundle = 0x7f06006a;

		/** Progress label to show that a document is being copied. */
		public static final int copying_doc = 0x7f06000a;

		/** Progress label to show that a document is being copied. */
		public static final int copying_x_of_y = 0x7f06000b;

		/** Failure alert message */
		public static final int could_not_copy_doc = 0x7f06000c;

		/** Failure alert message */
		public static final int could_not_download_doc = 0x7f06000d;

		/** Failure alert message */
		public static final int could_not_extract_doc_archive = 0x7f06000e;

		/** Failure alert message */
		public static final int could_not_move_content = 0x7f06000f;

		/** Failure alert message */
		public static final int could_not_open_doc_at_url = 0x7f060010;

		/** Failure alert message */
		public static final int could_not_open_doc_with_invalid_url = 0x7f060011;

		/** Failure alert message */
		public static final int could_not_remove_content_doc = 0x7f060012;

		/** Data file label. */
		public static final int data_file = 0x7f060013;

		/** Delete action. */
		public static final int delete = 0x7f06006b;

		/** Alert message. */
		public static final int delete_temp_files = 0x7f060014;

		/** Action to delete the selected document. */
		public static final int delete_the_doc = 0x7f060015;

		/** The selected document is being removed. */
		public static final int deleting_doc = 0x7f060016;

		/**
		 * The selected document is being removed. After that an update shall be
		 * conducted.
		 */
		public static final int deleting_doc_and_start_update = 0x7f060017;

		/** The selected document is being removed. */
		public static final int deleting_doc_ellipse = 0x7f060018;

		/** Progress label to show that installed content is deleted. */
		public static final int deleting_installed_content = 0x7f06006c;

		/** Progress label to show that a content item is deleted. */
		public static final int deleting_x_of_y = 0x7f060019;

		/** A button to nagivate back in app/history. */
		public static final int describe_button_back = 0x7f0600a3;

		/** Describe back button to the app settings. */
		public static final int describe_button_back_to_the_app_settings = 0x7f0600a4;

		/** Describe back to the main menu of the current app. */
		public static final int describe_button_back_to_the_main_menu = 0x7f0600a5;

		/** A button to stop and cancel the download process. */
		public static final int describe_button_cancel_download = 0x7f0600a6;

		/** A button to stop and cancel the extraction process. */
		public static final int describe_button_cancel_extraction = 0x7f0600a7;

		/** A button to remove content. */
		public static final int describe_button_delete_document_data = 0x7f0600a8;

		/** A button to download content. */
		public static final int describe_button_download = 0x7f0600a9;

		/** A button to pause the download process. */
		public static final int describe_button_pause_download = 0x7f0600aa;

		/** A button to resume the download process. */
		public static final int describe_button_resume_download = 0x7f0600ab;

		/**
		 * A button to skip the current download.
		 */
		public static final int describe_button_skip = 0x7f0600ac;

		/** A button to start the extraction process. */
		public static final int describe_button_start_extraction = 0x7f0600ad;

		/** Describes the pause button of the player. */
		public static final int describe_player_pause = 0x7f0600ae;

		/** Describes the play button of the player. */
		public static final int describe_player_play = 0x7f0600af;

		/** Describes settings and info button. */
		public static final int describe_settings_and_info = 0x7f0600b0;

		/** Label for document actions. */
		public static final int doc_actions = 0x7f06001a;

		/** Error message on the document handling. */
		public static final int doc_archive_does_not_exist_extract_failed = 0x7f06001b;

		/** Error message on the document handling. */
		public static final int doc_archive_invalid_extract_failed = 0x7f06001c;

		/** Label for document details. */
		public static final int doc_details = 0x7f06001d;

		/** Error message on the document handling. */
		public static final int doc_doesnt_exist_copy_failed = 0x7f06001e;

		/** Error message on the document handling. */
		public static final int doc_doesnt_exist_move_failed = 0x7f06001f;

		/** Document installed state. */
		public static final int doc_installed = 0x7f060020;

		/** Parameter of a content item. */
		public static final int doc_name = 0x7f060021;

		/** Label for a document operation. */
		public static final int doc_operation = 0x7f060022;

		/** Parameter of a content item. */
		public static final int doc_version = 0x7f060023;

		/** Documents label. */
		public static final int docs = 0x7f060024;

		/** Button of the obsolete document selection dialog. */
		public static final int document_selection_obsolete_dialog_button = 0x7f0600b1;

		/** Message of the obsolete document selection dialog. */
		public static final int document_selection_obsolete_dialog_message = 0x7f0600b2;

		/** Alert dialog acceptance action. */
		public static final int done = 0x7f06006d;

		/** Download publication/content title. */
		public static final int download = 0x7f06006e;

		/** Alert message to explain how much content has to be loaded to the device. */
		public static final int download_content = 0x7f060025;

		/** Alert message to explain how much content has to be loaded to the device. */
		public static final int download_content_of_size = 0x7f060026;

		/** Download failure message. */
		public static final int download_failed = 0x7f06006f;

		/** Action to download now. */
		public static final int download_now = 0x7f060070;

		/** Download currently running. */
		public static final int download_running = 0x7f060071;

		/** Download state. */
		public static final int downloading = 0x7f060027;

		/** Progress label to show that content is being downloaded. */
		public static final int downloading_content = 0x7f060072;

		/**
		 * Progress label to show that a file is downloaded. Shows the total
		 * download size.
		 */
		public static final int downloading_size = 0x7f060028;

		/** An error occured on the document handling. */
		public static final int error = 0x7f060029;

		/** Failure alert message */
		public static final int error_creating_parent_dir_for_res = 0x7f060073;

		/** Error message on the document handling. */
		public static final int error_deleting_doc = 0x7f06002a;

		/** Error message on the document handling. */
		public static final int error_deleting_doc_with_message = 0x7f060074;

		/** Error message on deletion. */
		public static final int error_on_delete = 0x7f060075;

		/** Document is being extracted. */
		public static final int extracting = 0x7f06002b;

		/** Progress label to show that content is being extracted. */
		public static final int extracting_content = 0x7f060076;

		/** Document is being extracted. */
		public static final int extracting_doc = 0x7f06002c;

		/** Progress label to show that a document is being extracted. */
		public static final int extracting_x_of_y_items = 0x7f06002d;

		/** Parameter of a content item. */
		public static final int file_name = 0x7f06002e;

		/** Files on disk label. */
		public static final int files_on_disk = 0x7f06002f;

		/** Cancel action. */
		public static final int global_cancel = 0x7f060077;

		/** Error title. */
		public static final int global_error = 0x7f060078;

		/** Alert dialog acceptance action. */
		public static final int global_ok = 0x7f060079;

		/** Guide view. */
		public static final int guide_nav_title = 0x7f06007a;

		/** Indicator label. */
		public static final int guide_tab_title = 0x7f06007b;

		/** Help view. */
		public static final int help = 0x7f06007c;

		/** Help view. */
		public static final int help_nav_title = 0x7f06007d;

		/** Highlights content. */
		public static final int highlights_content = 0x7f06007e;

		/** Imprint view. */
		public static final int imprint = 0x7f060030;

		/** Imprint content (HTML). */
		public static final int imprint_content_html = 0x7f0600a2;

		/** Imprint view title. */
		public static final int imprint_nav_title = 0x7f060031;

		/** Info view. */
		public static final int info_nav_title = 0x7f06007f;

		/** Info. */
		public static final int info_tab_title = 0x7f060080;

		/** Install aborted state. */
		public static final int install_aborted = 0x7f060032;

		/** Install complete state. */
		public static final int install_complete = 0x7f060033;

		/** Install failed state. */
		public static final int install_failed = 0x7f060034;

		/** Install in progress state. */
		public static final int install_in_progress = 0x7f060035;

		/** Install paused state. */
		public static final int install_paused = 0x7f060036;

		/** Install state. */
		public static final int installing = 0x7f060037;

		/** Document is being installed. */
		public static final int installing_content = 0x7f060082;

		/** Message about insufficient space for download and install. */
		public static final int insufficient_space_for_dl_and_install = 0x7f060038;

		/** Alert message. */
		public static final int invalid_url = 0x7f060083;

		/** Languages label. */
		public static final int languages = 0x7f060039;

		/** Progress label for loading content. */
		public static final int loading_content = 0x7f06003a;

		/** Progress label for loading a document. */
		public static final int loading_document = 0x7f060084;

		/** Progress label to show that a document is being moved. */
		public static final int moving_document = 0x7f06003b;

		/** Progress label to show that a document is being moved. */
		public static final int moving_x_of_y_items = 0x7f06003c;

		/** Museum content. */
		public static final int museum_content = 0x7f060085;

		/** News view. */
		public static final int news_nav_title = 0x7f060086;

		/** News tab label. */
		public static final int news_tab_title = 0x7f060087;

		/** Alert dialog rejection action. */
		public static final int no = 0x7f06003d;

		/** Message that no content was found. */
		public static final int no_content_found = 0x7f06003e;

		/** Hint to the network settings. */
		public static final int no_suitable_network_connection_available = 0x7f06003f;

		/** Failure alert message */
		public static final int nonexistant_file = 0x7f060088;

		/** Error message on the document handling. */
		public static final int not_a_valid_doc_url = 0x7f060040;

		/** Message for a function that is not implemented. */
		public static final int not_implemented = 0x7f060089;

		/** Content not installed state. */
		public static final int not_installed = 0x7f060041;

		/** Alert dialog acceptance action. */
		public static final int ok = 0x7f060042;

		/** Action */
		public static final int open = 0x7f060043;

		/** Pause button. */
		public static final int pause = 0x7f06008a;

		/** Progress label for a running action. */
		public static final int performing_action = 0x7f060044;

		/** Progress label on the content update process screen. */
		public static final int preparing_download_files = 0x7f06008b;

		/** Progress label to show that items are being processed. */
		public static final int processing_x_of_y_items = 0x7f060045;

		/** Protocol version label. */
		public static final int protcol_version = 0x7f06008c;

		/** Progress label to show the received amount of a download. */
		public static final int received_x_of_y_mbytes = 0x7f06008d;

		/** Registered files label. */
		public static final int registered_files = 0x7f060046;

		/** Alert message. */
		public static final int removing_content_on_device = 0x7f06008e;

		/** Restart action. */
		public static final int restart = 0x7f06008f;

		/** Resume download button. */
		public static final int resume = 0x7f060090;

		/** Retry action. */
		public static final int retry = 0x7f060091;

		/** Root message. */
		public static final int root_message = 0x7f060092;

		/** Action to set a document as default. */
		public static final int set_as_default = 0x7f060047;

		/** Settings view. */
		public static final int settings = 0x7f060048;

		/** Settings button text. */
		public static final int settings_button_automatically_check_for_updates = 0x7f060093;

		/** Settings button text. */
		public static final int settings_button_help_title = 0x7f060094;

		/** Settings button text. */
		public static final int settings_button_imprint_title = 0x7f060095;

		/** Settings navigation title. */
		public static final int settings_nav_title = 0x7f060096;

		/** Action button on the welcome screen */
		public static final int start_button_help_title = 0x7f060049;

		/** Action button on the welcome screen */
		public static final int start_button_start_title = 0x7f06004a;

		/** Message on the welcome page. */
		public static final int start_message = 0x7f060097;

		/** Start page. */
		public static final int start_nav_title = 0x7f06004b;

		/** Progress label for starting a download. */
		public static final int starting_download = 0x7f060098;

		/** Extended content button title. */
		public static final int summary_button_extended_content_title = 0x7f06004c;

		/** Guiding content button title. */
		public static final int summary_button_guiding_content_title = 0x7f06004d;

		/** Keypad action title. */
		public static final int summary_button_keypad_title = 0x7f060099;

		/** Repeat button title. */
		public static final int summary_button_repeat_title = 0x7f06004e;

		/** Settings and info button title. */
		public static final int summary_button_settings_title = 0x7f06009a;

		/** Sync button title. */
		public static final int sync_button_details_title = 0x7f06009b;

		/** Sync view. */
		public static final int sync_nav_title = 0x7f06009c;

		/** Alert message. */
		public static final int the_is_file_too_big_for_mobile_connection = 0x7f06004f;

		/** Tour based documents. */
		public static final int tours = 0x7f060050;

		/** Progress label to show that a connection to the server is made. */
		public static final int trying_to_connect_to_server = 0x7f06009d;

		/** Unknown item. */
		public static final int unknown = 0x7f06009e;

		/** Message for an unknown command. */
		public static final int unknown_command = 0x7f06009f;

		/** Update action. */
		public static final int update = 0x7f0600a0;

		/** Message that an update is available, asking to update. */
		public static final int update_avaiable_ask_update = 0x7f0600a1;

		/** Prefix for version number. */
		public static final int version = 0x7f060051;

		/** Prefix for version number. */
		public static final int version_ = 0x7f060052;

		/** Warning title. */
		public static final int warning = 0x7f060053;

		/** Alert dialog acceptance action. */
		public static final int yes = 0x7f060054;

		/** Initiating download. */
		public static final int initiating_download = 0x7f060081;

		/** Alert message. */
		public static final int you_are_going_to_download_much_via_mobile_continue = 0x7f060055;

		/** Abort action. */
		public static final int abort = 0x7f060056;

	}

	public static final class styleable {

		/** Instance of SegmentedButtonStyle attributes. */
		public static final int[] SegmentedButton = { 0x7f010000, 0x7f010001,
				0x7f010002 };
		public static final int SegmentedButton_button_style = 0;
		public static final int SegmentedButton_text = 1;
		public static final int SegmentedButton_button_icon = 2;

		/** Styleable attributes of SubsamplingScaleImageView */
		public static final int[] SubsamplingScaleImageView = { 0x7f010003,
				0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008 };
		public static final int SubsamplingScaleImageView_src = 0;
		public static final int SubsamplingScaleImageView_assetName = 1;
		public static final int SubsamplingScaleImageView_panEnabled = 2;
		public static final int SubsamplingScaleImageView_zoomEnabled = 3;
		public static final int SubsamplingScaleImageView_quickScaleEnabled = 4;
		public static final int SubsamplingScaleImageView_tileBackgroundColor = 5;
	};

	public static final class style {

		/** Theme with black background and no title bar */
		public static final int Theme_NoTitleBar_Black = 0x7f090000;

		/** Fullscreen theme with black background and no title bar */
		public static final int Theme_NoTitleBar_Fullscreen_Black = 0x7f090001;
	}
}
