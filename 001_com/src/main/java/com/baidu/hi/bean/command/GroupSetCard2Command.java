/*
 * Builds the group set_card2 request, which sets the current user's name card in a group. The
 * public constructor fills in the account's uid as the member parameter. buildContent writes a
 * card element whose name attribute holds the given text, with email and remark left empty.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.xml.SafeXmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * set_card2, set_card2_notify
 */
public class GroupSetCard2Command extends GroupCommand {

    private final String remark;

    /**
     * Private, so outside code can only build a card request for the logged-in user.
     */
    private GroupSetCard2Command(long gid, long imid, String remark) {
        super("set_card2", "1.0");
        addParam("gid", Long.toString(gid));
        addParam("member", Long.toString(imid));
        this.remark = remark;
    }

    public GroupSetCard2Command(long gid, String remark) {
        // Delegates with the current account's uid as the member whose card is set.
        this(gid, AccountManager.getInstance().getUid(), remark);
    }

    public static String getCommandKey() {
        return "group:set_card2";
    }

    @Override
    protected String buildContent() {
        XmlSerializer serializer = new SafeXmlSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "card");
            // The remark argument is written as the name attribute, while the remark attribute
            // itself is sent empty.
            serializer.attribute(null, "name", remark);
            serializer.attribute(null, "email", "");
            serializer.attribute(null, "remark", "");
            serializer.endTag(null, "card");
            serializer.endDocument();
        } catch (IOException e) {
            // An IOException is logged, and the text written so far is returned.
            LogUtil.e("GroupSetCard2Command", e.toString());
        }

        return writer.toString();
    }
}
