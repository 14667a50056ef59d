/*
 * Builds the msg:msg_ack request, which acknowledges a batch of received messages. The header
 * parameters come from the first message in the list only. buildContent writes one ack element per
 * message, with its id text and its two message-id parts.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.utils.LogUtil;

import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class MsgAckCommand extends com.baidu.hi.bean.command.MsgCommand {

    private final List<MessageChat> acks;
    private final long uid;

    public MsgAckCommand(final List<MessageChat> acks, long uid) {
        super("msg_ack", "1.3");
        this.acks = acks;
        this.uid = uid;

        addParams();
    }

    /**
     * The list must be non-empty. acks.get(0) throws on an empty list, and a null list throws
     * NullPointerException, both during construction.
     */
    private void addParams() {
        MessageChat msg = acks.get(0);
        addParam("type", String.valueOf(msg.getMsgType()));
        addParam("uid", String.valueOf(uid));
        addParam("from", String.valueOf(uid));
        // Types 2 and 6 address the group id, and every other type addresses the opposite user's
        // uid. from and uid both carry the sender's own uid.
        switch (msg.getMsgType()) {
            case 2:
            case 6:
                addParam("to", String.valueOf(msg.getGroupId()));
                break;
            default:
                addParam("to", String.valueOf(msg.getOppositeUid()));
                break;
        }

        // Only type 7 also gets the route parameters.
        if (msg.getMsgType() == 7) {
            addRouteParams();
        }
    }

    @Override
    protected String buildContent() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "acks");
            for (MessageChat msg : acks) {
                serializer.startTag(null, "ack");
                serializer.attribute(null, "id", msg.getFollowUidText());
                serializer.attribute(null, "s_basemsgid", String.valueOf(msg.getBaseMessageKey()));
                serializer.attribute(null, "s_msgid2", String.valueOf(msg.getsMsgId2()));
                serializer.endTag(null, "ack");
            }
            serializer.endTag(null, "acks");
            serializer.endDocument();
        } catch (Exception e) {
            LogUtil.e("MsgAckCommand", "createCommandBody", e);
        }
        return writer.toString();
    }

}
