/*
 * Invites members to a topic. The topic id and name travel as parameters alongside the uid added
 * by TopicCommand, and each member becomes a member element inside add_member. A member always
 * carries an imid and, when known, the type and id of the source it was added from. Static helpers
 * give the reply key and the push key, topic:add_member_notify.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 主题添加成员命令.
 */
public class TopicAddMemberCommand extends TopicCommand {
    // 主题id
    public final long topicId;

    // 主题名称
    public final String topicName;

    // 主题邀请成员列表
    public final List<TopicMember> members;

    // 是否需要推送
    public final boolean fromCreate;

    public TopicAddMemberCommand(final long topicId, final String topicName, final List<TopicMember> members, final boolean fromCreate) {
        super("add_member", "3.2");
        this.topicId = topicId;
        this.topicName = topicName;
        this.members = members;
        this.fromCreate = fromCreate;
        addParams();
    }

    public static String getAddMemberKey() {
        return "topic:add_member";
    }

    public static String getAddMemberNotifyKey() {
        return getAddMemberKey() + "_notify";
    }

    private void addParams() {
        addParam("topic_id", Long.valueOf(topicId).toString());
        // A null or empty name is sent as an empty topic_name, so the parameter is always present.
        if (StringUtils2.isNotEmpty(topicName)) {
            addParam("topic_name", topicName);
        } else {
            addParam("topic_name", "");
        }
    }

    /**
     * CreateCommandBody.
     * <p>
     * 添加成员 <add_member><member imid="..." src_type="..." src_id="..."/></add_member>
     */
    @Override
    protected String buildContent() {
        final XmlSerializer mess = Xml.newSerializer();
        final StringWriter str = new StringWriter();

        try {

            mess.setOutput(str);
            mess.startTag(null, "add_member");
            for (final TopicMember member : members) {
                mess.startTag(null, "member");
                mess.attribute(null, "imid", Long.valueOf(member.friendId).toString());

                // Source attributes are written only when both values are non-zero: srcType 2 with
                // srcId 0 gives a member element with imid alone.
                if (member.srcType != 0 && member.srcId != 0L) {
                    mess.attribute(null, "src_type", Integer.valueOf(member.srcType).toString());
                    mess.attribute(null, "src_id", Long.valueOf(member.srcId).toString());
                    LogUtil.d("topicaddmembercommand", "imid->" + member.friendId + "|src_type->" + member.srcType + "|src_id->" + member.srcId);
                }
                mess.endTag(null, "member");
            }

            mess.endTag(null, "add_member");
            mess.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            LogUtil.e("TopicAddMemberCommand", "", e);
        }

        // A serializer error is logged earlier, and whatever text was written before it is
        // returned here.
        return str.toString();
    }
}
