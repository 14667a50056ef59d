/*
 * Builds the group delete_member request. The constructor sends gid as a parameter and keeps the
 * caller's member id list. buildContent writes a delete_member element with one member child per
 * id, each carrying its id as imid. The static keys give the request and its _notify counterpart.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * delete_member
 */
public class GroupDeleteMemberCommand extends GroupCommand {

    /**
     * Kept as passed, not copied; a null list gives an empty delete_member element.
     */
    public final List<Long> memberIds;
    public final long gid;

    public GroupDeleteMemberCommand(long gid, List<Long> memberIds) {
        super("delete_member", "1.0");
        addParam("gid", String.valueOf(gid));
        this.memberIds = memberIds;
        this.gid = gid;
    }

    public static String getCommandKey() {
        return "group:delete_member";
    }

    public static String getNotifyKey() {
        return getCommandKey() + "_notify";
    }

    @Override
    protected String buildContent() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "delete_member");
            if (memberIds != null) {
                for (Long menberId : memberIds) {
                    serializer.startTag(null, "member");
                    // For ids [3, 8], two member elements follow in list order, with imid 3 and
                    // imid 8.
                    serializer.attribute(null, "imid", Long.toString(menberId));
                    serializer.endTag(null, "member");
                }
            }
            serializer.endTag(null, "delete_member");
            serializer.endDocument();
        } catch (IllegalArgumentException e) {
            LogUtil.e("GroupDeleteMemberCommand", "", e);
        } catch (IllegalStateException e) {
            LogUtil.e("GroupDeleteMemberCommand", "", e);
        } catch (IOException e) {
            LogUtil.e("GroupDeleteMemberCommand", "", e);
        }

        // Serializer errors are logged, and the partly written text is returned.
        return writer.toString();
    }
}
