/*
 * Builds analytics reports for user actions in chat, contacts, search, voice input, sharing and
 * the hibox, and hands each one to the shared LocalLogReporter. Each method that builds a payload
 * fills a fastjson JSONObject and wraps it in a BusinessReport under a fixed report key. It then
 * passes the result to LocalLogReporter.getInstance().reportLocalLogError. The constructor sets
 * the header and log type at once, but the key and parameters reach the log body only when
 * prepareContent runs. The wrapper methods near the end add no logic: each forwards its arguments
 * to one of the earlier report methods, so differently named callers produce identical entries.
 */
package com.baidu.hi.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.cloud.command.Command;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.LocalLog;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.InComingLogic;
import com.baidu.hi.voice.record.report.RecordReportEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 业务上报
 */

public class BusinessReport extends LocalLog {

    //action
    private static final String REPORT_ACTION = "action";

    //type
    private static final String BUSINESS_REPORT = "business_report";

    //key
    private static final String REPORT_KEY = "report_key";

    //参数json
    private static final String PARAMS = "param";

    //key
    private final String key;
    //parameter
    private final JSONObject params;

    /**
     * Sets the action header to business_report and the log type on the LocalLog first, then keeps
     * key and params for prepareContent, which is where they are added to the body.
     */
    public BusinessReport(@NonNull String key, @NonNull JSONObject params) {
        addHeader(REPORT_ACTION, BUSINESS_REPORT);
        //13：   业务上报
        setLogType(13);
        this.key = key;
        this.params = params;
    }

    /**
     * 上报消息操作行为
     *
     * @param typeSelect         选中类型
     * @param behaviourOperation 消息操作行为
     */
    public static void reportMsgOperation(int typeSelect, int behaviourOperation) {
        JSONObject json = new JSONObject();
        // typeSelect is sent exactly as given; only the behaviour code below is remapped.
        json.put("type", typeSelect);
        // Starts at 0, so a behaviourOperation not listed in the switch, such as 7 or 22, is
        // reported as opt 0.
        int operation = 0;
        // Several inputs share one output: 0, 29, 35 and 39 all give 1, and 1 and 28 both give 2;
        // for example behaviourOperation 34 yields opt 6.
        switch (behaviourOperation) {
            case 0:
            case 29:
            case 35:
            case 39:
                operation = 1;
                break;
            case 1:
            case 28:
                operation = 2;
                break;
            case 2:
                operation = 4;
                break;
            case 3:
                operation = 3;
                break;
            case 4:
                operation = 12;
                break;
            case 5:
                operation = 16;
                break;
            case 6:
                operation = 13;
                break;
            case 21:
                operation = 7;
                break;
            case 23:
                operation = 10;
                break;
            case 24:
                operation = 17;
                break;
            case 25:
                operation = 11;
                break;
            case 31:
                operation = 15;
                break;
            case 34:
                operation = 6;
                break;
            case 36:
                operation = 19;
                break;
            case 37:
                operation = 5;
                break;
            case 50:
                operation = 20;
                break;
            default:
                break;
        }
        // Checked after the switch, so it overrides whatever the switch chose; e.g. 10050 matches
        // no case and is left at 0 by the switch, then becomes 8.
        if (behaviourOperation > 10000) {
            //消息操作——二级操作行为
            operation = 8;
        }
        json.put("opt", operation);
        BusinessReport localLog = new BusinessReport("msg_operation", json);
        LocalLogReporter.getInstance().reportLocalLogError(localLog);
    }

    /**
     * 上报通讯录操作记录
     *
     * @param optType      操作类型
     * @param entryInfoRes 入口信息
     */
    public static void reportPhoneBook(int optType, int entryInfoRes) {
        JSONObject json = new JSONObject();

        //操作类型
        json.put("opt", optType);

        //操作方式
        json.put("entry", entryInfoRes);

        // Both arguments go out unchanged under report key phone_book, with no range check.
        BusinessReport businessReport = new BusinessReport("phone_book", json);
        LocalLogReporter.getInstance().reportLocalLogError(businessReport);
    }

    /**
     * 转发多条
     *
     * @param entryInfo    操作入口
     * @param operateType  具体操作行为
     * @param forwardFrom  转发来源
     * @param forwardDest  转发目的地类型
     * @param forwardCount 转发数量
     * @param destCount    转发目的地数量
     * @param addedMsg     是否有转发附加消息
     * @param userHeadCnt  点击头像数
     * @param groupHeadCnt 点击群头像数
     * @param numAlarmCnt  人数提醒次数
     */
    static void reportForwardMsg(int entryInfo, int operateType, int forwardFrom, int forwardDest, int forwardCount, int destCount, int addedMsg, int userHeadCnt, int groupHeadCnt, int numAlarmCnt) {
        // Package-private, so only code in com.baidu.hi.utils can call it. All ten values are
        // copied without checks, and the field names written here (such as click_user_headimg_cnt)
        // differ from those reportShareMultiAction writes for the same values.
        JSONObject json = new JSONObject();

        //操作入口
        json.put("entry", entryInfo);

        //操作记录
        json.put("operate", operateType);

        //转发来源:
        json.put("forward_from", forwardFrom);

        //转发目标
        json.put("forward_dest", forwardDest);

        //转发数量
        json.put("msg_count", forwardCount);

        //目的地数量
        json.put("user_count", destCount);

        //是否有附加消息
        json.put("add_msg", addedMsg);

        //点击个人头像次数
        json.put("click_user_headimg_cnt", userHeadCnt);

        //点击群聊头像次数
        json.put("click_group_headimg_cnt", groupHeadCnt);

        //人数提醒次数
        json.put("num_alarm_cnt", numAlarmCnt);

        BusinessReport businessReport = new BusinessReport("forward_msg", json);
        LocalLogReporter.getInstance().reportLocalLogError(businessReport);
    }

    /**
     * 录音
     *
     * @param entity 录音行为参数
     */
    public static void reportVoipRecords(RecordReportEntity entity) {
        // A getter returning -1 leaves its field out of the payload; e.g. entry 2 with opt,
        // opt_param and ext_opt all -1 sends only {"entry":2}.
        JSONObject json = new JSONObject();

        //入口
        if (entity.getEntry() != -1) {
            json.put("entry", entity.getEntry());
        }

        //操作记录
        if (entity.getOpt() != -1) {
            json.put("opt", entity.getOpt());
        }

        //操作参数
        if (entity.getOptParam() != -1) {
            json.put("opt_param", entity.getOptParam());
        }

        //录音行为扩展
        if (entity.getExtOpt() != -1) {
            json.put("ext_opt", entity.getExtOpt());
        }
        if (!TextUtils.isEmpty(json.toString())) {
            BusinessReport businessReport = new BusinessReport("voip_records", json);
            LocalLogReporter.getInstance().reportLocalLogError(businessReport);
        }

    }

    /**
     * 关注相关上报
     *
     * @param topicType 列表类型
     * @param opId      操作id
     * @param setType   设置类型 true上报0，false上报1
     */
    public static void reportSetFollow(String topicType, long opId, boolean setType) {
        // Stays 0 when topicType matches none of the three Command.ListType values below; the
        // comparisons run in order and stop at the first match.
        int chatType = 0;
        if (Command.ListType.FOLLOW_PERSON.getType().equals(topicType)) {
            chatType = 2;
        } else if (Command.ListType.UN_FOLLOW_GROUP.getType().equals(topicType)) {
            chatType = 3;
        } else if (Command.ListType.UN_FOLLOW_TOPIC.getType().equals(topicType)) {
            chatType = 4;
        }
        JSONObject json = new JSONObject();

        //聊天类型
        json.put("chat_type", chatType);

        //会话id
        json.put("chat_id", opId);

        //设置类型
        json.put("set_status", setType ? 0 : 1);

        // The flag is inverted on the wire: setType true is sent as set_status 0 and false as 1,
        // while chat_id carries opId unchanged.
        BusinessReport businessReport = new BusinessReport("set_follow", json);
        LocalLogReporter.getInstance().reportLocalLogError(businessReport);
    }


    /**
     * 上报公众号消息数据
     *
     * @param chatInfo   公众号消息体
     * @param multiCount 消息序号，大于0时上报
     */
    public static void reportPublicAccountMsg(ChatMessage2 chatInfo, int multiCount) {
        // from_id and basemsgid are filled first, but the whole object is dropped if the display
        // type turns out to be one this method does not report.
        JSONObject json = new JSONObject();
        json.put("from_id", chatInfo.getOppositeUid());
        json.put("basemsgid", chatInfo.baseMsgId);

        int msgType = 0;
        // Only display types 1, 37, 26 and 7 are reported, as msg_type 1, 2, 3 or 4, and 5. For 37
        // the title is FileUtil.getFileBaseName of the shared file's name.
        switch (chatInfo.getDisplayMsgType()) {
            case 1:
                msgType = 1;
                break;
            case 37:
                msgType = 2;
                json.put("msg_title", FileUtil.getFileBaseName(chatInfo.getShareFile().fileName));
                break;
            // Worked cases: multiCount 3 gives msg_type 4 with msg_idx 3; multiCount 0 or below
            // gives msg_type 3 and no msg_idx. Both cases send the display text as msg_title.
            case 26:
                //带序号时上报为4，否则为3
                if (multiCount > 0) {
                    msgType = 4;
                    json.put("msg_idx", multiCount);
                } else {
                    msgType = 3;
                }
                json.put("msg_title", chatInfo.getDisplayMsg());
                break;
            case 7:
                msgType = 5;
                break;
            default:

                break;
        }
        // Any other display type leaves msgType at 0, so no public_account_msg report is made for
        // it.
        if (msgType <= 0) {
            return;
        }
        json.put("msg_type", msgType);

        BusinessReport businessReport = new BusinessReport("public_account_msg", json);
        LocalLogReporter.getInstance().reportLocalLogError(businessReport);

    }


    /**
     * @param chatType     会话类型
     * @param opt          操作行为
     * @param selectCount  选中消息数量
     * @param afterDisCont 发送群的数量或者我的云盘的文件
     */
    public static void reportPicWall(int chatType, int opt, int selectCount, int afterDisCont) {
        // entry and menu are fixed at 1 for every call; only chatType, opt and the two counts
        // vary.
        JSONObject json = new JSONObject();
        //会话类型
        json.put("chat_type", chatType);

        //入口
        json.put("entry", 1);

        //菜单
        json.put("menu", 1);

        //操作行为
        json.put("opt", opt);

        //选中消息数量
        json.put("select_count", selectCount);

        //发送群或者云盘数量
        json.put("opt_count", afterDisCont);

        BusinessReport businessReport = new BusinessReport("pic_wall", json);
        LocalLogReporter.getInstance().reportLocalLogError(businessReport);

    }

    /**
     * Only entry codes 1, 2 and 6 are told apart (sent as 2, 3 and 4); every other entry value,
     * including 0 or negatives, is sent as 1.
     */
    public static void reportSessionMsgSearch(int entry, int type, int rec, int opt) {
        JSONObject json = new JSONObject();

        //入口方式映射
        int method;
        switch (entry) {
            case 1:
                method = 2;
                break;
            case 2:
                method = 3;
                break;
            case 6:
                method = 4;
                break;
            default:
                method = 1;
                break;
        }

        //入口方式
        json.put("entry", method);

        //消息类型
        json.put("label", type);


        //标签输入方式
        if (type > 0) {
            // Added, fixed at 2, only for a positive message type; for type 0 or below the field
            // is absent while label still carries the raw type.
            json.put("label_input_type", 2);
        }

        //输入关键字方式
        json.put("with_kw", rec);

        //是否发起搜索
        json.put("is_search", opt);


        // rec and opt go out unchanged as with_kw and is_search under report key
        // session_msg_search.
        BusinessReport businessReport = new BusinessReport("session_msg_search", json);
        LocalLogReporter.getInstance().reportLocalLogError(businessReport);

    }

    /**
     * 消息定位记录
     *
     * @param type 定位类型，负数按0上报，-1 时标记为关注
     */
    public static void reportMsgLocate(int type) {
        // chat_type is not an argument; it is whatever the MessageManager singleton returns at the
        // moment this runs.
        JSONObject json = new JSONObject();
        json.put("chat_type", MessageManager.getInstance().getChatType());
        // Worked cases: type 3 gives locate type 3 and is_follow 0; type -1 gives 0 and 1; type -4
        // gives 0 and 0, since only -1 sets the follow flag.
        int behavior = type < 0 ? 0 : type;
        json.put("msg_locate_type", behavior);
        int isFollow = 0;
        if (type == -1) {
            isFollow = 1;
        }
        json.put("is_follow", isFollow);
        BusinessReport bReport = new BusinessReport("msg_locate_record", json);
        LocalLogReporter.getInstance().reportLocalLogError(bReport);
    }

    /**
     * 我-三级菜单点击情况上报
     *
     * @param type 菜单类型
     */
    public static void reportMenuClick(int type) {
        JSONObject json = new JSONObject();
        json.put("type", type);
        BusinessReport bReport = new BusinessReport("menu_click", json);
        LocalLogReporter.getInstance().reportLocalLogError(bReport);
    }

    /**
     * 跟hibox交互的操作入口
     *
     * @param entry 入口
     */
    public static void reportHiboxEntry(int entry) {
        JSONObject json = new JSONObject();
        json.put("entry", entry);
        BusinessReport bReport = new BusinessReport("with_hibox", json);
        LocalLogReporter.getInstance().reportLocalLogError(bReport);
    }

    /**
     * 跟hibox交互的操作行为
     *
     * @param transOpt 操作行为
     */
    public static void reportHiboxTransOpt(int transOpt) {
        // Shares report key with_hibox with reportHiboxEntry and reportHiboxTransFun; the three
        // are told apart only by which single field (entry, trans_opt or trans_fun) the payload
        // carries.
        JSONObject json = new JSONObject();
        json.put("trans_opt", transOpt);
        BusinessReport bReport = new BusinessReport("with_hibox", json);
        LocalLogReporter.getInstance().reportLocalLogError(bReport);
    }

    /**
     * 跟hibox交互的功能
     *
     * @param transFun 功能
     */
    public static void reportHiboxTransFun(int transFun) {
        JSONObject json = new JSONObject();
        json.put("trans_fun", transFun);
        BusinessReport bReport = new BusinessReport("with_hibox", json);
        LocalLogReporter.getInstance().reportLocalLogError(bReport);
    }


    /**
     * @param status 系统弹窗权限状态
     */
    public static void reportSysAlertStatus(@InComingLogic.SystemAlertWindowStatus int status) {
        // Shares report key sys_alert_window with reportSysAlertOpt: this payload carries status,
        // the other carries opt and opt_result.
        JSONObject json = new JSONObject();
        json.put("status", status);
        BusinessReport bReport = new BusinessReport("sys_alert_window", json);
        LocalLogReporter.getInstance().reportLocalLogError(bReport);
    }

    //操作行为 1：弹窗；
    //操作结果
    public static void reportSysAlertOpt(@InComingLogic.SystemAlertWindowOpt int optResult) {
        JSONObject json = new JSONObject();
        // opt is always 1 here; the caller supplies only the result.
        json.put("opt", 1);
        json.put("opt_result", optResult);
        BusinessReport bReport = new BusinessReport("sys_alert_window", json);
        LocalLogReporter.getInstance().reportLocalLogError(bReport);
    }


    /**
     * 语音输入上报，为0的参数不上报
     *
     * @param entry      入口
     * @param actionName 动作名
     * @param inputCount 输入次数
     */
    public static void reportVoiceInput(int entry, int actionName, int inputCount) {
        JSONObject json = new JSONObject();
        // Each zero argument is left out, so a call with all three at zero still sends a
        // voice_input report whose param is an empty object.
        if (entry != 0) {
            json.put("entry", entry);
        }
        if (actionName != 0) {
            json.put("action_name", actionName);
        }
        if (inputCount != 0) {
            json.put("input_count", inputCount);
        }
        BusinessReport bReport = new BusinessReport("voice_input", json);
        LocalLogReporter.getInstance().reportLocalLogError(bReport);
    }


    /**
     * 聊天文件搜索上报
     *
     * @param chatType  会话类型
     * @param ifFailed  搜索结果
     * @param tabSearch 搜文件入口，小于0时不上报
     */
    public static void reportChatFileSearch(int chatType, int ifFailed, int tabSearch) {
        JSONObject json = new JSONObject();
        json.put("chat_type", chatType);
        json.put("is_search", ifFailed);
        // A tabSearch of -1 or lower omits tap_search, while 0 and above are sent; ifFailed is
        // written under is_search.
        if (tabSearch > -1) {
            json.put("tap_search", tabSearch);
        }
        BusinessReport businessReport = new BusinessReport("chat_file_search", json);
        LocalLogReporter.getInstance().reportLocalLogError(businessReport);
    }


    /**
     * @param type target 分享链接的目标
     * @param code 分享的链接
     */
    public static void reportShareTo(int type, String code) {
        // type and code go out as target and url without any checks.
        JSONObject json = new JSONObject();
        json.put("target", type);
        json.put("url", code);
        BusinessReport businessReport = new BusinessReport("share_to", json);
        LocalLogReporter.getInstance().reportLocalLogError(businessReport);
    }

    // The forms the screens call, each one of the reports above.

    public static void reportChatSearch(int entry, int type, int rec, int opt) {
        // Same arguments and same session_msg_search report as reportSessionMsgSearch.
        reportSessionMsgSearch(entry, type, rec, opt);
    }

    public static void reportFileSearch(int chatType, int ifFailed, int tabSearch) {
        reportChatFileSearch(chatType, ifFailed, tabSearch);
    }

    /**
     * Lands in reportChatFileSearch just like reportFileSearch, so the two calls produce identical
     * chat_file_search entries.
     */
    public static void reportSearchClick(int chatType, int ifFailed, int tabSearch) {
        reportChatFileSearch(chatType, ifFailed, tabSearch);
    }

    public static void reportPictureWallAction(int chatType, int opt, int selectCount, int afterDisCont) {
        reportPicWall(chatType, opt, selectCount, afterDisCont);
    }

    public static void reportLocationJump(int type) {
        reportMsgLocate(type);
    }

    /**
     * behaviourOperation is an Integer and is unboxed when passed on, so a null argument throws
     * NullPointerException before any report is built.
     */
    public static void reportLongClick(int typeSelect, Integer behaviourOperation) {
        reportMsgOperation(typeSelect, behaviourOperation);
    }

    public static void reportVoice(int entry, int actionName, int inputCount) {
        reportVoiceInput(entry, actionName, inputCount);
    }

    /**
     * Sends the same voice_input report as reportVoice.
     */
    public static void reportModule(int entry, int actionName, int inputCount) {
        reportVoiceInput(entry, actionName, inputCount);
    }

    /**
     * The report overloads are chosen by argument types. (int, int) makes a phone_book report,
     * (int) a with_hibox trans_opt report, and (int, String) a share_to report. The
     * RecordReportEntity and ChatMessage2 forms go to voip_records and public_account_msg.
     */
    public static void report(int optType, int entryInfoRes) {
        reportPhoneBook(optType, entryInfoRes);
    }

    public static void report(RecordReportEntity entity) {
        reportVoipRecords(entity);
    }

    public static void report(ChatMessage2 chatInfo, int multiCount) {
        reportPublicAccountMsg(chatInfo, multiCount);
    }

    /**
     * Same public_account_msg report as report(ChatMessage2, int); nothing in the payload records
     * which of the two was called.
     */
    public static void reportClick(ChatMessage2 chatInfo, int multiCount) {
        reportPublicAccountMsg(chatInfo, multiCount);
    }

    public static void report(int type, String code) {
        reportShareTo(type, code);
    }

    public static void reportShare(int type, String code) {
        reportShareTo(type, code);
    }

    /**
     * reportShare, reportEvent, reportUrl and report(int, String) all produce the identical
     * share_to report.
     */
    public static void reportEvent(int type, String code) {
        reportShareTo(type, code);
    }

    public static void reportUrl(int type, String code) {
        reportShareTo(type, code);
    }

    /** Entries to the hibox. */
    public static void reportTransferEntry(int entry) {
        // Each of the six entry methods from here sends the same with_hibox payload holding only
        // entry.
        reportHiboxEntry(entry);
    }

    public static void reportTransferToHiBox(int entry) {
        reportHiboxEntry(entry);
    }

    public static void reportTransferToHibox(int entry) {
        reportHiboxEntry(entry);
    }

    public static void reportHiboxCall(int entry) {
        reportHiboxEntry(entry);
    }

    public static void reportHiboxTransfer(int entry) {
        reportHiboxEntry(entry);
    }

    public static void reportDeviceLinkage(int entry) {
        reportHiboxEntry(entry);
    }

    /** Operations with the hibox. */
    public static void report(int transOpt) {
        // The one-argument int overload goes to the trans_opt report, not the entry report.
        reportHiboxTransOpt(transOpt);
    }

    public static void reportTransfer(int transOpt) {
        reportHiboxTransOpt(transOpt);
    }

    public static void reportTransferDevice(int transOpt) {
        reportHiboxTransOpt(transOpt);
    }

    /** Functions used on the hibox. */
    public static void reportOperation(int transFun) {
        reportHiboxTransFun(transFun);
    }

    public static void reportAction(int transFun) {
        reportHiboxTransFun(transFun);
    }

    /** One forward or share to several chats: where from and to, and how the user got there. */
    public static void reportShareMultiAction(int entry, int operate, int forwardFrom, int forwardDest, int msgCount,
                                              int userCount, int addMsg, int clickUserHeadImgCount,
                                              int clickGroupHeadImgCount, int numAlarmCount) {
        // Carries the same ten values as reportForwardMsg, but under report key share_multi_action
        // and with field names ending in _count, so a value appears under different names in the
        // two reports.
        JSONObject json = new JSONObject();
        json.put("entry", entry);
        json.put("operate", operate);
        json.put("forward_from", forwardFrom);
        json.put("forward_dest", forwardDest);
        json.put("msg_count", msgCount);
        json.put("user_count", userCount);
        json.put("add_msg", addMsg);
        json.put("click_user_head_img_count", clickUserHeadImgCount);
        json.put("click_group_head_img_count", clickGroupHeadImgCount);
        json.put("num_alarm_count", numAlarmCount);
        BusinessReport bReport = new BusinessReport("share_multi_action", json);
        LocalLogReporter.getInstance().reportLocalLogError(bReport);
    }

    /**
     * Returns false for every business report, whatever its key or payload.
     */
    @Override
    public boolean isReportImmediately() {
        return false;
    }

    /**
     * The superclass content is prepared first, then report_key and param are added from the
     * values fixed in the constructor.
     */
    @Override
    protected void prepareContent() {
        super.prepareContent();
        addBody(REPORT_KEY, key);
        addBody(PARAMS, params);
    }

    /**
     * Source retention means the annotation is dropped from the compiled class; it declares no
     * members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareTarget {
    }
}
