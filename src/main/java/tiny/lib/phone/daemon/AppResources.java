/*
 * Holds fixed int identifiers for layouts, views and strings, grouped into three nested holders,
 * so other code can name each entry instead of writing a raw number. There is no logic here. Each
 * holder is a class that cannot be instantiated and holds only public static final ints, which
 * callers read directly. Inside each holder, values rise strictly in the same order as the names
 * sort in ASCII, so no value repeats within a holder. Each constant is a compile-time constant, so
 * javac copies its value into every class that reads it. A changed value reaches a caller only
 * after that caller is recompiled as well.
 */
package tiny.lib.phone.daemon;

/**
 * The outer class is final and only acts as a namespace for the nested holders. Callers write
 * qualified names such as AppResources.StringIds.ok, or statically import one holder's members.
 */
public final class AppResources {
	/**
	 * Declaring this private stops javac from generating a public default constructor, so no
	 * outside code can create an instance. Nothing in this file calls it.
	 */
	private AppResources() {
	}

	/**
	 * Each value here starts with the same 0x7f0a prefix in its upper 16 bits, while ViewIds uses
	 * 0x7f08 and StringIds uses 0x7f0e. Because of this, a number from one holder can never equal
	 * a number from another, and the prefix alone shows which holder a stray value came from.
	 */
	public static final class LayoutIds {
		/**
		 * This follows the outer class's pattern: the private constructor blocks instances, so all
		 * access goes through the static fields.
		 */
		private LayoutIds() {
		}

		/**
		 * The values are not contiguous. action_bar_switch is 0x7f0a001c and alert_dialog is
		 * 0x7f0a001e, and nothing is defined at 0x7f0a001d. Code must not walk a numeric range on
		 * the assumption that every number in it names an entry.
		 */
		public final static int action_bar_switch = 0x7f0a001c;
		public final static int alert_dialog = 0x7f0a001e;
		public final static int base_grouped_meta_pref = 0x7f0a0020;
		public final static int base_meta_pref = 0x7f0a0021;
		public final static int base_switch_meta_pref = 0x7f0a0022;
		public final static int help_activity = 0x7f0a0038;
		/**
		 * The six list_item_2 variants happen to take the consecutive values 0x7f0a003c through
		 * 0x7f0a0041, but no code ties one to another. Select a variant by its name, not by adding
		 * an offset to list_item_2.
		 */
		public final static int list_item_2 = 0x7f0a003c;
		public final static int list_item_2_image = 0x7f0a003d;
		public final static int list_item_2_image_multi_choice = 0x7f0a003e;
		public final static int list_item_2_image_single_choice = 0x7f0a003f;
		public final static int list_item_2_multi_choice = 0x7f0a0040;
		public final static int list_item_2_single_choice = 0x7f0a0041;
		public final static int meta_image_widget = 0x7f0a005c;
		public final static int meta_list_preference_widget = 0x7f0a005d;
		public final static int meta_separator_horizontal = 0x7f0a005f;
		/**
		 * The fifteen notification_* names fill the fifteen values from 0x7f0a0063 to 0x7f0a0071
		 * with no gap. A value added inside that run would collide with an existing constant.
		 */
		public final static int notification_action = 0x7f0a0063;
		public final static int notification_action_tombstone = 0x7f0a0064;
		public final static int notification_media_action = 0x7f0a0065;
		public final static int notification_media_cancel_action = 0x7f0a0066;
		public final static int notification_template_big_media = 0x7f0a0067;
		public final static int notification_template_big_media_custom = 0x7f0a0068;
		public final static int notification_template_big_media_narrow = 0x7f0a0069;
		public final static int notification_template_big_media_narrow_custom = 0x7f0a006a;
		public final static int notification_template_custom_big = 0x7f0a006b;
		public final static int notification_template_icon_group = 0x7f0a006c;
		public final static int notification_template_lines_media = 0x7f0a006d;
		public final static int notification_template_media = 0x7f0a006e;
		public final static int notification_template_media_custom = 0x7f0a006f;
		public final static int notification_template_part_chronometer = 0x7f0a0070;
		public final static int notification_template_part_time = 0x7f0a0071;
		/**
		 * The fourteen preference_* layouts likewise fill 0x7f0a0075 through 0x7f0a0082 without a
		 * gap, continuing the same name-then-value order.
		 */
		public final static int preference_color_picker_dialog = 0x7f0a0075;
		public final static int preference_color_picker_widget = 0x7f0a0076;
		public final static int preference_gravity_board = 0x7f0a0077;
		public final static int preference_gravity_dialog = 0x7f0a0078;
		public final static int preference_gravity_widget = 0x7f0a0079;
		public final static int preference_image_widget = 0x7f0a007a;
		public final static int preference_regex_dialog = 0x7f0a007b;
		public final static int preference_regex_dialog_item = 0x7f0a007c;
		public final static int preference_regex_editor = 0x7f0a007d;
		public final static int preference_simple_color_picker_dialog = 0x7f0a007e;
		public final static int preference_slider_dialog = 0x7f0a007f;
		public final static int preference_slider_widget = 0x7f0a0080;
		public final static int preference_time_picker_dialog = 0x7f0a0081;
		public final static int preference_vibratetype2_dialog = 0x7f0a0082;
		public final static int progress_dialog = 0x7f0a0083;
		public final static int title_spinner_item = 0x7f0a0093;
		public final static int title_spinner_item_dropdown = 0x7f0a0094;
		public final static int versions_activity = 0x7f0a0097;
		public final static int versions_warning_fragment = 0x7f0a0098;
		public final static int vibratetype_settings = 0x7f0a0099;
		public final static int warning_app_item = 0x7f0a009a;
		/**
		 * wmsg_dialog is the last and largest LayoutIds value, 0x7f0a00a4. A check such as id <=
		 * wmsg_dialog bounds the holder's range, but because of the gaps it does not prove that id
		 * is one of its constants.
		 */
		public final static int wmsg_dialog = 0x7f0a00a4;
	}

	/**
	 * Two names here, library_btn_reset and show_source, also appear in StringIds. Statically
	 * importing both holders' members makes those simple names ambiguous, so code must qualify
	 * them with their holder.
	 */
	public static final class ViewIds {
		private ViewIds() {
		}

		/**
		 * action0 sorts ahead of action_container because the digit 0 comes before the underscore
		 * in ASCII. The same byte order puts dialogText ahead of dialog_bottom_separator further
		 * down.
		 */
		public final static int action0 = 0x7f080006;
		public final static int action_container = 0x7f08000f;
		public final static int action_divider = 0x7f080011;
		public final static int action_image = 0x7f080012;
		public final static int action_text = 0x7f080018;
		public final static int actions = 0x7f080019;
		public final static int alpha_color_picker = 0x7f080023;
		public final static int appsList = 0x7f080025;
		public final static int async = 0x7f080026;
		public final static int blocking = 0x7f080030;
		public final static int btnLeft = 0x7f080038;
		public final static int btnRight = 0x7f08003a;
		public final static int button_edit_left = 0x7f08003f;
		public final static int button_edit_right = 0x7f080040;
		public final static int button_insert_pattern = 0x7f080041;
		public final static int button_insert_replace = 0x7f080042;
		public final static int button_replace_left = 0x7f080043;
		public final static int button_replace_right = 0x7f080044;
		public final static int cancel_action = 0x7f080049;
		public final static int check = 0x7f08004d;
		public final static int check_box = 0x7f08004e;
		public final static int check_enable = 0x7f08004f;
		public final static int chronometer = 0x7f080051;
		public final static int content = 0x7f08006e;
		public final static int customTimePicker = 0x7f080074;
		public final static int dialogText = 0x7f08007f;
		public final static int dialogTitle = 0x7f080080;
		public final static int dialog_bottom_separator = 0x7f080081;
		public final static int dialog_button_bar = 0x7f080082;
		public final static int dialog_button_negative = 0x7f080083;
		public final static int dialog_button_neutral = 0x7f080084;
		public final static int dialog_button_positive = 0x7f080085;
		public final static int dialog_content = 0x7f080086;
		public final static int dialog_layout = 0x7f080087;
		public final static int dialog_message = 0x7f080088;
		public final static int dialog_title = 0x7f080089;
		public final static int dialog_title_icon = 0x7f08008a;
		public final static int dialog_title_text = 0x7f08008b;
		public final static int dialog_top_separator = 0x7f08008c;
		public final static int end_padder = 0x7f08009e;
		public final static int forever = 0x7f0800aa;
		public final static int gravity_board = 0x7f0800ac;
		public final static int icon = 0x7f0800b3;
		public final static int icon_group = 0x7f0800b4;
		public final static int image = 0x7f0800b7;
		public final static int imageLeft = 0x7f0800b8;
		public final static int imageRight = 0x7f0800b9;
		public final static int info = 0x7f0800bb;
		public final static int italic = 0x7f0800bc;
		/**
		 * This is 0x7f0800c4, while StringIds.library_btn_reset is 0x7f0e00e9. Both are plain int,
		 * so passing one where the other is expected compiles without complaint and just supplies
		 * a different number.
		 */
		public final static int library_btn_reset = 0x7f0800c4;
		public final static int library_color_hex = 0x7f0800c5;
		public final static int library_color_hsv_alpha = 0x7f0800c6;
		public final static int library_color_hsv_hue = 0x7f0800c7;
		public final static int library_color_hsv_value = 0x7f0800c8;
		public final static int library_color_value = 0x7f0800c9;
		public final static int library_edit_value = 0x7f0800ca;
		public final static int library_gravity_dialog_btn_horz_center = 0x7f0800cb;
		public final static int library_gravity_dialog_btn_horz_left = 0x7f0800cc;
		public final static int library_gravity_dialog_btn_horz_right = 0x7f0800cd;
		public final static int library_gravity_dialog_btn_vert_bottom = 0x7f0800ce;
		public final static int library_gravity_dialog_btn_vert_center = 0x7f0800cf;
		public final static int library_gravity_dialog_btn_vert_top = 0x7f0800d0;
		public final static int library_gravity_dialog_horz_group = 0x7f0800d1;
		public final static int library_gravity_dialog_horz_panel = 0x7f0800d2;
		public final static int library_gravity_dialog_vert_group = 0x7f0800d3;
		public final static int library_gravity_dialog_vert_panel = 0x7f0800d4;
		public final static int library_image_res = 0x7f0800d5;
		public final static int library_image_res_disable = 0x7f0800d6;
		public final static int library_seek_value = 0x7f0800d7;
		public final static int library_widget_frame_inner = 0x7f0800d8;
		public final static int library_widget_frame_outer = 0x7f0800d9;
		public final static int library_widget_gravity_board = 0x7f0800da;
		public final static int library_widget_gravity_board_disabler = 0x7f0800db;
		public final static int library_widget_prefix = 0x7f0800dc;
		public final static int library_widget_suffix = 0x7f0800dd;
		public final static int library_widget_value = 0x7f0800de;
		/**
		 * line1 (0x7f0800e0) and line3 (0x7f0800e1) have consecutive values even though their
		 * names skip a digit. No value can be worked out from the digit in a name.
		 */
		public final static int line1 = 0x7f0800e0;
		public final static int line3 = 0x7f0800e1;
		public final static int media_actions = 0x7f0800f0;
		public final static int message = 0x7f080103;
		public final static int meta_settings_button = 0x7f08010b;
		public final static int meta_widget_image = 0x7f08010c;
		public final static int normal = 0x7f08011a;
		public final static int notification_background = 0x7f08011b;
		public final static int notification_main_column = 0x7f08011c;
		public final static int notification_main_column_container = 0x7f08011d;
		public final static int original_text = 0x7f080121;
		public final static int pattern_edit_text = 0x7f080127;
		/**
		 * Between pattern_edit_text (0x7f080127) and prefView (0x7f08017b) there is a jump of
		 * 0x54, or 84, with no ViewIds constant in between. This is the widest gap in the holder.
		 */
		public final static int prefView = 0x7f08017b;
		public final static int pref_custom_view = 0x7f08017c;
		public final static int preview_panel = 0x7f08017d;
		public final static int preview_text = 0x7f08017e;
		public final static int progress = 0x7f08017f;
		public final static int radio = 0x7f080183;
		public final static int regex_editor = 0x7f080184;
		public final static int replace_edit_text = 0x7f080186;
		public final static int right_icon = 0x7f08018a;
		public final static int right_side = 0x7f08018b;
		public final static int seek_pause_length = 0x7f08019c;
		public final static int seek_pulse_length = 0x7f08019d;
		public final static int seek_repeat_count = 0x7f08019e;
		public final static int seeks_group = 0x7f08019f;
		public final static int settings_button = 0x7f0801a5;
		/**
		 * This shares its name with StringIds.show_source but has a different value, 0x7f0801aa
		 * rather than 0x7f0e01ef, so an unqualified reference depends on which holder is imported.
		 */
		public final static int show_source = 0x7f0801aa;
		public final static int spinnerItemMainText = 0x7f0801b8;
		public final static int spinnerItemSubText = 0x7f0801b9;
		public final static int status_bar_latest_event_content = 0x7f0801c2;
		public final static int text = 0x7f0801cb;
		public final static int text1 = 0x7f0801cc;
		public final static int text2 = 0x7f0801cd;
		public final static int text_line = 0x7f0801d1;
		public final static int text_pause_length = 0x7f0801d2;
		public final static int text_pulse_length = 0x7f0801d3;
		public final static int text_repeat_count = 0x7f0801d4;
		public final static int time = 0x7f0801d6;
		public final static int title = 0x7f0801d7;
		public final static int tv_summary = 0x7f0801dc;
		public final static int tv_title = 0x7f0801dd;
		/**
		 * warning is the largest ViewIds value, 0x7f0801e4, just as action0 at 0x7f080006 is the
		 * smallest.
		 */
		public final static int warning = 0x7f0801e4;
	}

	/**
	 * This is the largest of the three holders. Each value here starts with 0x7f0e and follows the
	 * same ascending, ASCII-sorted layout as the other two.
	 */
	public static final class StringIds {
		/**
		 * Like the other holders, the private constructor blocks instances, so these ints are
		 * reached only through static access.
		 */
		private StringIds() {
		}

		/**
		 * bottom is the smallest StringIds value, 0x7f0e0026. The entries step unevenly from
		 * there, for example to 0x7f0e0027 and then 0x7f0e002a for cancel.
		 */
		public final static int bottom = 0x7f0e0026;
		public final static int bracket_close = 0x7f0e0027;
		public final static int bracket_open = 0x7f0e0028;
		public final static int cancel = 0x7f0e002a;
		public final static int center = 0x7f0e002b;
		public final static int close = 0x7f0e0030;
		public final static int confirmRestart = 0x7f0e0044;
		public final static int daemonCheckingStatus = 0x7f0e0049;
		public final static int daemonControl = 0x7f0e004a;
		public final static int daemonControlSummary = 0x7f0e004b;
		public final static int daemonControlTitle = 0x7f0e004c;
		public final static int daemonDetection = 0x7f0e004d;
		public final static int daemonErrorCommunicating = 0x7f0e004e;
		public final static int daemonOptions = 0x7f0e004f;
		public final static int daemonSlot = 0x7f0e0050;
		/**
		 * The daemonSlotStatus* names sort ahead of daemonSlotsCount because uppercase S comes
		 * before lowercase s in ASCII. Their values, 0x7f0e0051 through 0x7f0e0056, likewise come
		 * before daemonSlotsCount at 0x7f0e0057.
		 */
		public final static int daemonSlotStatusConnected = 0x7f0e0051;
		public final static int daemonSlotStatusConnecting = 0x7f0e0052;
		public final static int daemonSlotStatusCreating = 0x7f0e0053;
		public final static int daemonSlotStatusError = 0x7f0e0054;
		public final static int daemonSlotStatusInitializing = 0x7f0e0055;
		public final static int daemonSlotStatusNotExists = 0x7f0e0056;
		public final static int daemonSlotsCount = 0x7f0e0057;
		public final static int daemonStatusNotRunning = 0x7f0e0058;
		public final static int daemonStatusServiceRunning = 0x7f0e0059;
		public final static int daemonStatusTitle = 0x7f0e005a;
		public final static int daemonVersion = 0x7f0e005b;
		public final static int daemonWorkingTitle = 0x7f0e005c;
		public final static int fmt_time_hour_dec = 0x7f0e00b0;
		public final static int fmt_time_hour_frac = 0x7f0e00b1;
		public final static int fmt_time_minute = 0x7f0e00b2;
		public final static int fmt_time_second = 0x7f0e00b3;
		public final static int gettingDaemonOptions = 0x7f0e00bc;
		public final static int help_browser_title = 0x7f0e00c4;
		public final static int hex = 0x7f0e00c5;
		public final static int horizontal = 0x7f0e00c7;
		public final static int label_more = 0x7f0e00cd;
		public final static int left = 0x7f0e00d1;
		public final static int left_arrow = 0x7f0e00d4;
		/**
		 * The lib_log_* block, 0x7f0e00d9 through 0x7f0e00e8, comes before library_btn_reset at
		 * 0x7f0e00e9 because the underscore after lib sorts below the letter r.
		 */
		public final static int lib_log_appcrash_default_email = 0x7f0e00d9;
		public final static int lib_log_appcrash_email_chooser_title = 0x7f0e00da;
		public final static int lib_log_appcrash_mail_subj_text = 0x7f0e00db;
		public final static int lib_log_appcrash_text_wtf = 0x7f0e00dc;
		public final static int lib_log_crashdialog_button_close = 0x7f0e00dd;
		public final static int lib_log_crashdialog_button_send_report = 0x7f0e00de;
		public final static int lib_log_crashdialog_button_view_report = 0x7f0e00df;
		public final static int lib_log_crashdialog_collecting_message = 0x7f0e00e0;
		public final static int lib_log_crashdialog_description_hint = 0x7f0e00e1;
		public final static int lib_log_crashdialog_description_missing = 0x7f0e00e2;
		public final static int lib_log_crashdialog_message_appcrash = 0x7f0e00e3;
		public final static int lib_log_crashdialog_message_appcrash_non_fatal = 0x7f0e00e4;
		public final static int lib_log_crashdialog_title_appcrash = 0x7f0e00e5;
		public final static int lib_log_crashdialog_title_appcrash_non_fatal = 0x7f0e00e6;
		public final static int lib_log_notify_content_message = 0x7f0e00e7;
		public final static int lib_log_notify_ticker_message = 0x7f0e00e8;
		public final static int library_btn_reset = 0x7f0e00e9;
		public final static int library_preview_of_color = 0x7f0e00ea;
		public final static int license_company_name = 0x7f0e00eb;
		public final static int license_privacy_url = 0x7f0e00ec;
		public final static int message_daemon_restarted = 0x7f0e0109;
		public final static int message_restart_daemon = 0x7f0e010b;
		public final static int message_root_failed = 0x7f0e010c;
		public final static int message_root_gained = 0x7f0e010d;
		public final static int mms_save = 0x7f0e0110;
		public final static int mms_save_as = 0x7f0e0111;
		/**
		 * msgRebooting (0x7f0e0133) follows mms_save_as (0x7f0e0111) after a gap of 0x22, or 34,
		 * values. mms sorts before msg because m precedes s.
		 */
		public final static int msgRebooting = 0x7f0e0133;
		public final static int number_picker_decrement = 0x7f0e0174;
		public final static int number_picker_increment = 0x7f0e0175;
		public final static int off = 0x7f0e0179;
		public final static int ok = 0x7f0e017a;
		public final static int original = 0x7f0e017b;
		public final static int pattern = 0x7f0e017d;
		public final static int phoneServicePermissionDesc = 0x7f0e017e;
		public final static int pick_color = 0x7f0e0182;
		public final static int prefPhoneOptionsTitle = 0x7f0e019b;
		public final static int prefRilOptions = 0x7f0e019c;
		public final static int prefUseDefaultsSummary = 0x7f0e01ab;
		public final static int prefUseDefaultsTitle = 0x7f0e01ac;
		public final static int preview = 0x7f0e01b5;
		public final static int reboot_failed = 0x7f0e01be;
		public final static int regexp_editor = 0x7f0e01bf;
		public final static int replace = 0x7f0e01c3;
		public final static int result = 0x7f0e01c8;
		public final static int right = 0x7f0e01ca;
		public final static int right_arrow = 0x7f0e01cd;
		/**
		 * The six s_* names run from 0x7f0e01d5 to 0x7f0e01da in name order, which is byte,
		 * filesize, gbyte, kbyte, mbyte, tbyte, not in size order. So s_kbyte is s_byte plus 3,
		 * not plus 1, and code that picks a unit must use the name rather than an offset.
		 */
		public final static int s_byte = 0x7f0e01d5;
		public final static int s_filesize = 0x7f0e01d6;
		public final static int s_gbyte = 0x7f0e01d7;
		public final static int s_kbyte = 0x7f0e01d8;
		public final static int s_mbyte = 0x7f0e01d9;
		public final static int s_tbyte = 0x7f0e01da;
		public final static int save_mms_text = 0x7f0e01dc;
		public final static int save_mms_title = 0x7f0e01dd;
		public final static int select_alignment = 0x7f0e01ed;
		public final static int show_source = 0x7f0e01ef;
		public final static int status_bar_notification_info_overflow = 0x7f0e0200;
		public final static int summaryRestartDaemon = 0x7f0e020e;
		public final static int summary_request_root = 0x7f0e0218;
		public final static int summary_restart_device = 0x7f0e0219;
		public final static int textOff = 0x7f0e0222;
		public final static int textOn = 0x7f0e0223;
		/**
		 * The hours, minutes and seconds labels take the consecutive values 0x7f0e0228 through
		 * 0x7f0e022a. That order comes from the sorted names, not from any rule the class
		 * enforces.
		 */
		public final static int time_picker_hours = 0x7f0e0228;
		public final static int time_picker_minutes = 0x7f0e0229;
		public final static int time_picker_seconds = 0x7f0e022a;
		public final static int titleRestartDaemon = 0x7f0e023f;
		public final static int title_request_root = 0x7f0e0251;
		public final static int title_restart = 0x7f0e0252;
		public final static int title_restart_device = 0x7f0e0253;
		public final static int top = 0x7f0e0260;
		public final static int versions_dlg_left_btn = 0x7f0e0267;
		public final static int versions_dlg_right_btn = 0x7f0e0268;
		public final static int versions_dlg_title = 0x7f0e0269;
		public final static int versions_dlg_warning = 0x7f0e026a;
		public final static int vertical = 0x7f0e026b;
		public final static int vibrate_type_display_format = 0x7f0e026c;
		public final static int vibrate_type_label_enable = 0x7f0e026d;
		/**
		 * The vibrate_type_* entries fill 0x7f0e026c through 0x7f0e0271 in name order.
		 * pause_length comes before pulse_length and repeat_count because a sorts before u and r.
		 */
		public final static int vibrate_type_label_pause_length = 0x7f0e026e;
		public final static int vibrate_type_label_pulse_length = 0x7f0e026f;
		public final static int vibrate_type_label_repeat_count = 0x7f0e0270;
		public final static int vibrate_type_none = 0x7f0e0271;
		public final static int wizardDaemonPageRootGainedText = 0x7f0e0277;
		public final static int wizardDaemonPageRootGainedTitle = 0x7f0e0278;
		public final static int wizardPageDaemonDetectFailed = 0x7f0e027d;
		public final static int wizardPageDaemonDetectSuccess = 0x7f0e027e;
		/**
		 * The four wizardPageRootService* entries take 0x7f0e0287 through 0x7f0e028a. They follow
		 * the two wizardPageDaemonDetect* entries because D sorts before R.
		 */
		public final static int wizardPageRootServiceFailedSeLinuxWarning = 0x7f0e0287;
		public final static int wizardPageRootServiceFailedText = 0x7f0e0288;
		public final static int wizardPageRootServiceTestingText = 0x7f0e0289;
		public final static int wizardPageRootServiceTestingTitle = 0x7f0e028a;
		public final static int wizardRunningDetection = 0x7f0e028f;
		public final static int wizardRunningDetectionSubTitle = 0x7f0e0290;
		/**
		 * writingDaemonOptions is the largest StringIds value, 0x7f0e0292, and the last constant
		 * of the outer class.
		 */
		public final static int writingDaemonOptions = 0x7f0e0292;
	}
}
