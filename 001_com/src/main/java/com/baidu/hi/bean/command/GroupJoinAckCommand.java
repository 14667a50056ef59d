/*
 * Builds the group:join_ack reply to a request to join a group, carrying whether it was agreed and
 * which request it answers. The group id travels as the gid header parameter. The body is one
 * join_ack element with time, imid, agree and req_seq_id.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * "申请入群"的ACK消息
 */
public class GroupJoinAckCommand extends GroupCommand {
    public final long gid;
    private final long imid;
    public final int agree;
    public final int requestSeqId;

    /**
     * The time argument is not stored. The body's time attribute is read from the system clock in
     * milliseconds each time buildContent runs.
     */
    public GroupJoinAckCommand(long time, long gid, long imid, int agree, int requestSeqId) {
        super("join_ack", "1.0");

        this.gid = gid;
        this.imid = imid;
        this.agree = agree;
        this.requestSeqId = requestSeqId;

        addParam("gid", String.valueOf(this.gid));
    }

    public static String getCommandKey() {
        return "group:join_ack";
    }

    public static String getNotifyCommandKey() {
        return getCommandKey() + "_notify";
    }

    @Override
    protected String buildContent() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "join_ack");
            serializer.attribute(null, "time", System.currentTimeMillis() + "");
            serializer.attribute(null, "imid", String.valueOf(this.imid));
            serializer.attribute(null, "agree", String.valueOf(agree));
            serializer.attribute(null, "req_seq_id", String.valueOf(this.requestSeqId));
            serializer.endTag(null, "join_ack");
            serializer.endDocument();

        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            LogUtil.e("GroupSysMsgJoinAckCommand", "", e);
        }

        return writer.toString();
    }

}
