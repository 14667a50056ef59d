/*
 * Holds the msg_cancel setting: timeLimit, the time within which a message may be recalled.
 * parseXml builds an instance from XML text, and toXml writes it back as one msg_cancel element.
 * Both use the same form, so a string made by toXml parses back to the same timeLimit.
 */
package com.baidu.hi.common;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * msg_cancel 结构体
 */
public class MsgCancelConfig {

    /**
     * Stays 0 when parsing finds no msg_cancel tag, finds the tag without time_limit, or hits a
     * parse error.
     */
    public int timeLimit = 0;   // 可以撤回消息时间

    // 解析xml
    static MsgCancelConfig parseXml(String xmlStr) {
        LogUtil.I("PreferenceUtil", "MSGCancelConfig:: xml->" + xmlStr);
        // The config is created before parsing, so a parse error still returns an object holding
        // the defaults.
        MsgCancelConfig config = new MsgCancelConfig();
        StringReader stringReader = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            // Leading and trailing whitespace is trimmed before the text reaches the parser.
            // xmlStr must not be null, because trim is called on it here.
            stringReader = new StringReader(xmlStr.trim());
            xmlPullParser.setInput(stringReader);

            int event = xmlPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Any msg_cancel start tag is read, and a later one overwrites an earlier
                        // value. For example, <msg_cancel time_limit="120" /> gives timeLimit 120.
                        if ("msg_cancel".equals(xmlPullParser.getName())) {
                            String timeLimit = xmlPullParser.getAttributeValue(null, "time_limit");
                            if (timeLimit == null) {
                                timeLimit = "0";
                            }
                            config.timeLimit = Integer.parseInt(timeLimit);
                        }
                        break;
                    default:
                        break;
                }

                // The parser is advanced and the new event read, so the loop stops at
                // END_DOCUMENT.
                xmlPullParser.next();
                event = xmlPullParser.getEventType();
            }
        } catch (XmlPullParserException e) {
            // XML and IO errors are logged and printed, and the config so far is returned.
            LogUtil.E("PreferenceUtil", "MSGCancelConfig::XmlPullParserException");
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.E("PreferenceUtil", "MSGCancelConfig::IOException");
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(stringReader);
        }
        return config;
    }

    // 转化为xml
    String toXml() {
        // For example, a timeLimit of 120 gives <msg_cancel time_limit="120" />.
        String xml = "<msg_cancel time_limit=\"" + timeLimit + "\" />";
        LogUtil.I("PreferenceUtil", "toXml:: xml->" + xml);
        return xml;
    }


    @Override
    public String toString() {
        return "MSGCancelConfig{"
                + "timeLimit=" + timeLimit
                + '}';
    }
}
