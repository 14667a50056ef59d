/*
 * Builds the msg_cancel request that recalls a sent chat message. It writes the message's chat
 * type, chat id, server message id and base message id into a small XML body. Two static helpers
 * give the key for the command's reply and the key for its server push, which is the reply key
 * plus _notify.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 消息撤回 命令.
 *
 */

public class MsgRecallCommand extends MsgCommand  {
    // 消息信息存储
    private final ChatMessage2 chatInformation;

    public MsgRecallCommand(final ChatMessage2 chatInformation) {
        super("msg_cancel", "1.0");
        this.chatInformation = chatInformation;
        LogUtil.i("MsgRecallCommand", "MsgRecallCommand::" + this.chatInformation);
    }

    /***
     * 构造后台事件map 的收发key.
     *
     * @return 构造后台事件map 的key.
     */
    public static String getMsgCancelKey() {
        return getCommand() + ":" + "msg_cancel";
    }

    /***
     * 后台推送消息的key.
     *
     * @return 订阅消息key.
     */
    public static String getMsgCancelNotifyKey() {
        return getMsgCancelKey() + "_notify";
    }

    /**
     * creat command body.
     * @return body 字符串.
     */
    @Override
    protected String buildContent() {
        final XmlSerializer mess = Xml.newSerializer();
        final StringWriter str = new StringWriter();

        try {
            mess.setOutput(str);
            mess.startTag(null, "msg_cancel");
            mess.startTag(null, "cancel");
            mess.attribute(null, "type", String.valueOf(chatInformation.getChatTypeCode()));
            // 群id为0时使用对方uid
            long chatId = chatInformation.groupId == 0 ? chatInformation.oppositeUid : chatInformation.groupId;
            // chat_id falls back to the other party's uid when the message has no group: groupId 0
            // with oppositeUid 42 gives chat_id 42, while groupId 7 gives 7.
            mess.attribute(null, "chat_id", String.valueOf(chatId));
            mess.attribute(null, "s_msgid2", String.valueOf(chatInformation.serverMsgId2));
            mess.attribute(null, "s_basemsgid", String.valueOf(chatInformation.getBaseMsgId()));
            mess.endTag(null, "cancel");
            mess.endTag(null, "msg_cancel");
            // endDocument closes any open tags and flushes the serializer, which has to happen
            // before the StringWriter is read below.
            mess.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            e.printStackTrace();
        }

        // On a serializer exception the stack trace is printed and whatever was written before the
        // failure is still returned.
        String xml = str.toString();
        IoUtils.closeQuietly(str);
        LogUtil.d("MsgRecallCommand", "createCommandBody::msg_cancel --- xml = " + xml);
        return xml;
    }
}
