package com.torrilin;

public final class R {
	public static final class style {
		public static final int AppBaseTheme = 2131165184;
		public static final int AppTheme = 2131165185;
	}

	public static final class id {
		/** for action bar */
		public static final int action_back = 2131427345;
		/** for dialog */
		public static final int dialog_image = 2131427380;
		public static final int dialog_msg = 2131427381;
		public static final int layout_root = 2131427379;

		public static final int feedbackview = 2131427383;
		public static final int list_header_title = 2131427477;
		public static final int set_indicator = 2131427489;
		public static final int template_list_header = 2131427382;

		/** for set-item */
		public static final int set_check_button = 2131427483;
		public static final int set_check_title = 2131427484;
		public static final int set_icon = 2131427482;
		public static final int set_info = 2131427487;
		public static final int set_simple_sub = 2131427486;
		public static final int set_simple_title = 2131427485;
		public static final int set_title = 2131427488;
		public static final int set_toggle_button = 2131427490;
		public static final int set_toggle_title = 2131427491;

	}

	public static final class drawable {
		/** for custom background */
		public static final int back_image_default = 2130837505;

		/** for custom progress bar */
		public static final int custom_progress = 2130837532;
		public static final int default_grid = 2130837533;
		public static final int filter_blue = 2130837561;
		public static final int filter_bright = 2130837562;
		public static final int filter_film = 2130837563;
		public static final int filter_gray = 2130837564;
		public static final int filter_green = 2130837565;
		public static final int filter_grid = 2130837566;
		public static final int filter_hsl100 = 2130837567;
		public static final int filter_hsl300 = 2130837568;
		public static final int filter_light = 2130837569;
		public static final int filter_lomo = 2130837570;
		public static final int filter_night = 2130837571;
		public static final int filter_orig = 2130837572;
		public static final int filter_poster = 2130837573;
		public static final int filter_purple = 2130837574;
		public static final int filter_rainbow = 2130837575;
		public static final int filter_saturation = 2130837576;
		public static final int filter_sepia = 2130837577;
		public static final int image_default = 2130837586;
		public static final int progress_image = 2130837624;
		public static final int refresh_more = 2130837640;
		public static final int setting_arrow = 2130837645;
		public static final int white_back = 2130837740;
		public static final int white_back_normal = 2130837741;
		public static final int white_back_press = 2130837742;
	}

	public static final class dimen {
		public static final int action_bar_title_font = 2131230723;
		public static final int section_title_size = 2131230751;
		/** setting */
		public static final int setting_icon_size = 2131230752;
		public static final int setting_item_height = 2131230753;
		public static final int setting_item_padding = 2131230754;
		public static final int setting_item_text_margin = 2131230755;
		public static final int setting_item_text_size = 2131230756;
	}

	public static final class layout {
		public static final int dialog_layout = 2130903050;
		public static final int feedback = 2130903051;
		public static final int section_header = 2130903074;
		public static final int set_check_item = 2130903076;
		public static final int set_descript_item = 2130903077;
		public static final int set_info_item = 2130903078;
		public static final int set_simple_item = 2130903079;
		public static final int set_toggle_item = 2130903080;
	}
	public static final class string {

		public static final int cancel = 2131099651;
		public static final int fail_load_image = 2131099652;
		public static final int feedback = 2131099706;
		public static final int lang = 2131099653;
		public static final int later = 2131099654;
		public static final int ok = 2131099655;
		public static final int rating_msg = 2131099656;
		public static final int rating_title = 2131099657;
		public static final int update_title = 2131099658;
	}
	public static final class anim {
		public static final int image_show = 2130968578;
	}

}
