/*
 * Builds an in-memory chat message from a protocol response: fillFromResponse copies headers and
 * the XML body into public fields, then derives mention, unread and conversation fields. Mention
 * state comes from computeAtFlags, which returns a bit sum that fillFromResponse decodes into atMe
 * and atAll. Which conversation the message belongs to (imid and what) depends on msgType and on
 * whether the current account sent it. AccountManager supplies the current uid and account for
 * these checks, so parsing depends on the logged-in account's state.
 */
package com.baidu.hi.entity;

import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.logic.ReadAckManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

/**
 * 功能：聊天消息实体（基础消息）
 */
public class ChatMessage {
    public long baseMsgId = 0;

    public long msgId = 0;

    /**
     * 发送者ID
     */
    public long fromId;

    /**
     * 接收者ID
     */
    public long toId;


    /**
     * 会话对象ID
     */
    public long imid;

    /**
     * 会话类别
     */
    public int what;

    /**
     * Taken from the s_msgid2 header as a number, while sMsgId keeps the s_msgid header as text.
     */
    public long sMsgId2 = 0;

    public String sMsgId;

    /**
     * 创建时间
     */
    public String time;

    public String content;

    public int unreadCount;

    /**
     * Set from the unread_count header, default 1, only on the flag-2 paths of fillFromResponse;
     * otherwise it stays 0.
     */
    public int serverUnreadCount;

    public String fromName;

    /**
     * 我是否发送的消息
     */
    public boolean isMine = false;

    /**
     * 消息是否已发送
     */
    public boolean isSent = false;

    public int msgType;

    public int waitAck = 0;

    public boolean notify = true;

    public boolean pinned = false;

    public boolean isDeleted = false;

    public boolean isEdited = false;

    public boolean sticky = false;

    public boolean isSecret = false;

    public boolean isRead = false;

    public boolean recalled = false;

    public int subId;

    public long msgKeyOne;

    public int cutCount = 0;

    public boolean atMe = false;

    public boolean atAll = false;

    /**
     * Copy of the flag header, which fillFromResponse may reset to 0 for message types 2 and 6.
     */
    public long flag = 0;

    public int msgFlags = 0;

    public String taskId;

    public String fromType;

    public String followUids;

    public boolean isCancel;
    /** 来自同步（msg_sync、离线、差异拉取）而不是实时推送 */
    public boolean isSynced;
    /** 离线消息 */
    public boolean isOffline;
    /** 差异拉取得到的消息 */
    public boolean isDiffMessage;
    /** 已读的历史消息 */
    public boolean isHistory;
    /** 最近联系人带回的消息，需要保存 */
    public boolean persistent;
    /** 会话里的第一条未读消息 */
    public boolean firstUnread;
    /** 会话有未读消息 */
    public boolean hasUnread;

    public ChatMessage() {

    }

    public String getMsgBody() {
        return content;
    }

    /** How an @all mention is shown: the all-members label. */
    public String getAtAllDisplayName() {
        return HiApplication.context.getString(R.string.group_at_all_member);
    }

    /**
     * @return 1=@我，2=带@的消息，两者可叠加
     */
    private static int computeAtFlags(final String atAll, final String atUids, final long chatId,
            final int chatType, final long msgId, final boolean inBatchSelectMode, final boolean isGroup) {
        // An at_all of exactly "1" sets both bits. Otherwise any non-empty at_uids sets hasAt, and
        // atMe only when one comma-separated entry parses to the current uid. Example: at_uids
        // "12,abc" for uid 12 sets both, with "abc" logged and skipped.
        boolean atMe = false;
        boolean hasAt = false;

        // at all check
        if (StringUtils2.isNotEmpty(atAll) && atAll.equals("1")) {
            atMe = true;
            hasAt = true;
        } else /* if at me check */
        if (StringUtils2.isNotEmpty(atUids)) {
            for (String s : atUids.split(",")) {
                try {
                    if (AccountManager.getInstance().getCurrentUid() == Long.parseLong(s)) {
                        atMe = true;
                    }
                } catch (RuntimeException e) {
                    LogUtil.e("MessageNotify:isGroupAtMe", "error at_uids returns from server. at_uids=" + s);
                }
            }
            hasAt = true;
        }

        // In a group outside batch-select mode, a mention on a message at or below
        // ReadAckManager's read msgId no longer counts as atMe; fillFromResponse passes isGroup
        // false, so that call never reaches this step.
        if (isGroup && !inBatchSelectMode && atMe
                && msgId <= ReadAckManager.getInstance().getReadMsgId(chatId, chatType)) {
             atMe = false;
        }

        // Bit 1 is atMe and bit 2 is hasAt, giving 0 to 3; an @all yields 1 + 2 = 3.
        return (atMe ? 1 : 0) + (hasAt ? 2 : 0);
    }


    public void fillFromResponse(final BaseResponse response) {
        baseMsgId = response.getLongHeader("basemsgid");

        // 消息ID
        msgId = response.getLongHeader("msgid");

        // 聊天发起者
        fromId = response.getLongHeader("from");

        // 聊天接收者
        toId = response.getLongHeader("to");

        // 消息类型
        msgType = response.getIntHeader("type");

        // 消息时间
        time = response.getHeader("time");

        // 消息内容
        content = response.xml;

        // 回执类型
        waitAck = response.getIntHeader("waitack");

        // The s_basemsgid header goes to msgKeyOne, separate from baseMsgId, which holds
        // basemsgid.
        msgKeyOne = response.getLongHeader("s_basemsgid");
        sMsgId = response.getHeader("s_msgid");

        // 副子ID
        subId = response.getIntHeader("subid");

        // 消息的发送者名称
        fromName = response.getHeader("baiduid");


        sMsgId2 = response.getLongHeader("s_msgid2");

        msgFlags = response.getIntHeader("msgflags");

        taskId = response.getHeader("taskid");

        fromType = response.getHeader("fromtype");

        isCancel = response.getIntHeader("is_cancel") == 1;


        final String strAtAll = response.getHeader("at_all");
        final String strAtMe = response.getHeader("at_uids");
        String followHeader = response.getHeader("follow_uids");
        // followUids keeps the raw follow_uids header only when its text contains the current
        // uid's decimal text as a substring; otherwise it is set to empty.
        if (TextUtils.isEmpty(followHeader)
                || !followHeader.contains(String.valueOf(AccountManager.getInstance().getCurrentUid()))) {
            followUids = "";
        } else {
            followUids = followHeader;
        }

        // Zero chat id, type and msgId with isGroup false mean only the header parsing in
        // computeAtFlags applies, never the read-position check.
        final int atFlag = computeAtFlags(strAtAll, strAtMe, 0, 0, 0, false, false);

        // Result 1 sets atMe only, 2 sets atAll only, 3 sets both and anything else clears both; a
        // message that mentions other uids but not me therefore comes out with atAll true.
        switch (atFlag) {
            case 1 :
                atMe = true;
                atAll = false;

                break;
            case 2 :
                atMe = false;
                atAll = true;
                break;

            case 3:
                atMe = true;
                atAll = true;
                break;
            default:
                atMe = false;
                atAll = false;
                break;
        }

        flag = response.getIntHeader("flag");

        // For types other than 2 and 6, flag 2 takes unread_count and clears atMe. For types 2 and
        // 6, an atMe message behaves the same way and keeps any other flag; without atMe, flag 2
        // is kept only when the current account sent the message, and any other case resets flag
        // to 0.
        if (msgType != 6 && msgType != 2) {
            if (flag == 2) {
                serverUnreadCount = response.getIntHeaderOr("unread_count", 1);
                atMe = false;
            }
        } else if (atMe) {
            if (flag == 2) {
                serverUnreadCount = response.getIntHeaderOr("unread_count", 1);
                atMe = false;
            }
        } else if (flag == 2 && AccountManager.getInstance().getCurrentAccount().imid == fromId) {
            serverUnreadCount = response.getIntHeaderOr("unread_count", 1);
        } else {
            flag = 0;
        }

        // Compares the sender with the current account's imid, not with the getCurrentUid value
        // used for mentions.
        isMine = fromId == AccountManager.getInstance().getCurrentAccount().imid;

        switch (msgType) {
            case 2:
                what = 1;
                imid = toId;
                break;

            case 6:
                what = 2;
                imid = toId;
                break;

            default:
                what = 0;
                if (isMine) {
                    imid = toId;
                } else {
                    imid = fromId;
                }
                break;
        }
    }
}
