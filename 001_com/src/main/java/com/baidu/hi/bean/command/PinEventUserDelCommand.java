/*
 * Deletes pin-event users in one request. Each entry of the given list becomes an item element
 * carrying chat id, chat type and uuid, and all items sit inside one list element.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class PinEventUserDelCommand extends PinCommand {
    /**
     * Holds one user to delete; its fields are public and are set by the caller.
     */
    public static class PinUserEntry {
        public long chatId;
        public long chatType;
        public String uuid;
    }

    private final List<PinUserEntry> users;

    public PinEventUserDelCommand(final List<PinUserEntry> users) {
        super("event_user_del", "1.0");
        this.users = users;
    }

    @Override
    protected String buildContent() {
        final XmlSerializer mess = Xml.newSerializer();
        final StringWriter str = new StringWriter();
        try {
            mess.setOutput(str);
            mess.startTag(null, "list");
            // Items follow list order. An empty list yields a list element with no items, and
            // String.valueOf writes a null uuid as the text null.
            for (final PinUserEntry user : users) {
                mess.startTag(null, "item");
                mess.attribute(null, "chat_id", String.valueOf(user.chatId));
                mess.attribute(null, "chat_type", String.valueOf(user.chatType));
                mess.attribute(null, "uuid", String.valueOf(user.uuid));
                mess.endTag(null, "item");
            }
            mess.endTag(null, "list");
            mess.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            LogUtil.e("PinEventUserDelCommand", "", e);
        }
        final String xml = str.toString();
        IoUtils.closeQuietly(str);
        return xml;
    }

    public static String getEventUserDelKey() {
        return "pin:event_user_del";
    }
}
