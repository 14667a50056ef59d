/*
 * Reads one topic's details from a topic query response. Only a non-null body with SUCCESS status
 * is parsed. The topic element's attributes fill the id, name, name type, owner, head text and
 * inner_topic value, and the timestamp header is stored afterwards. On any other status every
 * field keeps its default, with corpId 0.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Topic获取
 */
public class TopicGetResponse extends BaseResponse {

    public long topicId;
    public int nameType;
    public String topicName;
    public long ownerId;
    public String extraInfo;
    public int timestamp;
    /**
     * Holds the raw inner_topic attribute as an integer.
     */
    public int corpId = 0;

    public TopicGetResponse(BaseResponse response) {
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;
        xml = response.xml;
        if (xml != null && statusCode == StausCode.SUCCESS) {
            create();
            timestamp = response.getIntHeader("timestamp");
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
                        if ("topic".equals(xpp.getName())) {
                            topicId = getAttrLong(xpp, "topic_id");
                            // The raw is_auto_name value is kept as nameType instead of being used
                            // to pick a name field, as the batch response does.
                            nameType = getAttrInt(xpp, "is_auto_name");
                            topicName = xpp.getAttributeValue(null, "name");
                            ownerId = getAttrLong(xpp, "owner");
                            extraInfo = xpp.getAttributeValue(null, "head");
                            corpId = getAttrInt(xpp, "inner_topic");
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            LogUtil.e("TopicGetResponse", "", e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
    }
}
