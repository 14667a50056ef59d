/*
 * Requests one page of pin events for a chat. The local timestamp, chat id, chat type and page
 * size go out as attributes of a list element. The class also exposes the keys for this request
 * and for the pin change notification.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class PinEventListSyncCommand extends PinCommand {
    private final long localTimestampValue;
    private final long chatId;
    private final int chatType;

    private final int pageCount;

    public PinEventListSyncCommand(long chatId, int chatType, long localTimestampValue) {
        super("event_list_sync", "1.0");
        this.chatId = chatId;
        this.chatType = chatType;
        // The page size is fixed at 50, and callers have no way to set it.
        this.pageCount = 50;
        this.localTimestampValue = localTimestampValue;
    }

    @Override
    protected String buildContent() {
        final XmlSerializer mess = Xml.newSerializer();
        final StringWriter str = new StringWriter();
        try {
            mess.setOutput(str);
            mess.startTag(null, "list");
            mess.attribute(null, "local_timestamp", Long.toString(localTimestampValue));
            mess.attribute(null, "chat_id", Long.toString(chatId));
            mess.attribute(null, "chat_type", Integer.toString(chatType));
            mess.attribute(null, "page_count", Integer.toString(pageCount));
            mess.endTag(null, "list");
            mess.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            // On a serializer error the exception is logged, and the text written so far is still
            // returned.
            LogUtil.e("PinEventListSyncCommand", "", e);
        }
        final String xml = str.toString();
        IoUtils.closeQuietly(str);
        return xml;
    }

    public static String getEventListSyncKey() {
        return "pin:event_list_sync";
    }

    public static String getChangeNotifyKey() {
        return "pin:change_notify";
    }
}
