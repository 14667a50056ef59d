/*
 * Sends usage-analytics events through StatService.onEvent, one static method per event id, and
 * every event call passes the activity BaseActivity reports as topmost at call time as the
 * context. Most methods label the event with getEappFlag, which reads the account state at the
 * moment of the call and yields "1" or "0". Others pass the caller's value, a fixed string, the
 * flag joined to a value by "#", or null. recordResume and recordPause forward page lifecycle to
 * StatService and swallow its exceptions. The class holds no state, so its methods may be called
 * in any order.
 */
package com.baidu.hi.utils;

import android.content.Context;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.mobstat.StatService;

/**
 * 统计事件
 */
public class StatEvents {
    /**
     * Pattern used by most methods below: the event id is a fixed string and the label is
     * getEappFlag(). This splits each event between an eapp account ("1") and anything else,
     * including no signed-in user ("0").
     */
    public static void reportReceiptIconClick() {
        StatService.onEvent(BaseActivity.getTopActivity(), "receipt_icon_click", getEappFlag());
    }

    /**
     * Deletion events follow the same pattern. The label is computed afresh on each call, so an
     * event fired before login is labelled "0".
     */
    public static void reportSingleConvDelete() {
        StatService.onEvent(BaseActivity.getTopActivity(), "single_conv_delete", getEappFlag());
    }

    public static void reportMsgDeleteInitiative() {
        StatService.onEvent(BaseActivity.getTopActivity(), "msg_delete_initiative", getEappFlag());
    }

    /**
     * The id string is passed to StatService unchanged, mixed-case "AIO" suffix included, and each
     * vcard event below has its own id.
     */
    public static void reportVcardIconClick() {
        StatService.onEvent(BaseActivity.getTopActivity(), "click_vcard_icon_in_AIO", getEappFlag());
    }

    public static void reportVcardSend() {
        StatService.onEvent(BaseActivity.getTopActivity(), "click_vcard_send", getEappFlag());
    }

    public static void reportVcardCancel() {
        StatService.onEvent(BaseActivity.getTopActivity(), "click_vcard_cancel", getEappFlag());
    }

    public static void reportVcardSelectorCancel() {
        StatService.onEvent(BaseActivity.getTopActivity(), "click_vcard_selector_cancel", getEappFlag());
    }

    public static void reportVcardDetailClick() {
        StatService.onEvent(BaseActivity.getTopActivity(), "click_vcard_for_detail", getEappFlag());
    }

    /**
     * Lucky-money events start here. The label slot already carries the eapp flag, so the origin
     * of a record or detail check (bottom, receive, send) is encoded in the event id instead.
     */
    public static void reportMyLmRecordFromBottom() {
        StatService.onEvent(BaseActivity.getTopActivity(), "my_lm_record_from_bottom", getEappFlag());
    }

    public static void reportCheckLmFromReceive() {
        StatService.onEvent(BaseActivity.getTopActivity(), "check_each_lm_from_receive", getEappFlag());
    }

    public static void reportCheckLmFromSend() {
        StatService.onEvent(BaseActivity.getTopActivity(), "check_each_lm_from_send", getEappFlag());
    }

    /**
     * Normal and random variants likewise get separate ids for open and detail, which leaves the
     * eapp flag as the only label.
     */
    public static void reportNormalLuckyMoneyOpen() {
        StatService.onEvent(BaseActivity.getTopActivity(), "normal_lucky_money_open", getEappFlag());
    }

    public static void reportRandomLuckyMoneyOpen() {
        StatService.onEvent(BaseActivity.getTopActivity(), "random_lucky_money_open", getEappFlag());
    }

    public static void reportNormalLuckyMoneyDetail() {
        StatService.onEvent(BaseActivity.getTopActivity(), "normal_lucky_money_detail", getEappFlag());
    }

    public static void reportRandomLuckyMoneyDetail() {
        StatService.onEvent(BaseActivity.getTopActivity(), "random_lucky_money_detail", getEappFlag());
    }

    public static void reportLuckyMoneyReceived() {
        StatService.onEvent(BaseActivity.getTopActivity(), "lucky_money_received", getEappFlag());
    }

    public static void reportLuckyMoneySend() {
        StatService.onEvent(BaseActivity.getTopActivity(), "lucky_money_send", getEappFlag());
    }

    public static void reportMyLuckyMoneyClick() {
        StatService.onEvent(BaseActivity.getTopActivity(), "click_my_lucky_money", getEappFlag());
    }

    public static void reportGetMoneyClick() {
        StatService.onEvent(BaseActivity.getTopActivity(), "click_get_money", getEappFlag());
    }

    public static void reportDoubleLuckyMoneyClick() {
        StatService.onEvent(BaseActivity.getTopActivity(), "double_lucky_money_click", getEappFlag());
    }

    public static void reportMultiLuckyMoneyClick() {
        StatService.onEvent(BaseActivity.getTopActivity(), "multi_lucky_money_click", getEappFlag());
    }

    /**
     * Unlike its neighbours, this event passes a null label, so it carries no eapp flag and is not
     * split by account type. The same holds for reportNormalLuckyMoneyClick.
     */
    public static void reportRandomLuckyMoneyClick() {
        StatService.onEvent(BaseActivity.getTopActivity(), "random_lucky_money_click", null);
    }

    public static void reportNormalLuckyMoneyClick() {
        StatService.onEvent(BaseActivity.getTopActivity(), "normal_lucky_money_click", null);
    }

    /**
     * Send success and send failure are reported as two ids rather than one id with an outcome
     * label.
     */
    public static void reportMsgSendSucc() {
        StatService.onEvent(BaseActivity.getTopActivity(), "msg_send_succ", getEappFlag());
    }

    public static void reportMsgSendFail() {
        StatService.onEvent(BaseActivity.getTopActivity(), "msg_send_fail", getEappFlag());
    }

    /**
     * Login attempt, success and failure are three ids. getEappFlag reads the current user, so an
     * attempt reported before a user exists is labelled "0" whatever the account turns out to be.
     */
    public static void reportUserLogin() {
        StatService.onEvent(BaseActivity.getTopActivity(), "user_login", getEappFlag());
    }

    public static void reportUserLoginSuccess() {
        StatService.onEvent(BaseActivity.getTopActivity(), "user_login_success", getEappFlag());
    }

    public static void reportUserLoginFailure() {
        StatService.onEvent(BaseActivity.getTopActivity(), "user_login_failure", getEappFlag());
    }

    public static void reportContactOpen() {
        StatService.onEvent(BaseActivity.getTopActivity(), "contact_open", getEappFlag());
    }

    public static void reportContactBarClick() {
        StatService.onEvent(BaseActivity.getTopActivity(), "contact_bar_click", getEappFlag());
    }

    public static void reportSearchGroups() {
        StatService.onEvent(BaseActivity.getTopActivity(), "search_groups", getEappFlag());
    }

    public static void reportJoinGroups() {
        StatService.onEvent(BaseActivity.getTopActivity(), "join_groups", getEappFlag());
    }

    public static void reportCheckUpdate() {
        StatService.onEvent(BaseActivity.getTopActivity(), "check_update", getEappFlag());
    }

    /**
     * Kicking out a PC session, kicking out a mobile session and disabling multi-peer online each
     * have their own id.
     */
    public static void reportKickoutPc() {
        StatService.onEvent(BaseActivity.getTopActivity(), "kickout_pc", getEappFlag());
    }

    public static void reportKickoutMobile() {
        StatService.onEvent(BaseActivity.getTopActivity(), "kickout_mobile", getEappFlag());
    }

    public static void reportDisableMultiPeerOnline() {
        StatService.onEvent(BaseActivity.getTopActivity(), "disable_multipeer_online", getEappFlag());
    }

    /**
     * Global search events: one for the search itself, one per result category (friend, group,
     * topic, public, staff), one for cancel, and follow-up actions on staff, public and friend
     * results.
     */
    public static void reportGlobalSearch() {
        StatService.onEvent(BaseActivity.getTopActivity(), "global_search", getEappFlag());
    }

    public static void reportGlobalSearchFriend() {
        StatService.onEvent(BaseActivity.getTopActivity(), "global_search_friend", getEappFlag());
    }

    public static void reportGlobalSearchGroup() {
        StatService.onEvent(BaseActivity.getTopActivity(), "global_search_group", getEappFlag());
    }

    public static void reportGlobalSearchTopic() {
        StatService.onEvent(BaseActivity.getTopActivity(), "global_search_topic", getEappFlag());
    }

    public static void reportGlobalSearchPublic() {
        StatService.onEvent(BaseActivity.getTopActivity(), "global_search_public", getEappFlag());
    }

    public static void reportGlobalSearchStaff() {
        StatService.onEvent(BaseActivity.getTopActivity(), "global_search_staff", getEappFlag());
    }

    public static void reportGlobalSearchCancel() {
        StatService.onEvent(BaseActivity.getTopActivity(), "global_search_cancel", getEappFlag());
    }

    public static void reportGlobalSearchStaffClick() {
        StatService.onEvent(BaseActivity.getTopActivity(), "global_search_staff_click", getEappFlag());
    }

    public static void reportGlobalSearchStaffPhone() {
        StatService.onEvent(BaseActivity.getTopActivity(), "global_search_staff_phone", getEappFlag());
    }

    public static void reportGlobalSearchStaffDetail() {
        StatService.onEvent(BaseActivity.getTopActivity(), "global_search_staff_detail", getEappFlag());
    }

    public static void reportGlobalSearchPublicShare() {
        StatService.onEvent(BaseActivity.getTopActivity(), "global_search_public_share", getEappFlag());
    }

    public static void reportGlobalSearchFriendPhone() {
        StatService.onEvent(BaseActivity.getTopActivity(), "global_search_friend_phone", getEappFlag());
    }

    /**
     * From here the JS-SDK upload and multi-peer manage events delegate to reportEventWithFlag. It
     * sends exactly what the inline onEvent form above sends.
     */
    public static void reportJssdkUploadCameraOpen() {
        reportEventWithFlag("jssdk_upload_camera_open");
    }

    public static void reportJssdkUploadAlbumOpen() {
        reportEventWithFlag("jssdk_upload_ablum_open");
    }

    public static void reportJssdkUploadStart() {
        reportEventWithFlag("jssdk_upload_start");
    }

    public static void reportJssdkUploadSuccess() {
        reportEventWithFlag("jssdk_upload_success");
    }

    public static void reportJssdkUploadOriginal() {
        reportEventWithFlag("jssdk_upload_original");
    }

    public static void reportJssdkUploadThumbnail() {
        reportEventWithFlag("jssdk_upload_thumbnail");
    }

    public static void reportMultiPeerManageEntrance() {
        reportEventWithFlag("multi_peer_manage_entrance");
    }

    public static void reportMultiPeerManagePushSwitch() {
        reportEventWithFlag("multi_peer_manage_push_switch");
    }

    public static void reportMultiPeerManageFileHelper() {
        reportEventWithFlag("multi_peer_manage_file_helper");
    }

    public static void reportMultiPeerManageKickOut() {
        reportEventWithFlag("multi_peer_manage_kick_out");
    }

    /**
     * Uses the caller's context rather than the top activity. An Exception thrown by StatService
     * is printed and not rethrown, so the caller's lifecycle callback continues.
     */
    public static void recordResume(Context context) {
        try {
            StatService.onResume(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of recordResume with the same exception handling, so a failing StatService call
     * does not interrupt the caller's pause handling.
     */
    public static void recordPause(Context context) {
        try {
            StatService.onPause(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks between two ids: true sends choose_update, false sends cancel_update, and both carry
     * the eapp flag.
     */
    public static void reportUpdateChoice(boolean doDownload) {
        StatService.onEvent(BaseActivity.getTopActivity(), doDownload ? "choose_update" : "cancel_update", getEappFlag());
    }

    public static void reportQrScanGroup(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "qr_scan_group", getEappFlag());
    }

    public static void reportQrGen(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "qr_gen", getEappFlag());
    }

    public static void reportQrGenDouble(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "qr_gen_double", getEappFlag());
    }

    public static void reportQrGenGroup(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "qr_gen_group", getEappFlag());
    }

    public static void reportQrGenSave(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "qr_gen_save", getEappFlag());
    }

    public static void reportMsgSendDetail(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "msg_send_detail", getEappFlag());
    }

    public static void reportAudioResend(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "audio_resend", getEappFlag());
    }

    public static void reportAudioGetIp(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "audio_get_ip", getEappFlag());
    }

    public static void reportAudioGetIpSuccess(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "audio_get_ip_success", getEappFlag());
    }

    public static void reportAudioRecord(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "audio_record", getEappFlag());
    }

    public static void reportAudioRecordCancel(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "audio_record_cancel", getEappFlag());
    }


    public static void reportAudioUploadSucc(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "audio_upload_succ", getEappFlag());
    }

    public static void reportAudioDownloadSucc(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "audio_download_succ", getEappFlag());
    }

    public static void reportAudioDownloadFail(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "audio_download_fail", getEappFlag());
    }

    public static void reportAudioChatRedownload(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "audio_chat_redownload", getEappFlag());
    }

    public static void reportAudioRedownloadSucc(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "audio_redownload_succ", getEappFlag());
    }

    public static void reportAudioRedownloadFail(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "audio_redownload_fail", getEappFlag());
    }

    /**
     * Database upgrade events use the caller's value directly as the label, with no eapp flag, so
     * the label is whatever string the caller supplies.
     */
    public static void reportDbUpgradeVersion(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "db_upgrade_version", value);
    }

    public static void reportDbUpgradeSucc(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "db_upgrade_v_succ", value);
    }

    /**
     * Package-private, so only code in this package can report database exceptions through it.
     */
    static void reportDbException(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "db_exception", getEappFlag());
    }

    public static void reportMsgSend(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "msg_send", getEappFlag());
    }

    /**
     * Group and sync message settings, and Event_Surprise_Send below, also pass the caller's value
     * as the label, so the callers decide its format.
     */
    public static void reportGroupMsgSetting(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "group_msg_setting", value);
    }

    public static void reportSyncMsgSetting(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "sync_msg_setting", value);
    }

    public static void reportEventSurpriseSend(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "Event_Surprise_Send", value);
    }

    /**
     * Shared sender for the delegating methods. Being private, it is reached only through the
     * named report methods.
     */
    private static void reportEventWithFlag(String eventId) {
        StatService.onEvent(BaseActivity.getTopActivity(), eventId, getEappFlag());
    }

    /**
     * Share events build a compound label "flag#value". For an eapp user and value "abc" the label
     * is "1#abc"; for a non-eapp user or no user it is "0#abc". A null value becomes "1#null"
     * through string concatenation.
     */
    public static void reportShareToContact(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "share_to_contact", getEappFlag() + "#" + value);
    }

    public static void reportShareToGroup(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "share_to_group", getEappFlag() + "#" + value);
    }

    public static void reportShareToTopic(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "share_to_topic", getEappFlag() + "#" + value);
    }

    public static void reportPictextClick(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "pictext_click", getEappFlag());
    }

    public static void reportShareSend(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "share_send", getEappFlag());
    }

    public static void reportShareClick(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "share_click", getEappFlag());
    }

    /**
     * QR scan events are split by content kind (text, url, tel, double, inner url) through
     * separate ids.
     */
    public static void reportQrScan(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "qr_scan", getEappFlag());
    }

    public static void reportQrScanText(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "qr_scan_text", getEappFlag());
    }

    public static void reportQrScanUrl(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "qr_scan_url", getEappFlag());
    }

    public static void reportQrScanTel(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "qr_scan_tel", getEappFlag());
    }

    public static void reportQrScanDouble(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "qr_scan_double", getEappFlag());
    }

    public static void reportQrScanInnerUrl(String value) {
        StatService.onEvent(BaseActivity.getTopActivity(), "qr_scan_inner_url", getEappFlag());
    }

    /**
     * Opening the file helper is reported by entry point, conversation or app, as two distinct
     * ids.
     */
    public static void reportFileHelperByConv() {
        StatService.onEvent(BaseActivity.getTopActivity(), "file_helper_by_conv", getEappFlag());
    }

    public static void reportFileHelperByApp() {
        StatService.onEvent(BaseActivity.getTopActivity(), "file_helper_by_app", getEappFlag());
    }

    public static void reportGlobalSearchRoamMsg() {
        StatService.onEvent(BaseActivity.getTopActivity(), "global_search_roam_msg", getEappFlag());
    }

    public static void reportRoamMsgLocate() {
        StatService.onEvent(BaseActivity.getTopActivity(), "roam_msg_locate", getEappFlag());
    }

    /**
     * Voice-assistant events start here. Several come in pairs ending in _used and _done, each
     * sent by its own method.
     */
    public static void reportVaChooseContactByVoice() {
        StatService.onEvent(BaseActivity.getTopActivity(), "va_choose_contact_by_voice", getEappFlag());
    }

    public static void reportVaChooseContactByTouch() {
        StatService.onEvent(BaseActivity.getTopActivity(), "va_choose_contact_by_touch", getEappFlag());
    }

    public static void reportVaOrderMeetingRoomUsed() {
        StatService.onEvent(BaseActivity.getTopActivity(), "va_order_meeting_room_used", getEappFlag());
    }

    public static void reportVaTodo() {
        StatService.onEvent(BaseActivity.getTopActivity(), "va_todo", getEappFlag());
    }

    public static void reportVaSearchDone() {
        StatService.onEvent(BaseActivity.getTopActivity(), "va_search_done", getEappFlag());
    }

    public static void reportVaSearchUsed() {
        StatService.onEvent(BaseActivity.getTopActivity(), "va_search_used", getEappFlag());
    }

    public static void reportVaOpenApp() {
        StatService.onEvent(BaseActivity.getTopActivity(), "va_open_app", getEappFlag());
    }

    public static void reportVaSendMsgDone() {
        StatService.onEvent(BaseActivity.getTopActivity(), "va_send_msg_done", getEappFlag());
    }

    public static void reportVaSendMsgUsed() {
        StatService.onEvent(BaseActivity.getTopActivity(), "va_send_msg_used", getEappFlag());
    }

    public static void reportVaPhoneCallDone() {
        StatService.onEvent(BaseActivity.getTopActivity(), "va_phone_call_done", getEappFlag());
    }

    public static void reportVaPhoneCallUsed() {
        StatService.onEvent(BaseActivity.getTopActivity(), "va_phone_call_used", getEappFlag());
    }

    public static void reportVaHideSuspendButton() {
        StatService.onEvent(BaseActivity.getTopActivity(), "va_hide_suspend_button", getEappFlag());
    }

    public static void reportTodoCreateEntranceList() {
        StatService.onEvent(BaseActivity.getTopActivity(), "todo_create_entrance", "LIST");
    }

    public static void reportTodoCreateEntranceDouble() {
        StatService.onEvent(BaseActivity.getTopActivity(), "todo_create_entrance", "DOUBLE");
    }

    public static void reportTodoCreateEntranceTopic() {
        StatService.onEvent(BaseActivity.getTopActivity(), "todo_create_entrance", "TOPIC");
    }

    public static void reportTodoCreateEntranceMain() {
        StatService.onEvent(BaseActivity.getTopActivity(), "todo_create_entrance", "MAIN");
    }

    public static void reportTodoRecipientsEdit() {
        StatService.onEvent(BaseActivity.getTopActivity(), "todo_recipients_changed", "EDIT");
    }

    public static void reportTodoRecipientsNone() {
        StatService.onEvent(BaseActivity.getTopActivity(), "todo_recipients_changed", "NONE");
    }

    /**
     * Computes the label used by most events: "0" when AccountManager2 has no current user,
     * otherwise "1" if EappManager2 reports an eapp account and "0" if not. Both singletons are
     * read on every call, so the result follows the account state at the moment of reporting.
     */
    private static String getEappFlag() {
        // EappManager2 is consulted only when a user exists. A signed-out session is therefore
        // labelled the same as a non-eapp account.
        if (AccountManager2.getInstance().getCurrentUser() == null) {
            return "0";
        } else {
            return EappManager2.getInstance().isEappAccount() ? "1" : "0";
        }
    }
}
