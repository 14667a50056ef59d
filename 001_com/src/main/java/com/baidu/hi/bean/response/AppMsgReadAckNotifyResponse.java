/*
 * Wraps an already parsed packet as a read-ack notification: the constructor copies the nine
 * protocol fields of a BaseResponse and, when the packet carried an XML body, create() walks that
 * body with a pull parser and reads the four attributes of any read_ack element.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppMsgReadAckNotifyResponse extends BaseResponse {
    public AppMsgReadAckNotifyResponse(BaseResponse response) {
        super();
        // Only these fields are copied, so the header map of this object starts empty and
        // getHeader on it returns null.
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        // xml is null when parsePacket found no blank-line separator, so packets without a body
        // skip parsing entirely.
        if (xml != null) {
            create();
        }
    }

    private void create() {
        // Steps event by event until END_DOCUMENT; only START_TAG events are examined, and tags
        // other than read_ack fall through.
        XmlPullParser xmlParser = Xml.newPullParser();
        StringReader strReader = new StringReader(xml);
        try {
            xmlParser.setInput(strReader);
            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        String tagName = xmlParser.getName();
                        switch (tagName) {
                            case "read_ack":
                                // Each lookup yields null when the attribute is absent or blank,
                                // so callers of these values must expect null.
                                String strIdStart = getAttrNonBlank(xmlParser, "last_recv_id");
                                String strIdEnd = getAttrNonBlank(xmlParser, "last_read_id");
                                String strMsgLength = getAttrNonBlank(xmlParser, "unread_count");
                                String strAppId = getAttrNonBlank(xmlParser, "app_id");
                                break;
                        }
                        break;
                    default:
                        break;
                }
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // A malformed body or read error ends the walk here; the constructor still returns
            // normally.
            LogUtil.e("AppMsgReadAckNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(strReader);
        }
    }
}
