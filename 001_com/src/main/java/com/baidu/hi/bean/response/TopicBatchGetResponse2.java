/*
 * Builds a list of Topic entities from the XML body of a batch topic query. The constructor copies
 * the base response's header fields and body, and when the body is non-null it parses it in a
 * single pass. Each topic element appends one Topic, in document order. The topics list is filled
 * only during construction.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.entity.Topic;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Topic批量获取
 */
public class TopicBatchGetResponse2 extends BaseResponse {

    public final List<Topic> topics = new ArrayList<Topic>();

    public TopicBatchGetResponse2(BaseResponse response) {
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
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("topic".equals(xpp.getName())) {
                            final Topic info = new Topic();
                            info.tid = getAttrLong(xpp, "topic_id");
                            final String name = xpp.getAttributeValue(null, "name");
                            // The name goes into one of two fields: rawName when is_auto_name
                            // equals 1, otherwise title. For is_auto_name 0 the name lands in
                            // title and rawName stays unset.
                            if (getAttrInt(xpp, "is_auto_name") == 1) {
                                info.rawName = name;
                            } else {
                                info.title = name;
                            }
                            final String head = xpp.getAttributeValue(null, "head");
                            // An empty or absent head leaves extraInfo untouched instead of
                            // overwriting it.
                            if (StringUtils2.isNotEmpty(head)) {
                                info.extraInfo = head;
                            }
                            info.ownerId = getAttrLong(xpp, "owner");
                            final String lastActiveTime = xpp.getAttributeValue(null, "last_active_time");
                            // A missing or empty last_active_time becomes 0; otherwise the string
                            // is parsed, so "1500" gives lastMsgTime 1500.
                            if (StringUtils2.isNotEmpty(lastActiveTime)) {
                                info.lastMsgTime = Long.valueOf(lastActiveTime);
                            } else {
                                info.lastMsgTime = 0L;
                            }

                            topics.add(info);
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("TopicBatchGetResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("TopicBatchGetResponse", "", e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
    }
}
