/*
 * Builds the topic:set_info request that changes either a topic's name or its water mark. topic_id
 * is sent both as a parameter and as an attribute of the set_info body, and a nested topic element
 * carries whichever value was set. getNewName and getInfoType expose the stored name and water
 * mark to callers.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.xml.SafeXmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Each constructor sets only one field; the other stays unset (name null, or waterMark -1), so
 * buildContent writes just the attribute that was set.
 */
public class SetTopicInfoCommand extends TopicCommand {
    public final long topicId;
    public String topicName = null;
    /**
     * -1 means not set; buildContent writes water_mark only for values of 0 or more.
     */
    private int waterMark = -1;

    public SetTopicInfoCommand(final long topicId, final int waterMark) {
        super("set_info", "3.1");
        this.topicId = topicId;
        this.waterMark = waterMark;

        initParams();
    }

    public SetTopicInfoCommand(final long topicId, final String name) {
        super("set_info", "3.1");
        this.topicId = topicId;
        this.topicName = name;

        initParams();
    }

    public static String getCommandName() {
        return "topic:set_info";
    }

    public static String getNotifyName() {
        return getCommandName() + "_notify";
    }
    
    private void initParams(){
        addParam("topic_id", Long.valueOf(topicId).toString());
    }
    
    public static String getServerModifyNotifyName() {
        // A fixed name, not built from getCommandName.
        return "topic:server_modify_info_notify";
    }
    
    public String getNewName(){
        return topicName;
    }

    public int getInfoType(){
        // Returns -1 for a command built with the name constructor.
        return waterMark;
    }



    @Override
    protected String buildContent() {
        XmlSerializer serializer = new SafeXmlSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "set_info");
            serializer.attribute(null, "topic_id", Long.valueOf(topicId).toString());

            serializer.startTag(null, "topic");
            // isNotBlank also skips a whitespace-only name, which leaves the topic element without
            // a name attribute.
            if (StringUtils2.isNotBlank(topicName)) {
                serializer.attribute(null, "name", topicName);
            }
            // A zero water mark is written; a negative value passed to the constructor is dropped
            // like the unset default.
            if (waterMark >= 0) {
                serializer.attribute(null, "water_mark", String.valueOf(waterMark));
            }
            serializer.endTag(null, "topic");

            serializer.endTag(null, "set_info");
            serializer.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            LogUtil.e("TopicSetInfoCommand", "", e);
        }

        return writer.toString();
    }
}
