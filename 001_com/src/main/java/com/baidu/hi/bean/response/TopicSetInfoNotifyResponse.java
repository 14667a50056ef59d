/*
 * Reads a notification that group settings changed. The base message key comes from the
 * s_basemsgid header, and create() takes the operator, group name, naming type, notify setting and
 * corp id from the topic tag of the XML body. A later topic tag overwrites an earlier one. Parser
 * and I/O errors are logged and leave the fields filled so far.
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
 * Uses -1 for water_mark and inner_topic to mean "not sent", unlike the 0 used for nameType.
 */
public class TopicSetInfoNotifyResponse extends BaseResponse {
    public long topicId;    
    public long operatorUid;
    public String operatorAccount;
    public String operatorName;
    public String topicName;
    public int nameType;
    public final long msgKeyOne;
    /**
     * These start at -1, so an absent body or a missing topic tag reads the same as the attribute
     * not being sent.
     */
    public int notifySetting = -1;
    public int corpId = -1;

    /**
     * 构造函数
     *
     * @param rsp BaseResponse
     */
    public TopicSetInfoNotifyResponse(BaseResponse rsp) {
        superCommand = rsp.superCommand;
        command = rsp.command;
        type = rsp.type;
        version = rsp.version;
        seq = rsp.seq;
        contentLength = rsp.contentLength;
        contentType = rsp.contentType;
        statusCode = rsp.statusCode;
        xml = rsp.xml;
        // Taken from the header before parsing, so it is set even without a body.
        msgKeyOne = rsp.getLongHeader("s_basemsgid");

        if (xml != null) {
            create();
        }
    }

    /**
     * 构造结果
     */
    private void create() {
        // operatorUid stays 0 when no topic tag is found.
        operatorUid = 0;
        XmlPullParser parser = Xml.newPullParser();
        StringReader buffer = new StringReader(xml);
        try {
            parser.setInput(buffer);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("topic".equals(parser.getName())) {
                            operatorUid = getAttrLong(parser, "set_uid");
                            // set_lid and set_name are read raw and are null when absent.
                            operatorAccount = parser.getAttributeValue(null, "set_lid");
                            operatorName = parser.getAttributeValue(null, "set_name");
                            topicName = parser.getAttributeValue(null, "name");
                            topicId = getAttrLong(parser, "topic_id");
                            // The third argument is the value used when the attribute is not sent.
                            // For example, a missing is_auto_name gives 0, water_mark="1" gives 1,
                            // and a missing inner_topic gives -1.
                            nameType = getAttrIntOr(parser, "is_auto_name", 0);
                            notifySetting = getAttrIntOr(parser, "water_mark", -1);
                            corpId = getAttrIntOr(parser, "inner_topic", -1);
                        }
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            LogUtil.e("TopicSetInfoNotifyResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("TopicSetInfoNotifyResponse", "", e);
        } finally {
            // Closes the reader on both success and failure.
            IoUtils.closeQuietly(buffer);
        }
    }
}
