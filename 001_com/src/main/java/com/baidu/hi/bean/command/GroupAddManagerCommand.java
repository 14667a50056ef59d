/*
 * Builds a request that adds one manager to a group. The constructor sends gid as a parameter and
 * wraps the single managerId in a list. buildContent writes an add_manager element with one
 * manager child per list entry, each holding an imid. The keys are "group:add_manager" and
 * "group:add_manager_notify".
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class GroupAddManagerCommand extends GroupCommand {
    private final long gid;
    private final List<Long> managerIds;

    /**
     * managerId must be non-null, because each entry is unboxed to long when the content is built.
     */
    public GroupAddManagerCommand(long gid, Long managerId) {
        super("add_manager", "1.0");

        addParam("gid", String.valueOf(gid));

        this.managerIds = new ArrayList<Long>();
        managerIds.add(managerId);
        this.gid = gid;
    }

    public static String getCommandKey() {
        return "group:add_manager";
    }

    public static String getNotifyKey() {
        return getCommandKey() + "_notify";
    }

    @Override
    protected String buildContent() {
        XmlSerializer xml = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            xml.setOutput(writer);
            xml.startTag(null, "add_manager");
            if (this.managerIds != null) {
                Iterator<Long> it = this.managerIds.iterator();
                while (it.hasNext()) {
                    // For gid 7 and managerId 1001, the body is an add_manager element with one
                    // manager element whose imid is "1001".
                    long imid = it.next();
                    xml.startTag(null, "manager");
                    xml.attribute(null, "imid", Long.toString(imid));
                    xml.endTag(null, "manager");
                }
            }
            xml.endTag(null, "add_manager");
            xml.endDocument();
        } catch (IllegalArgumentException e) {
            LogUtil.e("GroupAddManagerCommand", "", e);
        } catch (IllegalStateException e) {
            LogUtil.e("GroupAddManagerCommand", "", e);
        } catch (IOException e) {
            LogUtil.e("GroupAddManagerCommand", "", e);
        }
        return writer.toString();
    }
}
