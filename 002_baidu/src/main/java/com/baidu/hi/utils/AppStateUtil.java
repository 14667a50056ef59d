/*
 * Sends the app's statistics events through StatService and tells whether the app's main process
 * is in the foreground. Every reporting method hands a fixed event id to the private event helper.
 * That id is the method's own name in snake case. The method's argument goes along as the label,
 * or an empty string when the method takes none. The helper logs each event before sending it, so
 * the debug log shows events whose send then fails.
 */
package com.baidu.hi.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.baidu.hi.HiApplication;
import com.baidu.mobstat.StatService;

import java.util.List;

/**
 * Statistics events of messages, lucky money, sharing and scanning, one per method, named after
 * it, with its text as the label; and whether the app is in the foreground.
 */
public class AppStateUtil {
    /**
     * Tag for both the debug line of each event and the warning when a send throws.
     */
    private static final String TAG = "AppStateUtil";

    /**
     * Sends through the application-wide HiApplication.context, so callers need no context of
     * their own. A RuntimeException from the statistics call is logged as a warning and swallowed,
     * so a failed report never breaks the user action that triggered it; errors that are not
     * RuntimeExceptions still propagate.
     */
    private static void event(String eventId, String label) {
        // Logged before the send, so the event appears in the log even when StatService throws.
        LogUtil.d(TAG, eventId + " " + label);
        try {
            StatService.onEvent(HiApplication.context, eventId, label);
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "stat event " + eventId + ": " + e);
        }
    }

    /** Whether one of the app's processes is in the foreground. */
    public static boolean isAppOnForeground(Context context) {
        // With no context there is no package to match, so the app counts as not in the
        // foreground.
        if (context == null) {
            return false;
        }
        // Either the service or its process list may come back null; both cases give false instead
        // of throwing.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // Only a process whose name equals the package name counts, so a secondary process such as
        // package:push never matches, and its importance must be exactly IMPORTANCE_FOREGROUND;
        // e.g. package:push at FOREGROUND plus package at SERVICE importance gives false.
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        // No process matched both tests, so the app is reported as not in the foreground.
        return false;
    }

    public static void addTrace(String label) {
        // Label-taking events pass the caller's text unchanged, including a null, straight to the
        // helper.
        event("add_trace", label);
    }

    public static void appendLog(String label) {
        event("append_log", label);
    }

    public static void countNormalLuckyMoneyClick() {
        event("count_normal_lucky_money_click", "");
    }

    public static void countRandomLuckyMoneyClick() {
        event("count_random_lucky_money_click", "");
    }

    public static void logDownloadFail(String label) {
        event("log_download_fail", label);
    }

    public static void logDownloadFinish(String label) {
        event("log_download_finish", label);
    }

    public static void logDownloadWithListener(String label) {
        event("log_download_with_listener", label);
    }

    public static void logLinkClick(String label) {
        event("log_link_click", label);
    }

    public static void logListenerDownloadFail(String label) {
        event("log_listener_download_fail", label);
    }

    public static void logListenerDownloadFinish(String label) {
        event("log_listener_download_finish", label);
    }

    public static void logResendAudio(String label) {
        event("log_resend_audio", label);
    }

    public static void logShareClick(String label) {
        event("log_share_click", label);
    }

    public static void logUploadSuccess(String label) {
        event("log_upload_success", label);
    }

    public static void markChatEntered() {
        // Argument-less events send an empty string as the label; only the id tells them apart.
        event("mark_chat_entered", "");
    }

    public static void markOriginImage() {
        event("mark_origin_image", "");
    }

    public static void markTaskEnd() {
        event("mark_task_end", "");
    }

    public static void markTaskStart() {
        event("mark_task_start", "");
    }

    public static void markThumbnail() {
        event("mark_thumbnail", "");
    }

    public static void notifyUserAction() {
        event("notify_user_action", "");
    }

    public static void onCurrencyHintOpened() {
        event("on_currency_hint_opened", "");
    }

    public static void onDetailsEntryClick() {
        event("on_details_entry_click", "");
    }

    public static void onFailureDone() {
        event("on_failure_done", "");
    }

    public static void onLuckyMoneyClick() {
        event("on_lucky_money_click", "");
    }

    public static void onSendFailure() {
        event("on_send_failure", "");
    }

    public static void onSendSuccess() {
        event("on_send_success", "");
    }

    public static void onShareCardClick() {
        event("on_share_card_click", "");
    }

    public static void onSuccessDone() {
        event("on_success_done", "");
    }

    public static void onWalletEntryClick() {
        event("on_wallet_entry_click", "");
    }

    public static void onWalletOpened() {
        event("on_wallet_opened", "");
    }

    public static void onWebShareClick(String label) {
        // Same id rule as the rest: onWebShareClick becomes on_web_share_click, with the page's
        // text as label.
        event("on_web_share_click", label);
    }

    public static void recordDoubleDetail() {
        event("record_double_detail", "");
    }

    public static void recordDoubleOpen() {
        event("record_double_open", "");
    }

    public static void recordGroupDetail() {
        event("record_group_detail", "");
    }

    public static void recordGroupOpen() {
        event("record_group_open", "");
    }

    public static void recordUrlOpen(String label) {
        event("record_url_open", label);
    }

    public static void reportGlobalSearchShare() {
        event("report_global_search_share", "");
    }

    public static void reportGroupScan(String label) {
        event("report_group_scan", label);
    }

    public static void reportInnerUrlScan(String label) {
        event("report_inner_url_scan", label);
    }

    public static void reportScanResult(String label) {
        event("report_scan_result", label);
    }

    public static void reportShareTarget(String label) {
        event("report_share_target", label);
    }

    public static void reportShareToFriend(String label) {
        event("report_share_to_friend", label);
    }

    public static void reportShareToGroup(String label) {
        event("report_share_to_group", label);
    }

    public static void reportShareToTopic(String label) {
        event("report_share_to_topic", label);
    }

    public static void reportTelScan(String label) {
        event("report_tel_scan", label);
    }

    public static void reportTextScan(String label) {
        event("report_text_scan", label);
    }

    public static void reportUrlScan(String label) {
        event("report_url_scan", label);
    }

    public static void reportUserScan(String label) {
        event("report_user_scan", label);
    }

    public static void reportVCardCancel() {
        // VCard becomes v_card in the id, so the event is report_v_card_cancel, following the same
        // snake-case rule as every other id here.
        event("report_v_card_cancel", "");
    }

    public static void reportVCardConfirm() {
        event("report_v_card_confirm", "");
    }
}
