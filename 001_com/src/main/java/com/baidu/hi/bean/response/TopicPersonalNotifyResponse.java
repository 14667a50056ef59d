/*
 * Reads a group notification for one user. The topic_id, s_basemsgid and uid values come from the
 * wrapped response's headers, and create() then scans the XML body for the topic scheme and the
 * member nicknames. The scheme is settled at each topic tag, with new_version_scheme taking over
 * when it is positive. Any exception is logged and ends the loop, keeping the values read so far.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 群信息通知
 */
public class TopicPersonalNotifyResponse extends BaseResponse {
    // 群id
    public final long topicId;

    public final long msgKeyOne;

    // 群类型
    public int scheme;
    // 兼容版本scheme
    private int newVersionScheme;

    /**
     * Maps each member's imid to its monicker, and a repeated imid keeps the last monicker seen.
     */
    private final HashMap<String, String> memberMonickers = new HashMap<String, String>();
    private final long uid;

    /**
     * 构造函数
     *
     * @param rsp BaseResponse
     */
    public TopicPersonalNotifyResponse(BaseResponse rsp) {
        superCommand = rsp.superCommand;
        command = rsp.command;
        type = rsp.type;
        version = rsp.version;
        seq = rsp.seq;
        contentLength = rsp.contentLength;
        contentType = rsp.contentType;
        statusCode = rsp.statusCode;
        xml = rsp.xml;
        // These are read from the headers before parsing, so they are set even when the body is
        // missing or malformed.
        topicId = rsp.getLongHeader("topic_id");
        msgKeyOne = rsp.getLongHeader("s_basemsgid");
        uid = rsp.getLongHeader("uid");

        if (xml != null) {
            create();
        }
    }

    /**
     * 构造结果
     */
    private void create() {
        XmlPullParser parser = Xml.newPullParser();
        StringReader buffer = new StringReader(xml);
        try {
            parser.setInput(buffer);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("topic".equals(parser.getName())) {
                            scheme = getAttrInt(parser, "scheme");
                            newVersionScheme = getAttrInt(parser, "new_version_scheme");
                            // Example: scheme="2" with new_version_scheme="5" gives 5, while
                            // new_version_scheme="0" keeps 2.
                            if (newVersionScheme > 0) {
                                // new_version_scheme大于0时，以new_version_scheme为准
                                scheme = newVersionScheme;
                            }
                        }
                        if ("member".equals(parser.getName())) {
                            String id = parser.getAttributeValue(null, "imid");
                            String nickName = parser.getAttributeValue(null, "monicker");
                            memberMonickers.put(id, nickName);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            LogUtil.e("TopicPersonalNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(buffer);
        }
    }
}
