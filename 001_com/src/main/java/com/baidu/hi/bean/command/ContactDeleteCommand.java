/*
 * Builds the XML body that asks to delete one conversation: a single contact_delete element with
 * the conversation's chat type, latest server base message id and chat id. The conversation is
 * held from construction and read only when buildContent runs, so changes made to it before then
 * appear in the body.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.entity.Conversation;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 删除会话
 */
public class ContactDeleteCommand extends MsgCommand {

    private final Conversation contact;

    /**
     * ContactDeleteCommand delete的构造函数
     * @param contact contact
     */
    public ContactDeleteCommand(final Conversation contact) {
        super("contact_delete", "1.0");
        this.contact = contact;
    }


    @Override
    protected String buildContent() {
        final XmlSerializer s = Xml.newSerializer();
        final StringWriter w = new StringWriter();
        try {
            s.setOutput(w);
            // With a null conversation no element is written and only endDocument runs, so the
            // body carries no delete data.
            if (contact != null) {
                s.startTag(null, "contact_delete");
                s.attribute(null, "chat_type", String.valueOf(contact.getChatType()));
                s.attribute(null, "contact_latest_s_basemsgid",
                        String.valueOf(contact.getLatestBaseMsgId()));
                s.attribute(null, "chat_id", String.valueOf(contact.getChatId()));
                s.endTag(null, "contact_delete");
            }
            s.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            LogUtil.e("ConvDeleteCommand", "", e);
        }
        // The text is taken before the writer is closed. It is returned even if serialization
        // stopped partway after an error.
        final String content = w.toString();
        IoUtils.closeQuietly(w);
        return content;
    }

    public static String getCommandName() {
        return new StringBuilder().append(getCommand()).append(":").append("contact_delete")
                .toString();
    }

    /**
     * The notification name is the command name with _notify appended, e.g. the contact_delete
     * name followed by _notify.
     */
    public static String getNotifyCommandName() {
        return getCommandName() + "_notify";
    }


}
