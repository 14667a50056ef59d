/*
 * Builds the group delete_manager request, which removes manager rights. The constructor sends gid
 * as a parameter and wraps the single given id in a list. buildContent writes a delete_manager
 * element with a manager child carrying that id as imid. The request and notify keys are
 * group:delete_manager and group:delete_manager_notify.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * delete_manager, delete_manager_notify 解除群管理员
 */
public class GroupDeleteManagerCommand extends GroupCommand {

    private final List<Long> managerIds;
    private final long gid;

    public GroupDeleteManagerCommand(long gid, Long id) {
        super("delete_manager", "1.0");
        addParam("gid", String.valueOf(gid));
        // The constructor takes exactly one id, so the list always has one entry. For id 42, the
        // body is delete_manager holding one manager element with imid 42.
        managerIds = new ArrayList<Long>();
        managerIds.add(id);
        this.gid = gid;
    }

    public static String getCommandKey() {
        return "group:delete_manager";
    }

    public static String getNotifyKey() {
        // Yields "group:delete_manager_notify".
        return getCommandKey() + "_notify";
    }

    @Override
    protected String buildContent() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "delete_manager");
            if (managerIds != null) {
                for (Long managerId : managerIds) {
                    serializer.startTag(null, "manager");
                    serializer.attribute(null, "imid", Long.toString(managerId));
                    serializer.endTag(null, "manager");
                }
            }
            serializer.endTag(null, "delete_manager");
            serializer.endDocument();
        } catch (IllegalArgumentException e) {
            LogUtil.e("GroupDeleteManagerCommand", "", e);
        } catch (IllegalStateException e) {
            LogUtil.e("GroupDeleteManagerCommand", "", e);
        } catch (IOException e) {
            LogUtil.e("GroupDeleteManagerCommand", "", e);
        }

        // Serializer errors are logged, and the text written before the error is returned.
        return writer.toString();
    }
}
