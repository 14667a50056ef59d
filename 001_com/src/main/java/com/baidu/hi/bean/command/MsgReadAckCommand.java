/*
 * Builds the msg:msg_read_ack request, which reports which messages have been read. Each AckEntity
 * becomes one ack element with its type, a chat id, msgId as s_msgid2 and baseMsgId as
 * s_basemsgid. The finished XML is logged before it is returned.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.entity.AckEntity;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * msg:msg_read_ack 命令
 */
public class MsgReadAckCommand extends MsgCommand {
    private final List<AckEntity> messages;

    public MsgReadAckCommand(List<AckEntity> messages) {
        super("msg_read_ack", "1.0");
        this.messages = messages;
    }

    private static String getMethod() {
        return "msg_read_ack";
    }

    public static String getCommandKey() {
        return getCommand() + ":" + getMethod();
    }

    /**
     * Yields msg:msg_read_ack_notify.
     */
    public static String getNotifyCommandKey() {
        return getCommandKey() + "_notify";
    }

    @Override
    protected String buildContent() {
        // A null or empty list returns null, so the command carries no body rather than an empty
        // msg_read_ack element.
        if (messages == null || messages.size() == 0) return null;

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "msg_read_ack");
            for (AckEntity entity : messages) {
                serializer.startTag(null, "ack");
                serializer.attribute(null, "type", String.valueOf(entity.type));
                // For type 1 the chat id is the sender (from). For every other type it is
                // chatId.
                if (entity.type == 1) {
                    serializer.attribute(null, "chat_id", String.valueOf(entity.from));
                } else {
                    serializer.attribute(null, "chat_id", String.valueOf(entity.chatId));
                }

                serializer.attribute(null, "s_msgid2", String.valueOf(entity.msgId));
                serializer.attribute(null, "s_basemsgid", String.valueOf(entity.baseMsgId));

                serializer.endTag(null, "ack");
            }
            serializer.endTag(null, "msg_read_ack");
            serializer.endDocument();

        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            LogUtil.e("MessageReadAckCommand", "", e);
        }
        String xml = writer.toString();

        IoUtils.closeQuietly(writer);

        LogUtil.d("MessageReadAckCommand", "msg_read_ack --- xml = " + xml);

        return xml;
    }
}
