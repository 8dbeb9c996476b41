package com.solsalix.lib.dialog;

public final class R {
	public static final class anim {
		public static final int error_frame_in = 0x7f050020;
		public static final int error_x_in = 0x7f050021;
		public static final int modal_in = 0x7f050022;
		public static final int modal_out = 0x7f050023;
		public static final int success_bow_roate = 0x7f050029;
		public static final int success_mask_layout = 0x7f05002a;
	}
	public static final class attr {
		public static final int matProg_barColor = 0x7f010142;
		public static final int matProg_barSpinCycleTime = 0x7f010146;
		public static final int matProg_barWidth = 0x7f010149;
		public static final int matProg_circleRadius = 0x7f010147;
		public static final int matProg_fillRadius = 0x7f010148;
		public static final int matProg_linearProgress = 0x7f01014a;
		public static final int matProg_progressIndeterminate = 0x7f010141;
		public static final int matProg_rimColor = 0x7f010143;
		public static final int matProg_rimWidth = 0x7f010144;
		public static final int matProg_spinSpeed = 0x7f010145;
		public static final int fromDeg = 0x7f010152;
		public static final int pivotX = 0x7f010154;
		public static final int pivotY = 0x7f010155;
		public static final int rollType = 0x7f010151;
		public static final int toDeg = 0x7f010153;
	}
	public static final class color {
		public static final int bg_color_g5 = 0x7f0a00a7;
		public static final int blue_btn_bg_color = 0x7f0a00a8;
		public static final int blue_btn_bg_pressed_color = 0x7f0a00a9;
		public static final int button_text_color = 0x7f0a00ba;
		public static final int dialog_listpressedcolor = 0x7f0a00e6;
		public static final int error_stroke_color = 0x7f0a00eb;
		public static final int float_transparent = 0x7f0a00ec;
		public static final int gray_btn_bg_color = 0x7f0a00ef;
		public static final int gray_btn_bg_pressed_color = 0x7f0a00f0;
		public static final int material_blue_grey_80 = 0x7f0a00fa;
		public static final int material_blue_grey_90 = 0x7f0a00fc;
		public static final int material_blue_grey_95 = 0x7f0a00fe;
		public static final int material_deep_teal_20 = 0x7f0a0100;
		public static final int material_deep_teal_50 = 0x7f0a0102;
		public static final int red_btn_bg_color = 0x7f0a0115;
		public static final int red_btn_bg_pressed_color = 0x7f0a0116;
		public static final int selectable_item_background_pressed_color = 0x7f0a011d;
		public static final int success_stroke_color = 0x7f0a011e;
		public static final int sweet_dialog_bg_color = 0x7f0a011f;
		public static final int text_color = 0x7f0a0124;
		public static final int trans_success_stroke_color = 0x7f0a0125;
		public static final int transparent = 0x7f0a0085;
		public static final int warning_stroke_color = 0x7f0a0126;
	}
	public static final class dimen {
		public static final int alert_width = 0x7f080056;
		public static final int common_circle_width = 0x7f0800a3;
		public static final int progress_circle_radius = 0x7f0800e9;
	}
	public static final class drawable {
		public static final int blue_button_background = 0x7f020061;
		public static final int btn_blue = 0x7f0200b5;
		public static final int btn_red = 0x7f0200b9;
		public static final int btn_white = 0x7f0200ba;
		public static final int dialog_background = 0x7f0200f6;
		public static final int dialog_edit_background_white = 0x7f0200f7;
		public static final int downloading = 0x7f0200f8;
		public static final int downloading_blue = 0x7f0200f9;
		public static final int error_center_x = 0x7f020afc;
		public static final int error_circle = 0x7f020afd;
		public static final int gray_button_background = 0x7f020b08;
		public static final int icon_btn_white = 0x7f020b1a;
		public static final int icon_check = 0x7f020b1b;
		public static final int icon_check_hook = 0x7f020b1c;
		public static final int icon_warning = 0x7f020b32;
		public static final int progress_bar_loading_blue = 0x7f020b58;
		public static final int red_button_background = 0x7f020b5c;
		public static final int selectable_item_background = 0x7f020b5e;
		public static final int shape_blue_rectangle_ring = 0x7f020b91;
		public static final int success_bow = 0x7f020b9f;
		public static final int success_circle = 0x7f020ba0;
		public static final int warning_circle = 0x7f020ba5;
		public static final int warning_sigh = 0x7f020ba6;
	}
	public static final class id {
		public static final int cancel_button = 0x7f0e022a;
		public static final int confirm_button = 0x7f0e02ee;
		public static final int content_text = 0x7f0e02ed;
		public static final int custom_image = 0x7f0e02e2;
		public static final int dialog_item_check = 0x7f0e0359;
		public static final int dialog_item_view = 0x7f0e035a;
		public static final int error_frame = 0x7f0e02e3;
		public static final int error_x = 0x7f0e02e4;
		public static final int input_edittext = 0x7f0e0315;
		public static final int listview = 0x7f0e0358;
		public static final int loading = 0x7f0e02e1;
		public static final int mask_left = 0x7f0e02e7;
		public static final int mask_right = 0x7f0e02e6;
		public static final int progressWheel = 0x7f0e02eb;
		public static final int progress_dialog = 0x7f0e02ea;
		public static final int success_frame = 0x7f0e02e5;
		public static final int success_tick = 0x7f0e02e8;
		public static final int title_text = 0x7f0e02ec;
		public static final int warning_frame = 0x7f0e02e9;
		public static final int x = 0x7f0e005e;
		public static final int y = 0x7f0e005f;
		public static final int z = 0x7f0e0060;
	}
	public static final class layout {
		public static final int layout_alert_dialog = 0x7f0400c4;
		public static final int layout_data_time_picker_dialog = 0x7f0400cf;
		public static final int layout_input_dialog = 0x7f0400e2;
		public static final int layout_list_dialog = 0x7f0400e5;
		public static final int layout_list_dialog_item = 0x7f0400e6;
	}
	public static final class string {
		public static final int LOADING = 0x7f070069;
		public static final int confirm = 0x7f0700d1;
		public static final int dismiss = 0x7f0700d2;
		public static final int dialog_cancel = 0x7f0700ce;
		public static final int dialog_default_title = 0x7f0700cf;
		public static final int dialog_ok = 0x7f0700d0;
	}
	public static final class style {
		public static final int alert_dialog = 0x7f0901a4;
		/**
		 *    对话框的样式 蓝色按钮
		 */
		public static final int dialog_blue_button = 0x7f0901b4;
		/**
		 *    对话框的样式 灰色按钮
		 */
		public static final int dialog_gray_button = 0x7f0901b5;
		/**
		 *    对话框的样式 红色按钮
		 */
		public static final int dialog_red_button = 0x7f0901b6;
		/**
		 *    对话框的样式 白色输入框
		 */
		public static final int dialog_white_edittext = 0x7f0901b7;
	}
	public static final class styleable {
		/**
		 * Attributes that can be used with a ProgressWheel.
		 */
		public static final int[] ProgressWheel = {
			0x7f010141, 0x7f010142, 0x7f010143, 0x7f010144,
			0x7f010145, 0x7f010146, 0x7f010147, 0x7f010148,
			0x7f010149, 0x7f01014a
		};
		public static final int ProgressWheel_matProg_barColor = 1;
		public static final int ProgressWheel_matProg_barSpinCycleTime = 5;
		public static final int ProgressWheel_matProg_barWidth = 8;
		public static final int ProgressWheel_matProg_circleRadius = 6;
		public static final int ProgressWheel_matProg_fillRadius = 7;
		public static final int ProgressWheel_matProg_linearProgress = 9;
		public static final int ProgressWheel_matProg_progressIndeterminate = 0;
		public static final int ProgressWheel_matProg_rimColor = 2;
		public static final int ProgressWheel_matProg_rimWidth = 3;
		public static final int ProgressWheel_matProg_spinSpeed = 4;
		/**
		 * Attributes that can be used with a Rotate3dAnimation.
		 */
		public static final int[] Rotate3dAnimation = {
			0x7f010151, 0x7f010152, 0x7f010153, 0x7f010154,
			0x7f010155
		};
		public static final int Rotate3dAnimation_fromDeg = 1;
		public static final int Rotate3dAnimation_pivotX = 3;
		public static final int Rotate3dAnimation_pivotY = 4;
		public static final int Rotate3dAnimation_rollType = 0;
		public static final int Rotate3dAnimation_toDeg = 2;
	}
}
