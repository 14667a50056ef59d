/*
 * Builds the TCP command that asks the server for a page of chat messages between two positions.
 * Each constructor stores its arguments, fills the shared static device id when it is still empty,
 * packs everything into a DiffMsgQuery with the session token and device id, and wraps it in a
 * BatchGetDiffMsgsCommand set as this request's command. The public constructor also writes a
 * split id into the query's fromUid.
 */
package com.baidu.hi.common.sender;

import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BatchGetDiffMsgsCommand;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.request.TcpRequest;
import com.baidu.hi.entity.DiffMsgQuery;

public class MsgGetDiffRequest extends  TcpRequest{

    /**
     * These fields are used here only by toString; the command built in the constructor carries
     * the same values.
     */
    private final long chatId;
    private final int chatType;
    private final int isForward;
    private final long startTimeId;
    private final long startMsgId;
    private final long endTimeId;
    private final long endMsgId;
    private final int size;
    /**
     * The device id is shared by all instances and fetched only while empty.
     */
    private static String deviceId;

    /**
     * Package-private form without a split id, so query.fromUid keeps the value DiffMsgQuery
     * starts with.
     */
    MsgGetDiffRequest(long chatId, int chatType, int isForward, long startTimeId,
                      long startMsgId, long endTimeId, long endMsgId, int size) {
        this.chatId = chatId;
        this.chatType = chatType;
        this.isForward = isForward;
        this.startTimeId = startTimeId;
        this.startMsgId = startMsgId;
        this.endTimeId = endTimeId;
        this.endMsgId = endMsgId;
        this.size = size;
        // The device id is read only when the cached value is empty, an account exists and the
        // application context is set; otherwise the query may carry a null or empty device id.
        if (TextUtils.isEmpty(deviceId) && AccountManager.getInstance().getAccount() != null
                && HiApplication.context != null) {
            deviceId = PreferenceUtil.getDeviceId();
        }
        // Mapping: start and end time ids become the base message ids, start and end message ids
        // become the second ids, and size becomes the page size.
        DiffMsgQuery query = new DiffMsgQuery();
        query.chatId = chatId;
        query.type = chatType;
        query.startBaseMsgId = startTimeId;
        query.startMsgId2 = startMsgId;
        query.stopBaseMsgId = endTimeId;
        query.stopMsgId2 = endMsgId;
        query.pageSize = size;
        // The session token and device id are carried as the bind key and bind device id.
        query.bindKey = AccountManager.getInstance().getSessionToken();
        query.bindDeviceId = deviceId;
        // The command is built with fixed arguments -1 and false around the isForward direction
        // flag.
        BatchGetDiffMsgsCommand command = new BatchGetDiffMsgsCommand(query,
                -1, isForward, false);
        setCommand(command);
    }

    /**
     * Same as the package-private constructor except that splitId is written to query.fromUid.
     */
    public MsgGetDiffRequest(long chatId, int chatType, long splitId, int isForward, long startTimeId,
                      long startMsgId, long endTimeId, long endMsgId, int size) {
        this.chatId = chatId;
        this.chatType = chatType;
        this.isForward = isForward;
        this.startTimeId = startTimeId;
        this.startMsgId = startMsgId;
        this.endTimeId = endTimeId;
        this.endMsgId = endMsgId;
        this.size = size;
        if (TextUtils.isEmpty(deviceId) && AccountManager.getInstance().getAccount() != null
                && HiApplication.context != null) {
            deviceId = PreferenceUtil.getDeviceId();
        }
        DiffMsgQuery query = new DiffMsgQuery();
        query.chatId = chatId;
        query.type = chatType;
        query.startBaseMsgId = startTimeId;
        query.startMsgId2 = startMsgId;
        query.stopBaseMsgId = endTimeId;
        query.stopMsgId2 = endMsgId;
        query.pageSize = size;
        query.bindKey = AccountManager.getInstance().getSessionToken();
        query.bindDeviceId = deviceId;
        query.fromUid = splitId;
        BatchGetDiffMsgsCommand command = new BatchGetDiffMsgsCommand(query,
                -1, isForward, false);
        setCommand(command);
    }

    /**
     * 日志打印
     */
    @Override
    public String toString() {
        // Lists the range fields but not the split id, session token or device id.
        return "MsgGetDiffRequest{"
                + "chatID=" + chatId
                + ", chatType=" + chatType
                + ", isForward=" + isForward
                + ", startTimeID=" + startTimeId
                + ", startMsgID=" + startMsgId
                + ", endTimeID=" + endTimeId
                + ", endMsgID=" + endMsgId
                + ", size=" + size
                + "} "
                + super.toString();
    }


}
