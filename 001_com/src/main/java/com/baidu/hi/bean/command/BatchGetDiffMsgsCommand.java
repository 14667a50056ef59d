/*
 * Builds the query:batch_get_diff_msgs request, which pulls a page of messages for one chat
 * between two message-id positions. The header parameters come from the logged-in account and the
 * DiffMsgQuery at construction. buildContent writes a single contact element inside contact_set
 * from the same query, clamping the optional stop ids to fixed ceilings.
 */
package com.baidu.hi.bean.command;

import android.text.TextUtils;

import com.baidu.hi.common.AccountCenter;
import com.baidu.hi.entity.DiffMsgQuery;

/**
 * query:batch_get_diff_msgs 命令
 */
public class BatchGetDiffMsgsCommand extends BatchCommand {
    private final DiffMsgQuery query;
    private final int pullType;
    private final boolean isLatest;

    /**
     * Optional headers are added only when present: bind_device_id and bind_key when non-empty,
     * and fromuid when positive. pullType and isLatest are stored but do not appear in the request
     * built here.
     */
    public BatchGetDiffMsgsCommand(final DiffMsgQuery query, final int pullType, int isForward, final boolean isLatest) {
        super("batch_get_diff_msgs", "1.0");
        addParam("uid", String.valueOf(AccountCenter.getInstance().getUid()));
        addParam("is_forward", Integer.toString(isForward));

        this.query = query;
        if (!TextUtils.isEmpty(query.bindDeviceId)) {
            addParam("bind_device_id", String.valueOf(query.bindDeviceId));
        }
        if (!TextUtils.isEmpty(query.bindKey)) {
            addParam("bind_key", String.valueOf(query.bindKey));
        }
        if (query.fromUid > 0) {
            addParam("fromuid", String.valueOf(query.fromUid));
        }
        addParam("total_msg_count", String.valueOf(query.pageSize));
        this.pullType = pullType;
        this.isLatest = isLatest;
    }

    public static String getCommandKey() {
        return "query:batch_get_diff_msgs";
    }

    @Override
    protected String buildContent() {
        StringBuilder body = new StringBuilder();
        // Each attribute is appended as a closing quote, a space, the name and an opening quote,
        // so the final bare quote and slash close the last open value.
        body.append("<contact_set>").append("<contact ")
                .append("chat_type").append("=\"").append(query.type)
                .append("\" ").append("chat_id").append("=\"").append(query.chatId)
                .append("\" ").append("limit_count").append("=\"").append(query.pageSize);
        body.append("\" ").append("start_s_basemsgid").append("=\"").append(query.startBaseMsgId);
        body.append("\" ").append("start_s_msgid2").append("=\"").append(query.startMsgId2);
        // A stop id of zero means no stop bound, and the attribute is left out. Example: a
        // stopBaseMsgId of 5000000000000000000 is at or above the ceiling, so 4503599626321920000
        // is written instead.
        if (query.stopBaseMsgId != 0) {
            if (query.stopBaseMsgId < 4503599626321920000L) {
                body.append("\" ").append("stop_s_basemsgid").append("=\"").append(query.stopBaseMsgId);
            } else {
                // 超出上限时取上限值
                body.append("\" ").append("stop_s_basemsgid").append("=\"").append(4503599626321920000L);
            }
        }

        if (query.stopMsgId2 != 0) {
            if (query.stopMsgId2 < 4294967295L) {
                body.append("\" ").append("stop_s_msgid2").append("=\"").append(query.stopMsgId2);
            } else {
                // 超出上限时取上限值
                body.append("\" ").append("stop_s_msgid2").append("=\"").append(4294967295L);
            }
        }
        body.append("\" />").append("</contact_set>");
        return body.toString();
    }
}
