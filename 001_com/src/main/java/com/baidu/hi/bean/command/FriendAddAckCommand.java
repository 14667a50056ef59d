/*
 * Builds the XML reply to a friend request: an add_ack element with a time value, the agree code
 * and the other user's IM id.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.utils.LogUtil;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 好友请求加好友应答
 *
 */
public class FriendAddAckCommand extends FriendCommand {

    private final long imId;

    /**
     * Public so callers can read back which answer this command sent.
     */
    public final int agree;

    /**
     * 构造函数
     *
     * @param agree 是否同意
     * @param imId  对方的IMID
     */
    public FriendAddAckCommand(final int agree, final long imId) {
        super("add_ack", "1.0");
        this.agree = agree;
        this.imId = imId;
    }

    @Override
    protected String buildContent() {
        final XmlSerializer s = Xml.newSerializer();
        final StringWriter w = new StringWriter();
        try {
            s.setOutput(w);
            s.startTag(null, "add_ack");
            // Only the first ten digits of the server time are kept, so a 13-digit value such as
            // 1234567890123 becomes 1234567890. A value with fewer than ten digits makes substring
            // throw; the catch below logs that and returns the partial text.
            s.attribute(null, "time", Long.toString(ServerTimeManager.getInstance().getServerTime()).substring(0, 10));
            s.attribute(null, "agree", String.valueOf(agree));
            s.attribute(null, "imid", String.valueOf(imId));
            s.endTag(null, "add_ack");
            s.endDocument();
        } catch (final Exception e) {
            LogUtil.e("FriendAddAckCommand", "", e);
        }
        return w.toString();
    }

    /**
     * Static name joining the friend category and the add_ack command.
     */
    public static String getCommandName() {
        return "friend:add_ack";
    }
}
