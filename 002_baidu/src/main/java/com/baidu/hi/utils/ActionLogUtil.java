package com.baidu.hi.utils;

import android.content.Context;

import com.baidu.hi.HiApplication;
import com.baidu.mobstat.StatService;

/**
 * Records what the user does (taps, searches, shares, settings) and a few facts about the
 * connection as statistics events; each method is one event, named after it, with its text as
 * the label.
 */
public class ActionLogUtil {
    private static final String TAG = "ActionLogUtil";

    private static void event(String eventId, String label) {
        LogUtil.d(TAG, eventId + " " + label);
        try {
            StatService.onEvent(HiApplication.context, eventId, label);
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "stat event " + eventId + ": " + e);
        }
    }

    /** Ends the statistics page session of the activity. */
    public static void onActivityPause(Context context) {
        try {
            StatService.onPause(context);
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "stat pause: " + e);
        }
    }

    /** Starts the statistics page session of the activity. */
    public static void onActivityResume(Context context) {
        try {
            StatService.onResume(context);
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "stat resume: " + e);
        }
    }

    public static void log(String label) {
        event("log", label);
    }

    public static void logAction(String label) {
        event("log_action", label);
    }

    public static void logAction() {
        event("log_action", "");
    }

    public static void logAddFriendOrGroupOpen() {
        event("log_add_friend_or_group_open", "");
    }

    public static void logCancelShare() {
        event("log_cancel_share", "");
    }

    public static void logCheckUpdateClick() {
        event("log_check_update_click", "");
    }

    public static void logDatabaseError(String label) {
        event("log_database_error", label);
    }

    public static void logExitDesktop() {
        event("log_exit_desktop", "");
    }

    public static void logFileAssistantClick() {
        event("log_file_assistant_click", "");
    }

    public static void logGlobalSearch() {
        event("log_global_search", "");
    }

    public static void logKickoutMobileClick() {
        event("log_kickout_mobile_click", "");
    }

    public static void logKickoutPcClick() {
        event("log_kickout_pc_click", "");
    }

    public static void logOnlinePushSwitch() {
        event("log_online_push_switch", "");
    }

    public static void logOnlineSettingOff() {
        event("log_online_setting_off", "");
    }

    public static void logOpenGroupQr(String label) {
        event("log_open_group_qr", label);
    }

    public static void logOpenPersonalQr(String label) {
        event("log_open_personal_qr", label);
    }

    public static void logOpenQr(String label) {
        event("log_open_qr", label);
    }

    public static void logPickPics() {
        event("log_pick_pics", "");
    }

    public static void logRecordStart(String label) {
        event("log_record_start", label);
    }

    public static void logSaveQr(String label) {
        event("log_save_qr", label);
    }

    public static void logShareCancel() {
        event("log_share_cancel", "");
    }

    public static void logStaffPhoneClick() {
        event("log_staff_phone_click", "");
    }

    public static void logTakePic() {
        event("log_take_pic", "");
    }

    public static void onForwardCancel() {
        event("on_forward_cancel", "");
    }

    public static void recordServerAddress(String label) {
        event("record_server_address", label);
    }

    public static void recordServerAddressRequest(String label) {
        event("record_server_address_request", label);
    }

    public static void recordSuspendButtonOff() {
        event("record_suspend_button_off", "");
    }

    public static void recordSyncSwitch(String label) {
        event("record_sync_switch", label);
    }

    public static void reportEnterSearch() {
        event("report_enter_search", "");
    }

    public static void reportFriendClick() {
        event("report_friend_click", "");
    }

    public static void reportGroupClick() {
        event("report_group_click", "");
    }

    public static void reportPublicClick() {
        event("report_public_click", "");
    }

    public static void reportRoamMsgMore() {
        event("report_roam_msg_more", "");
    }

    public static void reportSearchAbandon() {
        event("report_search_abandon", "");
    }

    public static void reportSearchCancel() {
        event("report_search_cancel", "");
    }

    public static void reportSearchStart() {
        event("report_search_start", "");
    }

    public static void reportStaffClick() {
        event("report_staff_click", "");
    }

    public static void reportStaffSearch() {
        event("report_staff_search", "");
    }

    public static void reportTopicClick() {
        event("report_topic_click", "");
    }

    public static void logRecordCancel(String label) {
        event("log_record_cancel", label);
    }
}
