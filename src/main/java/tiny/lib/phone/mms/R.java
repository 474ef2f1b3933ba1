package tiny.lib.phone.mms;

public final class R {
	private R() {}

	public static final class styleable {
		private styleable() {}

		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_font = 3;
		public static final int FontFamilyFont_fontStyle = 4;
		public static final int FontFamilyFont_fontWeight = 5;
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int[] FontFamily = {
				0x7f0300ca, 0x7f0300cb, 0x7f0300cc, 0x7f0300cd,
				0x7f0300ce, 0x7f0300cf
		};
		public static final int[] FontFamilyFont = {
				0x01010532, 0x01010533, 0x0101053f, 0x7f0300c8,
				0x7f0300d0, 0x7f0300d1
		};
	}

	public static final class style {
		private style() {}

		public static final int TextAppearance_Compat_Notification = 0x7f0f00f3;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f0f00f4;
		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0f00f5;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f00f6;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0f00f7;
		public static final int TextAppearance_Compat_Notification_Media = 0x7f0f00f8;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f0f00f9;
		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0f00fa;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f0f00fb;
		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0f00fc;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f0f0264;
		public static final int Widget_Compat_NotificationActionText = 0x7f0f0265;
	}

	public static final class string {
		private string() {}

		public static final int status_bar_notification_info_overflow = 0x7f0e0200;
	}

	public static final class layout {
		private layout() {}

		public static final int notification_action = 0x7f0a0063;
		public static final int notification_action_tombstone = 0x7f0a0064;
		public static final int notification_media_action = 0x7f0a0065;
		public static final int notification_media_cancel_action = 0x7f0a0066;
		public static final int notification_template_big_media = 0x7f0a0067;
		public static final int notification_template_big_media_custom = 0x7f0a0068;
		public static final int notification_template_big_media_narrow = 0x7f0a0069;
		public static final int notification_template_big_media_narrow_custom = 0x7f0a006a;
		public static final int notification_template_custom_big = 0x7f0a006b;
		public static final int notification_template_icon_group = 0x7f0a006c;
		public static final int notification_template_lines_media = 0x7f0a006d;
		public static final int notification_template_media = 0x7f0a006e;
		public static final int notification_template_media_custom = 0x7f0a006f;
		public static final int notification_template_part_chronometer = 0x7f0a0070;
		public static final int notification_template_part_time = 0x7f0a0071;
	}

	public static final class integer {
		private integer() {}

		public static final int cancel_button_image_alpha = 0x7f090002;
		public static final int status_bar_notification_info_maxnum = 0x7f090011;
	}

	public static final class id {
		private id() {}

		public static final int action0 = 0x7f080006;
		public static final int action_container = 0x7f08000f;
		public static final int action_divider = 0x7f080011;
		public static final int action_image = 0x7f080012;
		public static final int action_text = 0x7f080018;
		public static final int actions = 0x7f080019;
		public static final int async = 0x7f080026;
		public static final int blocking = 0x7f080030;
		public static final int cancel_action = 0x7f080049;
		public static final int chronometer = 0x7f080051;
		public static final int end_padder = 0x7f08009e;
		public static final int forever = 0x7f0800aa;
		public static final int icon = 0x7f0800b3;
		public static final int icon_group = 0x7f0800b4;
		public static final int info = 0x7f0800bb;
		public static final int italic = 0x7f0800bc;
		public static final int line1 = 0x7f0800e0;
		public static final int line3 = 0x7f0800e1;
		public static final int media_actions = 0x7f0800f0;
		public static final int normal = 0x7f08011a;
		public static final int notification_background = 0x7f08011b;
		public static final int notification_main_column = 0x7f08011c;
		public static final int notification_main_column_container = 0x7f08011d;
		public static final int right_icon = 0x7f08018a;
		public static final int right_side = 0x7f08018b;
		public static final int status_bar_latest_event_content = 0x7f0801c2;
		public static final int text = 0x7f0801cb;
		public static final int text2 = 0x7f0801cd;
		public static final int time = 0x7f0801d6;
		public static final int title = 0x7f0801d7;
	}

	public static final class drawable {
		private drawable() {}

		public static final int ic_action_content_save_holo_dark = 0x7f070142;
		public static final int ic_action_content_save_holo_light = 0x7f070143;
		public static final int ic_contact_picture_180_holo_dark = 0x7f070158;
		public static final int ic_contact_picture_180_holo_light = 0x7f070159;
		public static final int ic_contact_picture_holo_dark = 0x7f07015a;
		public static final int ic_contact_picture_holo_light = 0x7f07015b;
		public static final int notification_action_background = 0x7f070180;
		public static final int notification_bg = 0x7f070181;
		public static final int notification_bg_low = 0x7f070182;
		public static final int notification_bg_low_normal = 0x7f070183;
		public static final int notification_bg_low_pressed = 0x7f070184;
		public static final int notification_bg_normal = 0x7f070185;
		public static final int notification_bg_normal_pressed = 0x7f070186;
		public static final int notification_icon_background = 0x7f070187;
		public static final int notification_template_icon_bg = 0x7f070188;
		public static final int notification_template_icon_low_bg = 0x7f070189;
		public static final int notification_tile_bg = 0x7f07018a;
		public static final int notify_panel_notification_icon_bg = 0x7f07018b;
	}

	public static final class dimen {
		private dimen() {}

		public static final int compat_button_inset_horizontal_material = 0x7f060051;
		public static final int compat_button_inset_vertical_material = 0x7f060052;
		public static final int compat_button_padding_horizontal_material = 0x7f060053;
		public static final int compat_button_padding_vertical_material = 0x7f060054;
		public static final int compat_control_corner_material = 0x7f060055;
		public static final int notification_action_icon_size = 0x7f060082;
		public static final int notification_action_text_size = 0x7f060083;
		public static final int notification_big_circle_margin = 0x7f060084;
		public static final int notification_content_margin_start = 0x7f060085;
		public static final int notification_large_icon_height = 0x7f060086;
		public static final int notification_large_icon_width = 0x7f060087;
		public static final int notification_main_column_padding_top = 0x7f060088;
		public static final int notification_media_narrow_margin = 0x7f060089;
		public static final int notification_right_icon_size = 0x7f06008a;
		public static final int notification_right_side_padding_top = 0x7f06008b;
		public static final int notification_small_icon_background_padding = 0x7f06008c;
		public static final int notification_small_icon_size_as_large = 0x7f06008d;
		public static final int notification_subtext_size = 0x7f06008e;
		public static final int notification_top_pad = 0x7f06008f;
		public static final int notification_top_pad_large_text = 0x7f060090;
	}

	public static final class color {
		private color() {}

		public static final int notification_action_color_filter = 0x7f05009b;
		public static final int notification_icon_bg_color = 0x7f05009c;
		public static final int notification_material_background_media_default_color = 0x7f05009d;
		public static final int primary_text_default_material_dark = 0x7f0500a4;
		public static final int ripple_material_light = 0x7f0500b0;
		public static final int secondary_text_default_material_dark = 0x7f0500b1;
		public static final int secondary_text_default_material_light = 0x7f0500b2;
	}

	public static final class bool {
		private bool() {}

		public static final int abc_action_bar_embed_tabs = 0x7f040000;
	}

	public static final class attr {
		private attr() {}

		public static final int font = 0x7f0300c8;
		public static final int fontProviderAuthority = 0x7f0300ca;
		public static final int fontProviderCerts = 0x7f0300cb;
		public static final int fontProviderFetchStrategy = 0x7f0300cc;
		public static final int fontProviderFetchTimeout = 0x7f0300cd;
		public static final int fontProviderPackage = 0x7f0300ce;
		public static final int fontProviderQuery = 0x7f0300cf;
		public static final int fontStyle = 0x7f0300d0;
		public static final int fontWeight = 0x7f0300d1;
	}
}
