package com.baidu.browser.core;

public final class R {
    public static final class color {
        public static final int core_permission_dialog_info_color = 0x7f050140;
        public static final int core_permission_go_setting_text_color = 0x7f050141;
        public static final int core_permission_guide_icon_text_color = 0x7f050142;
    }

    public static final class dimen {
        public static final int core_permission_dialog_width = 0x7f0600d2;
        public static final int core_permission_go_setting_button_margin_top = 0x7f0600d3;
        public static final int core_permission_go_setting_cancel_button_margin_bottom = 0x7f0600d4;
        public static final int core_permission_go_setting_cancel_button_margin_left = 0x7f0600d5;
        public static final int core_permission_go_setting_padding = 0x7f0600d6;
        public static final int core_permission_go_setting_text_size = 0x7f0600d7;
        public static final int core_permission_guide_dialog_button_height = 0x7f0600d8;
        public static final int core_permission_guide_dialog_button_width = 0x7f0600d9;
        public static final int core_permission_guide_dialog_height = 0x7f0600da;
        public static final int core_permission_guide_icon_margin = 0x7f0600db;
        public static final int core_permission_guide_icon_margin_top = 0x7f0600dc;
        public static final int core_permission_guide_icon_size = 0x7f0600dd;
        public static final int core_permission_guide_icon_text_margin_top = 0x7f0600de;
        public static final int core_permission_guide_icon_text_size = 0x7f0600df;
        public static final int core_permission_guide_info_margin_top = 0x7f0600e0;
        public static final int core_permission_guide_info_size = 0x7f0600e1;
        public static final int core_permission_guide_title_size = 0x7f0600e2;
    }

    public static final class drawable {
        public static final int baseDrawable = 0x7f070000;
        public static final int core_permission_guide_next_step_button_bg = 0x7f070288;
        public static final int core_permission_location_icon = 0x7f070289;
        public static final int core_permission_phone_icon = 0x7f07028a;
        public static final int core_permission_storage_icon = 0x7f07028b;
    }

    public static final class id {
        public static final int core_permission_go_setting_button = 0x7f080514;
        public static final int core_permission_go_setting_cancel_button = 0x7f080515;
        public static final int core_permission_go_setting_message = 0x7f080516;
    }

    public static final class layout {
        public static final int core_permission_go_setting = 0x7f0a0123;
    }

    public static final class string {
        public static final int core_permission_go_setting = 0x7f0d02bc;
        public static final int core_permission_go_setting_cancel = 0x7f0d02bd;
        public static final int core_permission_go_setting_message = 0x7f0d02be;
        public static final int core_permission_go_setting_title = 0x7f0d02bf;
        public static final int core_permission_guide_info = 0x7f0d02c0;
        public static final int core_permission_guide_next_step = 0x7f0d02c1;
        public static final int core_permission_guide_title = 0x7f0d02c2;
        public static final int core_permission_location_text = 0x7f0d02c3;
        public static final int core_permission_phone_text = 0x7f0d02c4;
        public static final int core_permission_show_permission_cycle = 0x7f0d02c5;
        public static final int core_permission_storage_text = 0x7f0d02c6;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f0e0007;
        public static final int AppTheme = 0x7f0e0008;
        public static final int BdPermissionGotoSettingDialog = 0x7f0e00a3;
        public static final int BdPermissionGotoSettingTitle = 0x7f0e00a4;
        public static final int BdPermissionGuideDialog = 0x7f0e00a5;
        public static final int BdPermissionGuideTitle = 0x7f0e00a6;
        public static final int BdWaitingDialog = 0x7f0e00a7;
    }

}
