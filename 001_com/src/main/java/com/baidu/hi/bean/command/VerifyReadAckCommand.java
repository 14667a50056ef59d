/*
 * Builds the acknowledgement that verification system messages were read. It writes one
 * verify_read_ack element containing one ack child per message, in list order. Each ack names the
 * same sender uid along with that message's verification type, id and server base message id.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.utils.LogUtil;

import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 已读验证回调
 *
 */
public class VerifyReadAckCommand extends BaseCommand {

    private final List<SysMessage> messageList;
    private final long uid;

    public VerifyReadAckCommand(final long uid,
                                final List<SysMessage> messageList) {
        super("msg", "verify_read_ack", "1.0");
        this.uid = uid;
        this.messageList = messageList;
    }


    protected String buildContent() {
        final XmlSerializer s = Xml.newSerializer();
        final StringWriter w = new StringWriter();
        try {
            s.setOutput(w);
            s.startTag(null, "verify_read_ack");
            // An empty list yields the element with no ack children. A null list throws here; the
            // catch logs it, and the partly written text is returned.
            for (SysMessage message : messageList) {
                s.startTag(null, "ack");
                s.attribute(null, "from", String.valueOf(uid));
                s.attribute(null, "type", String.valueOf(message.getVerType()));
                s.attribute(null, "last_vid", String.valueOf(message.getId()));
                s.attribute(null, "last_s_basemsgid",
                        String.valueOf(message.getBaseMsgId()));
                s.endTag(null, "ack");
            }
            s.endTag(null, "verify_read_ack");
            s.endDocument();
        } catch (Exception e) {
            LogUtil.e("VerifyReadAckCommand", "", e);
        }
        return w.toString();
    }

    public static String getCommandName() {
        return "msg:verify_read_ack";
    }

    /**
     * The notification name is msg:verify_read_ack followed by _notify.
     */
    public static String getNotifyCommandName() {
        return getCommandName() + "_notify";
    }
}
