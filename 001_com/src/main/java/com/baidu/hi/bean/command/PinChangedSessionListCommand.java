/*
 * Asks the pin service for sessions changed since a local timestamp, which is sent as the
 * local_timestamp attribute of a single list element.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class PinChangedSessionListCommand extends PinCommand {
    private final long localTimestamp;

    public PinChangedSessionListCommand(long localTimestamp) {
        super("changed_session_list", "1.0");
        this.localTimestamp = localTimestamp;
    }

    /**
     * This literal key matches the pin type and this command's method name.
     */
    public static String getChangedSessionListKey() {
        return "pin:changed_session_list";
    }

    /**
     * Any BaseCommand of type pin with method changed_session_list counts as equal, whatever its
     * timestamp, so a command built with timestamp 100 equals one built with 200. Objects that are
     * not BaseCommands fall back to the inherited equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (o instanceof BaseCommand) {
            if (((BaseCommand) o).method.equals("changed_session_list") &&
                    ((BaseCommand) o).type.equals("pin")) {
                return true;
            }
            return false;
        }
        return super.equals(o);
    }

    @Override
    protected String buildContent() {
        final XmlSerializer mess = Xml.newSerializer();
        final StringWriter str = new StringWriter();
        try {
            mess.setOutput(str);
            mess.startTag(null, "list");
            mess.attribute(null, "local_timestamp", Long.toString(localTimestamp));
            mess.endTag(null, "list");
            mess.endDocument();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            LogUtil.e("PinChangeSessionListCom", "", e);
        }
        final String xml = str.toString();
        IoUtils.closeQuietly(str);
        return xml;
    }
}
