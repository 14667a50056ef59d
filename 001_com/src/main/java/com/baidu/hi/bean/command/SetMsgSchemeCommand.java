/*
 * Builds the topic:set_msg_scheme request: topic_id is a parameter, and the scheme value goes in
 * the body as the scheme attribute of a msg_scheme element.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class SetMsgSchemeCommand extends TopicCommand {
    
    public final long topicId;

    public final int scheme;
    
    public SetMsgSchemeCommand(final long topicId, final int scheme) {
        super("set_msg_scheme", "3.2");
        this.topicId = topicId;
        this.scheme = scheme;
        initParams();
    }


    public static String getCommandName(){
        return "topic:set_msg_scheme";
    }
    
    public static String getNotifyName(){
        // A fixed name not built from getCommandName, unlike the other getNotifyName methods
        // shown.
        return "topic:personal_notify";
    }
    
    private void initParams(){
        addParam("topic_id", Long.valueOf(topicId).toString());
    }

    @Override
    protected String buildContent() {
        XmlSerializer s = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            s.setOutput(writer);
            s.startTag(null, "msg_scheme");

            // For example, scheme 2 yields a scheme attribute of "2".
            s.attribute(null, "scheme", Integer.valueOf(scheme).toString());
            s.endTag(null, "msg_scheme");
            s.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            LogUtil.e("GroupSetMsgSchemeCommand", "", e);
        }

        return writer.toString();
    }
}
