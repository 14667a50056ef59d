/*
 * Builds one Topic per topic element in the body, with its id, name, owner, head and inner_topic
 * values. The constructor parses only when a body is present. create pull-parses the XML and adds
 * each topic in document order. Any exception is logged, and the topics added so far are kept.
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
 * topic:batch_get 的返回：每个群聊一个 topic 元素，
 * &lt;topic topic_id="" name="" is_auto_name="" owner="" head="" inner_topic=""/&gt;。
 */
public class TopicBatchGetResponse extends BaseResponse {

    public final List<Topic> topics = new ArrayList<Topic>();

    public TopicBatchGetResponse(BaseResponse response) {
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
                if (eventType == XmlPullParser.START_TAG && "topic".equals(xpp.getName())) {
                    final Topic topic = new Topic();
                    topic.tid = getAttrLong(xpp, "topic_id");
                    // An automatic name is the server's; any other is the name a user set.
                    if (getAttrInt(xpp, "is_auto_name") == 1) {
                        topic.rawName = xpp.getAttributeValue(null, "name");
                    } else {
                        // Any is_auto_name value other than 1 sends the name to title. Only one of
                        // rawName and title is set from name for each topic.
                        topic.title = xpp.getAttributeValue(null, "name");
                    }
                    topic.ownerId = getAttrLong(xpp, "owner");
                    // The head attribute is kept as an unparsed string in extraInfo.
                    topic.extraInfo = xpp.getAttributeValue(null, "head");
                    // inner_topic is stored in corpId as read, with no conversion.
                    topic.corpId = getAttrInt(xpp, "inner_topic");
                    topics.add(topic);
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            LogUtil.e("TopicBatchGetResponse", "", e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
    }
}
