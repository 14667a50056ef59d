/*
 * Builds the group add_member request. The constructor sends gid as a parameter and keeps the
 * member id list. buildContent turns that list into an add_member element with one member child
 * per id, each carrying its id as imid. The static keys name the request and its notify
 * counterpart.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * add_member
 */
public class GroupAddMemberCommand extends GroupCommand {

    /**
     * Stored as passed, without copying; a null list gives an empty add_member element.
     */
    public final List<Long> memberIds;
    public final long gid;

    public GroupAddMemberCommand(long gid, List<Long> memberIds) {
        super("add_member", "1.0");
        addParam("gid", String.valueOf(gid));
        this.memberIds = memberIds;
        this.gid = gid;
    }

    public static String getCommandKey() {
        return "group:add_member";
    }

    public static String getNotifyKey() {
        // Yields "group:add_member_notify".
        return getCommandKey() + "_notify";
    }

    @Override
    protected String buildContent() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "add_member");
            if (memberIds != null) {
                for (Long menberId : memberIds) {
                    serializer.startTag(null, "member");
                    // For ids [7, 9], add_member holds two member elements with imid 7 and imid 9,
                    // in list order.
                    serializer.attribute(null, "imid", Long.toString(menberId));
                    serializer.endTag(null, "member");
                }
            }
            serializer.endTag(null, "add_member");
            serializer.endDocument();
        } catch (IllegalArgumentException e) {
            LogUtil.e("GroupAddMemberCommand", "", e);
        } catch (IllegalStateException e) {
            LogUtil.e("GroupAddMemberCommand", "", e);
        } catch (IOException e) {
            LogUtil.e("GroupAddMemberCommand", "", e);
        }
        // If the serializer throws, the error is logged and whatever text was already written is
        // returned.
        return writer.toString();
    }
}
