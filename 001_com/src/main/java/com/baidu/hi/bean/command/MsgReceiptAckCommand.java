/*
 * Builds the msg_receipt_ack request that acknowledges a read receipt. It turns an AckEntity into
 * an XML ack element holding type, chat id, server message id and base message id. The chat
 * message passed in is only checked for null and handed back through its getter; the body is built
 * from ackInfo alone. Static helpers give the reply key and the push key, which is the reply key
 * with _notify appended.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.entity.AckEntity;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 请求对方是否阅读的ack.
 *
 */

public class MsgReceiptAckCommand extends MsgCommand {

    /**
     * 消息信息存储.
     */
    private final ChatMessage2 chatInformation;

    /**
     * 消息确认包.
     */
    private final AckEntity ackInfo;

    public MsgReceiptAckCommand(final AckEntity ackInfo, final ChatMessage2 chatInformation) {
        super("msg_receipt_ack", "1.0");
        this.ackInfo = ackInfo;
        this.chatInformation = chatInformation;
    }

    /***
     * 构造后台事件map 的收发key.
     *
     * @return 构造后台事件map 的key.
     */
    public static String getMsgReceiptAckKey() {
        return getCommand() + ":" + "msg_receipt_ack";
    }

    /***
     * 后台推送消息的key.
     *
     * @return 订阅消息key.
     */
    public static String getMsgReceiptAckNotifyKey() {
        return getMsgReceiptAckKey() + "_notify";
    }

    public ChatMessage2 getChatInformation() {
        return chatInformation;
    }

    @Override
    protected String buildContent() {

        // Returns null without building any XML when either constructor argument is missing.
        if (ackInfo == null || chatInformation == null) {
            return null;
        }

        final XmlSerializer mess = Xml.newSerializer();
        final StringWriter str = new StringWriter();
        try {
            mess.setOutput(str);
            mess.startTag(null, "msg_receipt_ack");
            mess.startTag(null, "ack");
            mess.attribute(null, "type", String.valueOf(ackInfo.type));
            // Type 1 takes chat_id from the sender field and every other type takes it from
            // chatId: type 1 with from 1001 gives chat_id 1001, whatever chatId holds.
            if (ackInfo.type == 1) {
                mess.attribute(null, "chat_id", String.valueOf(ackInfo.from));
            } else {
                mess.attribute(null, "chat_id", String.valueOf(ackInfo.chatId));
            }
            mess.attribute(null, "s_msgid2", String.valueOf(ackInfo.msgId));
            mess.attribute(null, "s_basemsgid", String.valueOf(ackInfo.baseMsgId));
            mess.endTag(null, "ack");
            mess.endTag(null, "msg_receipt_ack");
            mess.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            // A serializer exception is logged, and the text written up to that point is still
            // returned below.
            LogUtil.e("MsgReceiptAckCommand", "", e);
        }

        final String xml = str.toString();
        IoUtils.closeQuietly(str);
        LogUtil.d("MsgReceiptAckCommand", "msg_receipt_ack --- xml = " + xml);
        return xml;

    }

    public AckEntity getAckInfo() {
        return ackInfo;
    }
}
