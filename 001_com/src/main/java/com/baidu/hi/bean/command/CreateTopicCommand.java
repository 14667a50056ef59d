/*
 * Builds the topic:create request: the constructor stores the topic name, the fallback name, the
 * inner_topic flag, the member list and four optional v_ values, and initParams passes each
 * non-empty v_ value to addParam. buildContent then writes the body as create_topic XML holding a
 * topic_info element and a member_set of member elements. Before a name is written,
 * canSerializeAttribute tries it in a separate throwaway serializer, so a value that the XML
 * writer rejects is replaced by the default string resource instead of aborting the body.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class CreateTopicCommand extends TopicCommand {

    /**
     * Optional values; each is sent as a v_ parameter only when non-empty, so null and "" are both
     * left out.
     */
    private final String url, time, period, code;

    private final String name;
    public final String defaultName;
    /**
     * Written as the decimal inner_topic attribute of topic_info.
     */
    private final long innerTopic;
    public final List<TopicMember> members;

    public CreateTopicCommand(final String name, final String defaultName, final long innerTopic, final String url, final String time, final String period, final String code, final List<TopicMember> members) {
        super("create", "3.1");
        this.url = url;
        this.time = time;
        this.period = period;
        this.code = code;

        this.name = name;
        this.defaultName = defaultName;
        this.innerTopic = innerTopic;
        this.members = members;

        // Runs after every field is assigned, since initParams reads url, time, period and code.
        initParams();
    }


    public static String getCommandName() {
        return "topic:create";
    }

    public static String getNotifyName() {
        // Yields "topic:create_notify".
        return getCommandName() + "_notify";
    }

    private void initParams() {
        if (StringUtils2.isNotEmpty(url)) {
            addParam("v_url", url);
        }
        if (StringUtils2.isNotEmpty(time)) {
            addParam("v_time", time);
        }
        if (StringUtils2.isNotEmpty(period)) {
            addParam("v_period", period);
        }

        if (StringUtils2.isNotEmpty(code)) {
            addParam("v_code", code);
        }
    }

    /**
     * Returns true only when a fresh serializer accepts attrKey=attrValue inside a dummy root
     * element. Any Throwable, such as an IllegalArgumentException for characters XML cannot hold,
     * is logged and gives false. The probe output is discarded, so it has no effect on the real
     * body.
     */
    private static boolean canSerializeAttribute(String attrKey, String attrValue) {
        StringWriter writer = new StringWriter();
        try {
            XmlSerializer s = XmlPullParserFactory.newInstance().newSerializer();
            s.setOutput(writer);
            s.startDocument("UTF-8", true);
            s.startTag("", "root");

            s.attribute("", attrKey, attrValue);

            s.endTag("", "root");
            s.endDocument();
            return true;
        } catch (Throwable e1) {
            LogUtil.e("TopicCreateCommand", "", e1);
        } finally {
            // Closing a StringWriter has no effect, but its signature declares IOException, which
            // is why the inner catch is needed.
            try {
                writer.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected String buildContent() {
        XmlSerializer s = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            s.setOutput(writer);
            s.startTag(null, "create_topic");

            s.startTag(null, "topic_info");
            // Name choice: a non-blank name first, then a non-blank defaultName, else the default
            // string resource; a value the probe serializer rejects also falls back to the
            // default.
            if (StringUtils2.isNotBlank(name)) {
                if (canSerializeAttribute("name", name)) {
                    // The probe checked the raw name; the value actually written is the result of
                    // sanitize.
                    s.attribute("", "name", StringUtil.sanitize(name));
                } else {
                    s.attribute("", "name", HiApplication.context.getString(R.string.topic_default_name));
                }
            } else {
                if (StringUtils2.isNotBlank(defaultName)) {
                    if (canSerializeAttribute("name", defaultName)) {
                        s.attribute("", "name", StringUtil.sanitize(defaultName));
                    } else {
                        s.attribute("", "name", HiApplication.context.getString(R.string.topic_default_name));
                    }
                } else {
                    s.attribute(null, "name", HiApplication.context.getString(R.string.topic_default_name));
                }
            }

            // For example, innerTopic 1 gives inner_topic="1".
            s.attribute(null, "inner_topic", String.valueOf(innerTopic));
            s.endTag(null, "topic_info");

            s.startTag(null, "member_set");
            // A null list is skipped, which leaves member_set empty.
            if (members != null) {
                for (TopicMember m : members) {
                    s.startTag(null, "member");
                    s.attribute(null, "imid", Long.valueOf(m.friendId).toString());

                    // Source attributes are written only when both values are non-zero: srcType 2
                    // with srcId 0 yields just imid.
                    if (m.srcType != 0 && m.srcId != 0) {
                        s.attribute(null, "src_type", Integer.valueOf(m.srcType).toString());
                        s.attribute(null, "src_id", Long.valueOf(m.srcId).toString());
                        LogUtil.d("topiccreatecommand", "imid->" + m.friendId + "|src_type->" + m.srcType + "|src_id->" + m.srcId);
                    }
                    s.endTag(null, "member");
                }
            }
            s.endTag(null, "member_set");

            s.endTag(null, "create_topic");
            s.endDocument();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            LogUtil.e("TopicCreateCommand", "", e);
        }

        return writer.toString();
    }

}
