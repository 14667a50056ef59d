/*
 * Groups the member ids of several topics under the topic element that holds them. create
 * pull-parses the body and keeps the last topic seen in current. A topic start tag makes a new
 * Topic with an empty memberIds list and adds it to topics. Each later member start tag appends
 * its imid to that topic. Errors are logged and swallowed.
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
 * topic:batch_get_members 的返回：&lt;topic topic_id=""&gt;&lt;member imid=""/&gt;...&lt;/topic&gt;...，
 * 成员归入包含它的 topic 元素。
 */
public class TopicBatchGetMemberResponse extends BaseResponse {

    public final List<Topic> topics = new ArrayList<Topic>();

    public TopicBatchGetMemberResponse(BaseResponse response) {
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
            // Null until the first topic element, so member elements that come before any topic
            // are skipped instead of failing.
            Topic current = null;
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("topic".equals(xpp.getName())) {
                        current = new Topic();
                        current.tid = getAttrLong(xpp, "topic_id");
                        current.memberIds = new ArrayList<Long>();
                        topics.add(current);
                    } else if ("member".equals(xpp.getName()) && current != null) {
                        current.memberIds.add(getAttrLong(xpp, "imid"));
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            LogUtil.e("TopicBatchGetMemberResponse", "", e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
    }
}
