/*
 * Builds the topic:delete_member request: topic_id and topic_name go to addParam, and buildContent
 * writes a delete_member element with one member child per list entry, each carrying the member's
 * friendId as imid.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class DeleteMemberCommand extends TopicCommand {
    public final List<TopicMember> members;
    public final long topicId;
    private final String topicName;

    /**
     * members must be non-null: buildContent iterates it directly, and a NullPointerException is
     * not among the caught exception types.
     */
    public DeleteMemberCommand(final long topicId, final String topicName, final List<TopicMember> members) {
        super("delete_member", "1.0");
        this.members = members;
        this.topicId = topicId;
        this.topicName = topicName;
        initParams();
    }

    public static String getCommandName() {
        return "topic:delete_member";
    }

    public static String getNotifyName() {
        return getCommandName() + "_notify";
    }

    private void initParams() {
        addParam("topic_id", Long.valueOf(topicId).toString());
        addParam("topic_name", topicName);
    }

    @Override
    protected String buildContent() {
        XmlSerializer s = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            s.setOutput(writer);
            s.startTag(null, "delete_member");

            // An empty list gives an empty delete_member element.
            for (TopicMember m : members) {
                s.startTag(null, "member");
                s.attribute(null, "imid", Long.toString(m.friendId));
                s.endTag(null, "member");
            }

            s.endTag(null, "delete_member");
            s.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            LogUtil.e("TopicDeleteMemberCommand", "", e);
        }

        return writer.toString();
    }
}
