/*
 * Reads each topic's message scheme from the msg_scheme elements into Topic objects that hold only
 * tid and scheme. The constructor copies the base fields and parses only when a body is present.
 * create pull-parses the XML and adds one Topic per element. Errors are logged, and the topics
 * read so far are kept.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.entity.Topic;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * topic:batch_get_msg_scheme 的返回：每个群聊一个 msg_scheme 元素，
 * &lt;msg_scheme topic_id="" scheme=""/&gt;；scheme 缺省为 1，0 表示已不在该群聊中。
 */
public class TopicBatchGetMsgSchemeResponse extends BaseResponse {

    /**
     * One entry per msg_scheme element, in document order. Several elements for the same topic_id
     * stay as separate entries.
     */
    public final List<Topic> topics = new ArrayList<Topic>();

    public TopicBatchGetMsgSchemeResponse(BaseResponse response) {
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;
        xml = response.xml;
        if (xml != null) {
            create();
        }
    }

    private void create() {
        XmlPullParser xpp = Xml.newPullParser();
        StringReader sr = new StringReader(xml);
        try {
            xpp.setInput(sr);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "msg_scheme".equals(xpp.getName())) {
                    final Topic topic = new Topic();
                    topic.tid = getAttrLong(xpp, "topic_id");
                    // getAttrIntOr supplies 1 when the attribute is missing. So a topic with no
                    // scheme attribute reads as 1, while an explicit 0 stays 0.
                    topic.scheme = getAttrIntOr(xpp, "scheme", 1);
                    topics.add(topic);
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            LogUtil.e("TopicBatchGetMsgSchemeResponse", "", e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
    }
}
