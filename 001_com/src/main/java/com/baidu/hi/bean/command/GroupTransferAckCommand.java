/*
 * Builds the group:transfer_ack reply to a group transfer request. gid goes out as a header
 * parameter, and the body is one transfer_ack element with req_seq_id and agree. Unlike the join
 * ack, it uses version 1.1 and sends no time or imid attribute.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * "transfer_ack"消息
 */
public class GroupTransferAckCommand extends GroupCommand {
    public final long gid;
    public final int agree;
    public final int requestSeqId;

    /**
     * The time argument is neither stored nor sent.
     */
    public GroupTransferAckCommand(long time, long gid, int agree, int requestSeqId) {
        super("transfer_ack", "1.1");

        this.gid = gid;
        this.agree = agree;
        this.requestSeqId = requestSeqId;

        addParam("gid", String.valueOf(this.gid));
    }

    public static String getCommandKey() {
        return "group:transfer_ack";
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
            serializer.startTag(null, "transfer_ack");
            serializer.attribute(null, "req_seq_id", String.valueOf(this.requestSeqId));
            serializer.attribute(null, "agree", String.valueOf(agree));
            serializer.endTag(null, "transfer_ack");
            serializer.endDocument();

        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            LogUtil.e("GroupSysMsgJoinAckCommand", "", e);
        }

        return writer.toString();
    }

}
