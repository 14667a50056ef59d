/*
 * Turns a base response carrying a topic join notification into typed fields. The constructor
 * copies the header fields and XML body, reads the message key and source from named headers, and
 * then, when a body exists, runs a pull parser over it. The parser fills the joining user's id,
 * account and name, along with the topic's id and name.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class TopicAddNotifyResponse extends BaseResponse {

    public String userAccount;
    public String userName;
    public String topicName;
    public long topicId;
    public long userId;
    public final int source;
    public final long msgKeyOne;

    public TopicAddNotifyResponse(BaseResponse response) {
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;
        xml = response.xml;
        // These final header fields are set before parsing, so they hold even when the body is
        // null or fails to parse.
        msgKeyOne = response.getLongHeader("s_basemsgid");
        source = response.getIntHeader("type");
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
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only the join_notify element is read; if it occurs more than once, the
                        // last one's attributes win.
                        if ("join_notify".equals(xpp.getName())) {
                            topicId = getAttrLong(xpp, "topic_id");
                            userId = getAttrLong(xpp, "join_uid");
                            userAccount = xpp.getAttributeValue(null, "join_lid");
                            userName = xpp.getAttributeValue(null, "join_name");
                            topicName = xpp.getAttributeValue(null, "topic_name");
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            LogUtil.e("TopicAddTopicNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
    }

}
