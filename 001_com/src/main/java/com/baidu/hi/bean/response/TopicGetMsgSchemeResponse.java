/*
 * Extracts a topic's message receiving setting from a response body. When the body is non-null,
 * one parser pass reads the scheme and topic id from the msg_scheme element. If the body is null
 * or has no such element, both stay 0.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * TOPIC消息接收设置结果获取
 */
public class TopicGetMsgSchemeResponse extends BaseResponse {

    public int scheme;
    public long targetId;

    public TopicGetMsgSchemeResponse(BaseResponse response) {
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
                        if ("msg_scheme".equals(xpp.getName())) {
                            // 1 is passed as the alternative value for scheme, while topic_id uses
                            // the plain getter.
                            scheme = getAttrIntOr(xpp, "scheme", 1);
                            targetId = getAttrLong(xpp, "topic_id");
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("TopicGetMsgSchemeResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("TopicGetMsgSchemeResponse", "", e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
    }
}
