/*
 * Builds the topic:transfer request: topic_id is added as a parameter in the constructor, and
 * buildContent writes a transfer element naming the acceptor.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Unlike the other commands, buildContent lets serializer exceptions reach the caller instead of
 * logging and returning a partial body.
 */
public class TransferTopicCommand extends TopicCommand {
    private final long topicId;
    /**
     * Sent only when greater than zero; 0 or a negative uid yields an empty transfer element.
     */
    private final long acceptorUid;

    public TransferTopicCommand(final long topicId, final long acceptorUid) {
        super("transfer", "3.1");
        this.topicId = topicId;
        this.acceptorUid = acceptorUid;

        addParam("topic_id", String.valueOf(topicId));
    }

    public static String getCommandName() {
        return "topic:transfer";
    }

    public static String getNotifyName() {
        // Yields "topic:transfer_notify".
        return getCommandName() + "_notify";
    }

    @Override
    protected String buildContent() throws Exception {
        XmlSerializer s = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        s.setOutput(writer);
        s.startTag(null, "transfer");

        if (acceptorUid > 0L) {
            s.attribute(null, "acceptor", String.valueOf(acceptorUid));
        }
        s.endTag(null, "transfer");
        s.endDocument();

        return writer.toString();
    }
}
