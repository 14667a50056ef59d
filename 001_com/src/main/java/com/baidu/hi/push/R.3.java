package com.baidu.hi.push;

// The nested dimen class maps dimension resource names to their integer resource ids.
public final class R {

    public static final class dimen {
        public static final int abc_action_bar_overflow_padding_end_material=0x7f06000b;

        public static final int abc_action_bar_overflow_padding_start_material=0x7f06000c;

        public static final int abc_action_bar_progress_bar_size=0x7f06000d;

        public static final int abc_action_bar_stacked_max_height=0x7f06000e;

        public static final int abc_action_bar_stacked_tab_max_width=0x7f06000f;

        public static final int abc_action_bar_subtitle_bottom_margin_material=0x7f060010;

        public static final int abc_action_bar_subtitle_top_margin_material=0x7f060011;

        public static final int abc_action_button_min_height_material=0x7f060012;

        public static final int abc_action_button_min_width_material=0x7f060013;

        public static final int abc_action_button_min_width_overflow_material=0x7f060014;

        public static final int abc_alert_dialog_button_bar_height=0x7f060015;

        public static final int abc_alert_dialog_button_dimen=0x7f060016;

        public static final int abc_button_inset_horizontal_material=0x7f060017;

        public static final int abc_button_inset_vertical_material=0x7f060018;

        public static final int abc_button_padding_horizontal_material=0x7f060019;

        public static final int abc_button_padding_vertical_material=0x7f06001a;

        public static final int abc_cascading_menus_min_smallest_width=0x7f06001b;

        public static final int abc_config_prefDialogWidth=0x7f06001c;

        public static final int abc_control_corner_material=0x7f06001d;

        public static final int abc_control_inset_material=0x7f06001e;

        public static final int abc_control_padding_material=0x7f06001f;

        public static final int abc_dialog_fixed_height_major=0x7f060020;

        public static final int abc_dialog_fixed_height_minor=0x7f060021;

        public static final int abc_dialog_fixed_width_major=0x7f060022;

        public static final int abc_dialog_fixed_width_minor=0x7f060023;

        public static final int abc_dialog_list_padding_bottom_no_buttons=0x7f060024;

        public static final int abc_dialog_list_padding_top_no_title=0x7f060025;

        public static final int abc_dialog_min_width_major=0x7f060026;

        public static final int abc_dialog_min_width_minor=0x7f060027;

        public static final int abc_dialog_padding_material=0x7f060028;

        public static final int abc_dialog_padding_top_material=0x7f060029;

        public static final int abc_dialog_title_divider_material=0x7f06002a;

        public static final int abc_disabled_alpha_material_dark=0x7f06002b;

        public static final int abc_disabled_alpha_material_light=0x7f06002c;

        public static final int abc_dropdownitem_icon_width=0x7f06002d;

        public static final int abc_dropdownitem_text_padding_left=0x7f06002e;

        public static final int abc_dropdownitem_text_padding_right=0x7f06002f;

        public static final int abc_edit_text_inset_bottom_material=0x7f060030;

        public static final int abc_edit_text_inset_horizontal_material=0x7f060031;

        public static final int abc_edit_text_inset_top_material=0x7f060032;

        public static final int abc_floating_window_z=0x7f060033;

        public static final int abc_list_item_padding_horizontal_material=0x7f060034;

        public static final int abc_panel_menu_list_width=0x7f060035;

        public static final int abc_progress_bar_height_material=0x7f060036;

        public static final int abc_search_view_preferred_height=0x7f060037;

        public static final int abc_search_view_preferred_width=0x7f060038;

        public static final int abc_seekbar_track_background_height_material=0x7f060039;

        public static final int abc_seekbar_track_progress_height_material=0x7f06003a;

        public static final int abc_select_dialog_padding_start_material=0x7f06003b;

        public static final int abc_switch_padding=0x7f06003c;

        public static final int abc_text_size_body_1_material=0x7f06003d;

        public static final int abc_text_size_body_2_material=0x7f06003e;

        public static final int abc_text_size_button_material=0x7f06003f;

        public static final int abc_text_size_caption_material=0x7f060040;

        public static final int abc_text_size_display_1_material=0x7f060041;

        public static final int abc_text_size_display_2_material=0x7f060042;

        public static final int abc_text_size_display_3_material=0x7f060043;

        public static final int abc_text_size_display_4_material=0x7f060044;

        public static final int abc_text_size_headline_material=0x7f060045;

        public static final int abc_text_size_large_material=0x7f060046;

        public static final int abc_text_size_medium_material=0x7f060047;

        public static final int abc_text_size_menu_header_material=0x7f060048;

        public static final int abc_text_size_menu_material=0x7f060049;

        public static final int abc_text_size_small_material=0x7f06004a;

        public static final int abc_text_size_subhead_material=0x7f06004b;

        public static final int abc_text_size_subtitle_material_toolbar=0x7f06004c;

        public static final int abc_text_size_title_material=0x7f06004d;

        public static final int abc_text_size_title_material_toolbar=0x7f06004e;

        public static final int about_version_height=0x7f06004f;

        public static final int activity_horizontal_margin=0x7f060050;

        public static final int activity_vertical_margin=0x7f060051;

        public static final int add_btn_height=0x7f060052;

        public static final int add_btn_width=0x7f060053;

        public static final int app_list_item_divider_height=0x7f060054;

        public static final int bar_tab_font_size = 0x7f060064;

        public static final int bar_tab_font_top = 0x7f060065;

        public static final int bar_tab_icon_size = 0x7f060066;

        public static final int bar_tab_icon_top = 0x7f060067;

        public static final int bottom_bar_height = 0x7f0600af;

        public static final int call_card_height=0x7f0600b0;

        public static final int call_card_top_margin=0x7f0600b1;

        public static final int call_card_top_margin_small=0x7f0600b2;

        public static final int chat_expression_size=0x7f0600b4;

        public static final int chat_group_msg_top=0x7f0600b5;

        public static final int chat_head=0x7f0600b6;

        public static final int chat_img_size=0x7f0600b7;

        public static final int chat_item_audio_width=0x7f0600b8;

        public static final int chat_item_menu_height=0x7f0600b9;

        public static final int chat_left_content_left=0x7f0600ba;

        public static final int chat_list_item_video_indeterminate_pbr_height=0x7f0600bb;

        public static final int chat_list_item_video_indeterminate_pbr_width=0x7f0600bc;

        public static final int chat_list_item_video_min_height=0x7f0600bd;

        public static final int chat_list_item_video_min_width=0x7f0600be;

        public static final int chat_list_item_video_pbr_stroke_width=0x7f0600bf;

        public static final int chat_listview_padding_top=0x7f0600c0;

        public static final int chat_menu_divider_width=0x7f0600c1;

        public static final int chat_menu_height=0x7f0600c2;

        public static final int chat_menu_inner_height=0x7f0600c3;

        public static final int chat_menu_upper_height=0x7f0600c4;

        public static final int chat_msg_padding=0x7f0600c5;

        public static final int chat_opt_height=0x7f0600c6;

        public static final int chat_opt_layout_height=0x7f0600c7;

        public static final int chat_send_icon=0x7f0600c8;

        public static final int chat_send_width=0x7f0600c9;

        public static final int chat_text_size=0x7f0600ca;

        public static final int compat_button_inset_horizontal_material=0x7f0600cb;

        public static final int compat_button_inset_vertical_material=0x7f0600cc;

        public static final int compat_button_padding_horizontal_material=0x7f0600cd;

        public static final int compat_button_padding_vertical_material=0x7f0600ce;

        public static final int compat_control_corner_material=0x7f0600cf;

        public static final int conversation_item_head=0x7f0600d0;

        public static final int conversation_item_height=0x7f0600d1;

        public static final int data_free_tips_height=0x7f0600e3;

        public static final int data_free_tips_text_size=0x7f0600e4;

        public static final int data_free_tips_width=0x7f0600e5;

        public static final int dgv_overlap_if_switch_straight_line=0x7f0600e6;

        public static final int dial_all_height=0x7f0600e7;

        public static final int dial_dividing_line=0x7f0600e8;

        public static final int dial_item_height=0x7f0600e9;

        public static final int dial_num_alphabet_height=0x7f0600ea;

        public static final int dial_num_alphabet_margin_top=0x7f0600eb;

        public static final int dial_num_alphabet_size=0x7f0600ec;

        public static final int dial_num_height=0x7f0600ed;

        public static final int dial_num_margin_top=0x7f0600ee;

        public static final int dial_num_size=0x7f0600ef;

        public static final int dialog_message_height=0x7f0600f0;

        public static final int dialog_width=0x7f0600f1;

        public static final int disabled_alpha_material_dark=0x7f0600f2;

        public static final int disabled_alpha_material_light=0x7f0600f3;

        public static final int divider_height = 0x7f0600f4;

        public static final int divider_weight_2 = 0x7f0600f5;

        public static final int divider_width = 0x7f0600f6;

        public static final int done_btn_font=0x7f0600f7;

        public static final int drag_item_normal_height=0x7f060104;

        public static final int edit_delete_size=0x7f060148;

        public static final int express_icon_size=0x7f060149;

        public static final int express_popup_margin=0x7f06014a;

        public static final int express_tab_width=0x7f06014b;

        public static final int f_0=0x7f06014c;

        public static final int f_1=0x7f06014d;

        public static final int f_10=0x7f06014e;

        public static final int f_12=0x7f06014f;

        public static final int f_13=0x7f060150;

        public static final int f_2=0x7f060151;

        public static final int f_3=0x7f060152;

        public static final int f_4=0x7f060153;

        public static final int f_5=0x7f060154;

        public static final int f_6=0x7f060155;

        public static final int f_7=0x7f060156;

        public static final int f_8=0x7f060157;

        public static final int f_9=0x7f060158;

        public static final int fastscroll_default_thickness=0x7f060159;

        public static final int fastscroll_margin=0x7f06015a;

        public static final int fastscroll_minimum_range=0x7f06015b;

        public static final int fiend_data_padding=0x7f06015c;

        public static final int folder_photo_checkbox_width=0x7f06015d;

        public static final int font_10 = 0x7f06015e;

        public static final int font_12 = 0x7f06015f;

        public static final int font_14 = 0x7f060160;

        public static final int font_16 = 0x7f060161;

        public static final int font_18 = 0x7f060162;

        public static final int font_20 = 0x7f060163;

        public static final int font_22 = 0x7f060164;

        public static final int font_24 = 0x7f060165;

        public static final int font_26 = 0x7f060166;

        public static final int font_28 = 0x7f060167;

        public static final int font_30 = 0x7f060168;

        public static final int font_32 = 0x7f060169;

        public static final int font_34 = 0x7f06016a;

        public static final int font_36 = 0x7f06016b;

        public static final int font_38 = 0x7f06016c;

        public static final int font_40 = 0x7f06016d;

        public static final int font_46 = 0x7f06016e;

        public static final int font_security_privacy=0x7f06016f;

        public static final int font_setting=0x7f060170;

        public static final int font_share_target_tab=0x7f060171;

        public static final int forward_btn_size=0x7f060172;

        public static final int general_margin=0x7f060173;

        public static final int general_margin_2=0x7f060174;

        public static final int glowpadview_glow_radius=0x7f060175;

        public static final int glowpadview_inner_radius=0x7f060176;

        public static final int glowpadview_snap_margin=0x7f060177;

        public static final int glowpadview_target_placement_radius=0x7f060178;

        public static final int grid_border=0x7f060179;

        public static final int grid_express_image_size=0x7f06017a;

        public static final int gridview_checkbox_padding=0x7f06017b;

        public static final int gridview_divider_padding=0x7f06017c;

        public static final int h_1=0x7f06017d;

        public static final int h_10=0x7f06017e;

        public static final int h_11=0x7f06017f;

        public static final int h_12=0x7f060180;

        public static final int h_13=0x7f060181;

        public static final int h_14=0x7f060182;

        public static final int h_2=0x7f060183;

        public static final int h_21=0x7f060184;

        public static final int h_22=0x7f060185;

        public static final int h_23=0x7f060186;

        public static final int h_24=0x7f060187;

        public static final int h_25=0x7f060188;

        public static final int h_26=0x7f060189;

        public static final int h_27=0x7f06018a;

        public static final int h_28=0x7f06018b;

        public static final int h_29=0x7f06018c;

        public static final int h_3=0x7f06018d;

        public static final int h_30=0x7f06018e;

        public static final int h_31=0x7f06018f;

        public static final int h_4=0x7f060190;

        public static final int h_5=0x7f060191;

        public static final int h_6=0x7f060192;

        public static final int h_7=0x7f060193;

        public static final int h_8=0x7f060194;

        public static final int h_9=0x7f060195;

        public static final int half_padding=0x7f060196;

        public static final int head=0x7f060197;

        public static final int head_layout_margin=0x7f060198;

        public static final int header_footer_left_right_padding=0x7f060199;

        public static final int header_footer_top_bottom_padding=0x7f06019a;

        public static final int highlight_alpha_material_colored=0x7f06019b;

        public static final int highlight_alpha_material_dark=0x7f06019c;

        public static final int highlight_alpha_material_light=0x7f06019d;

        public static final int hint_alpha_material_dark=0x7f06019e;

        public static final int hint_alpha_material_light=0x7f06019f;

        public static final int hint_pressed_alpha_material_dark=0x7f0601a0;

        public static final int hint_pressed_alpha_material_light=0x7f0601a1;

        public static final int hw_1 = 0x7f0601a3;

        public static final int hw_2 = 0x7f0601a4;

        public static final int hw_3 = 0x7f0601a5;

        public static final int hw_4 = 0x7f0601a6;

        public static final int hw_5 = 0x7f0601a7;

        public static final int hw_6 = 0x7f0601a8;

        public static final int hw_7 = 0x7f0601a9;

        public static final int incoming_call_widget_asset_margin = 0x7f0601aa;

        public static final int incoming_call_widget_circle_size = 0x7f0601ab;

        public static final int indicator_corner_radius=0x7f0601ac;

        public static final int indicator_internal_padding=0x7f0601ad;

        public static final int indicator_right_padding=0x7f0601ae;

        public static final int info_btn_font=0x7f0601af;

        public static final int info_btn_font_2=0x7f0601b0;

        public static final int info_desc_font=0x7f0601b1;

        public static final int item_height=0x7f0601b2;

        public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f0601b3;

        public static final int item_touch_helper_swipe_escape_max_velocity=0x7f0601b4;

        public static final int item_touch_helper_swipe_escape_velocity=0x7f0601b5;

        public static final int keyguard_lockscreen_outerring_diameter = 0x7f0601b6;

        public static final int letter_search_bar_font_size=0x7f0601b7;

        public static final int list_header_btndownload_height = 0x7f0601b8;

        public static final int list_header_btndownload_margin = 0x7f0601b9;

        public static final int list_header_btndownload_text_size = 0x7f0601ba;

        public static final int list_header_btndownload_width = 0x7f0601bb;

        public static final int list_header_desc_text_size = 0x7f0601bc;

        public static final int list_header_recommend_size=0x7f0601bd;

        public static final int list_header_recommend_text_size=0x7f0601be;

        public static final int list_header_title_text_size = 0x7f0601bf;

        public static final int list_item_btnradio_margin=0x7f0601c0;

        public static final int list_item_btnradio_size=0x7f0601c1;

        public static final int list_item_header=0x7f0601c2;

        public static final int list_item_height=0x7f0601c3;

        public static final int list_item_height_myself=0x7f0601c4;

        public static final int list_item_height_myself_half=0x7f0601c5;

        public static final int list_item_icon_margin_common=0x7f0601c6;

        public static final int list_item_icon_margin_left=0x7f0601c7;

        public static final int list_item_msg_top=0x7f0601c8;

        public static final int list_item_name_top=0x7f0601c9;

        public static final int list_item_name_top_small=0x7f0601ca;

        public static final int list_item_title_text_size = 0x7f0601cb;

        public static final int login_account_height=0x7f0601d5;

        public static final int login_accout_paddingleft=0x7f0601d6;

        public static final int login_textsize=0x7f0601d7;

        public static final int login_top_textsize=0x7f0601d8;

        public static final int login_topbutton_height=0x7f0601d9;

        public static final int m_1=0x7f0601da;

        public static final int m_2=0x7f0601db;

        public static final int m_3=0x7f0601dc;

        public static final int m_4=0x7f0601dd;

        public static final int m_5=0x7f0601de;

        public static final int m_6=0x7f0601df;

        public static final int m_7=0x7f0601e0;

        public static final int m_black=0x7f0601e1;

        public static final int m_blue=0x7f0601e2;

        public static final int m_green = 0x7f0601e3;

        public static final int m_orange = 0x7f0601e4;

        public static final int m_pink=0x7f0601e5;

        public static final int m_red = 0x7f0601e6;

        public static final int main_activity_always_text_margin=0x7f0601e7;

        public static final int main_activity_always_text_size=0x7f0601e8;

        public static final int main_activity_bottom_height = 0x7f0601e9;

        public static final int main_activity_btnalways_size=0x7f0601ea;

        public static final int main_activity_btnok_height=0x7f0601eb;

        public static final int main_activity_btnok_margin=0x7f0601ec;

        public static final int main_activity_groupalways_height=0x7f0601ed;

        public static final int main_activity_groupalways_margin=0x7f0601ee;

        public static final int main_activity_tilte_height=0x7f0601ef;

        public static final int main_activity_tilte_margin=0x7f0601f0;

        public static final int main_activity_tilte_text=0x7f0601f1;

        public static final int max_panel_height=0x7f0601f2;

        public static final int min_keyboard_height=0x7f0601f3;

        public static final int min_panel_height=0x7f0601f4;

        public static final int more_sig_marginTop = 0x7f0601f5;

        public static final int more_status_icon_margin_left = 0x7f0601f6;

        public static final int more_status_icon_size = 0x7f0601f7;

        public static final int msg_schema_set_btn_bottom = 0x7f0601f8;

        public static final int navibar_button_width=0x7f0601f9;

        public static final int navibar_center_btn_height = 0x7f0601fa;

        public static final int navibar_center_btn_width = 0x7f0601fb;

        public static final int navibar_center_btn_width_for_2tab = 0x7f0601fc;

        public static final int navibar_center_btns_height=0x7f0601fd;

        public static final int navibar_center_btns_width=0x7f0601fe;

        public static final int navibar_forward_menu_location_offset=0x7f0601ff;

        public static final int navibar_height=0x7f060200;

        public static final int navibar_progressbar_size=0x7f060201;

        public static final int navibar_text_max_width=0x7f060202;

        public static final int navibar_text_max_width2=0x7f060203;

        public static final int newRoundCornerRadius=0x7f060204;

        public static final int notification_action_icon_size=0x7f060205;

        public static final int notification_action_text_size=0x7f060206;

        public static final int notification_big_circle_margin = 0x7f060208;

        public static final int notification_content_margin_start = 0x7f060209;

        public static final int notification_large_icon_height = 0x7f06020a;

        public static final int notification_large_icon_width = 0x7f06020b;

        public static final int notification_main_column_padding_top = 0x7f06020c;

        public static final int notification_media_narrow_margin = 0x7f06020d;

        public static final int notification_right_icon_size = 0x7f06020e;

        public static final int notification_right_side_padding_top = 0x7f06020f;

        public static final int notification_small_icon_background_padding = 0x7f060210;

        public static final int notification_small_icon_size_as_large = 0x7f060211;

        public static final int notification_subtext_size=0x7f060212;

        public static final int notification_top_pad=0x7f060213;

        public static final int notification_top_pad_large_text=0x7f060214;

        public static final int ovalCornerRadius=0x7f060215;

        public static final int page_margin_bottom = 0x7f060216;

        public static final int personal_data_head_size=0x7f060227;

        public static final int pop_offset=0x7f060228;

        public static final int pop_width=0x7f060229;

        public static final int pop_width_dif=0x7f06022a;

        public static final int public_account_detail_head = 0x7f06022b;

        public static final int pull_header_icon_size=0x7f06022c;

        public static final int px_1 = 0x7f06022e;

        public static final int px_10 = 0x7f06022f;

        public static final int px_100 = 0x7f060230;

        public static final int px_101 = 0x7f060231;

        public static final int px_102 = 0x7f060232;

        public static final int px_103 = 0x7f060233;

        public static final int px_104 = 0x7f060234;

        public static final int px_105 = 0x7f060235;

        public static final int px_106 = 0x7f060236;

        public static final int px_107 = 0x7f060237;

        public static final int px_108 = 0x7f060238;

        public static final int px_109 = 0x7f060239;

        public static final int px_11 = 0x7f06023a;

        public static final int px_110 = 0x7f06023b;

        public static final int px_111 = 0x7f06023c;

        public static final int px_112 = 0x7f06023d;

        public static final int px_113 = 0x7f06023e;

        public static final int px_114 = 0x7f06023f;

        public static final int px_115 = 0x7f060240;

        public static final int px_116 = 0x7f060241;

        public static final int px_117 = 0x7f060242;

        public static final int px_118 = 0x7f060243;

        public static final int px_119 = 0x7f060244;

        public static final int px_12 = 0x7f060245;

        public static final int px_120 = 0x7f060246;

        public static final int px_121 = 0x7f060247;

        public static final int px_122 = 0x7f060248;

        public static final int px_123 = 0x7f060249;

        public static final int px_124 = 0x7f06024a;

        public static final int px_125 = 0x7f06024b;

        public static final int px_126 = 0x7f06024c;

        public static final int px_127 = 0x7f06024d;

        public static final int px_128 = 0x7f06024e;

        public static final int px_129 = 0x7f06024f;

        public static final int px_13 = 0x7f060250;

        public static final int px_130 = 0x7f060251;

        public static final int px_131 = 0x7f060252;

        public static final int px_132 = 0x7f060253;

        public static final int px_133 = 0x7f060254;

        public static final int px_134 = 0x7f060255;

        public static final int px_135 = 0x7f060256;

        public static final int px_136 = 0x7f060257;

        public static final int px_137 = 0x7f060258;

        public static final int px_138 = 0x7f060259;

        public static final int px_139 = 0x7f06025a;

        public static final int px_14 = 0x7f06025b;

        public static final int px_140 = 0x7f06025c;

        public static final int px_141 = 0x7f06025d;

        public static final int px_142 = 0x7f06025e;

        public static final int px_143 = 0x7f06025f;

        public static final int px_144 = 0x7f060260;

        public static final int px_145 = 0x7f060261;

        public static final int px_146 = 0x7f060262;

        public static final int px_147 = 0x7f060263;

        public static final int px_148 = 0x7f060264;

        public static final int px_149 = 0x7f060265;

        public static final int px_15 = 0x7f060266;

        public static final int px_150 = 0x7f060267;

        public static final int px_151 = 0x7f060268;

        public static final int px_152 = 0x7f060269;

        public static final int px_153 = 0x7f06026a;

        public static final int px_154 = 0x7f06026b;

        public static final int px_155 = 0x7f06026c;

        public static final int px_156 = 0x7f06026d;

        public static final int px_157 = 0x7f06026e;

        public static final int px_158 = 0x7f06026f;

        public static final int px_159 = 0x7f060270;

        public static final int px_16 = 0x7f060271;

        public static final int px_160 = 0x7f060272;

        public static final int px_161 = 0x7f060273;

        public static final int px_162 = 0x7f060274;

        public static final int px_163 = 0x7f060275;

        public static final int px_164 = 0x7f060276;

        public static final int px_165 = 0x7f060277;

        public static final int px_166 = 0x7f060278;

        public static final int px_167 = 0x7f060279;

        public static final int px_168 = 0x7f06027a;

        public static final int px_169 = 0x7f06027b;

        public static final int px_17 = 0x7f06027c;

        public static final int px_170 = 0x7f06027d;

        public static final int px_171 = 0x7f06027e;

        public static final int px_172 = 0x7f06027f;

        public static final int px_173 = 0x7f060280;

        public static final int px_174 = 0x7f060281;

        public static final int px_175 = 0x7f060282;

        public static final int px_176 = 0x7f060283;

        public static final int px_177 = 0x7f060284;

        public static final int px_178 = 0x7f060285;

        public static final int px_179 = 0x7f060286;

        public static final int px_18 = 0x7f060287;

        public static final int px_180 = 0x7f060288;

        public static final int px_181 = 0x7f060289;

        public static final int px_19 = 0x7f06028a;

        public static final int px_2 = 0x7f06028b;

        public static final int px_20 = 0x7f06028c;

        public static final int px_204 = 0x7f06028d;

        public static final int px_21 = 0x7f06028e;

        public static final int px_211 = 0x7f06028f;

        public static final int px_215 = 0x7f060290;

        public static final int px_22 = 0x7f060291;

        public static final int px_23 = 0x7f060292;

        public static final int px_24 = 0x7f060293;

        public static final int px_240 = 0x7f060294;

        public static final int px_246 = 0x7f060295;

        public static final int px_25 = 0x7f060296;
    }
}
