/*
 * Builds the appcenter_read_ack request, which reports how far a user has read an app's messages.
 * One constructor takes the raw ids and read position. The other copies them, plus group read
 * state, from a GroupApp. buildContent then writes a single ack element. Its from, to, corpid and
 * last_read attributes always appear; its group attributes appear only when a group id was set.
 * The command key and its _notify variant are the strings that match this request and its pushed
 * notification.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class AppCenterReadAckCommand extends BaseCommand {
    private final long fromUid;
    private final long agentId;
    private final long corpId;
    private final long lastRead;
    /**
     * Always null, so buildContent always takes the single-ack branch.
     */
    private final List<GroupApp> groupApps = null;
    /**
     * The sentinel -1 means no group. Only the GroupApp constructor overwrites it, so the
     * four-argument constructor never sends group attributes.
     */
    private long gid = -1L;
    private int unreadCount;
    private long groupContactLastRead;
    private int groupContactUnreadCount;

    /**
     * Leaves gid at -1 and the three group counters at zero, so the ack carries only from, to,
     * corpid and last_read.
     */
    public AppCenterReadAckCommand(final long fromUid, final long agentId,
                                   final long corpId, final long lastRead) {
        super("appcenter", "appcenter_read_ack", "1.0");
        this.fromUid = fromUid;
        this.agentId = agentId;
        this.lastRead = lastRead;
        this.corpId = corpId;
    }

    /**
     * Uses the app's agent id as the ack target and copies the group read state. If the GroupApp
     * itself reports gid -1, the group attributes are still left out.
     */
    public AppCenterReadAckCommand(long fromUid, long corpId, GroupApp groupApp) {
        super("appcenter", "appcenter_read_ack", "1.0");
        this.fromUid = fromUid;
        agentId = groupApp.getAgent_id();
        lastRead = groupApp.getLastRead();
        this.corpId = corpId;

        gid = groupApp.getGid();
        unreadCount = groupApp.getUnreadCount();
        groupContactLastRead = groupApp.getGroupContactLastRead();
        groupContactUnreadCount = groupApp.getGroupContactUnreadCount();
    }

    public static String getCommandKey() {
        return "appcenter:appcenter_read_ack";
    }

    public static String getNotifyCommandKey() {
        // Yields appcenter:appcenter_read_ack_notify.
        return getCommandKey() + "_notify";
    }

    @Override
    protected String buildContent() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "appcenter_read_ack");
            if (groupApps != null) {
                for (GroupApp groupApp : groupApps) {
                    serializer.startTag(null, "ack");
                    serializer.attribute(null, "from", Long.toString(fromUid));
                    serializer.attribute(null, "to", Long.toString(groupApp.getAgent_id()));
                    serializer.attribute(null, "corpid", Long.toString(corpId));
                    serializer.attribute(null, "last_read", Long.toString(groupApp.getLastRead()));
                    serializer.attribute(null, "gid", Long.toString(groupApp.getGid()));
                    serializer.attribute(null, "unread_count", Integer.toString(groupApp.getUnreadCount()));
                    serializer.attribute(null, "groupcontact_last_read", Long.toString(groupApp.getGroupContactLastRead()));
                    serializer.attribute(null, "groupcontact_unread_count", Long.toString(groupApp.getGroupContactUnreadCount()));
                    serializer.endTag(null, "ack");
                }
            } else {
                serializer.startTag(null, "ack");
                serializer.attribute(null, "from", Long.toString(fromUid));
                serializer.attribute(null, "to", Long.toString(agentId));
                serializer.attribute(null, "corpid", Long.toString(corpId));
                serializer.attribute(null, "last_read", Long.toString(lastRead));
                // Example: gid 123 adds gid, unread_count, groupcontact_last_read and
                // groupcontact_unread_count after last_read, while gid -1 skips all four.
                if (gid != -1L) {
                    serializer.attribute(null, "gid", Long.toString(gid));
                    serializer.attribute(null, "unread_count", Integer.toString(unreadCount));
                    serializer.attribute(null, "groupcontact_last_read", Long.toString(groupContactLastRead));
                    serializer.attribute(null, "groupcontact_unread_count", Long.toString(groupContactUnreadCount));
                }

                serializer.endTag(null, "ack");
            }
            serializer.endTag(null, "appcenter_read_ack");
            serializer.endDocument();

        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            LogUtil.e("AppCenterReadAckCommand", "", e);
        }

        return writer.toString();
    }
}
