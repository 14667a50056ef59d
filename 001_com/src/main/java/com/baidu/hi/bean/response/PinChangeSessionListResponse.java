/*
 * Builds a typed response from a generic BaseResponse by copying its header fields and, when an
 * XML body is present, reading session entries from it. The pull parser walks the start tags: an
 * "items" tag sets the response-level timestamp, and each "item" tag adds one SessionItem with its
 * chat id, chat type and timestamp. Any of the three stays -1 when its attribute is absent or
 * empty. A parse or read error is logged and ends the walk, so the list keeps whatever items were
 * read before it.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PinChangeSessionListResponse extends BaseResponse {
    /**
     * Set only from a non-empty "timestamp" attribute on an "items" tag and stays 0 otherwise; if
     * several such tags appear, the last one wins.
     */
    public long timeStamp;

    /**
     * Filled in document order; it is empty, never null, when the body is null or has no "item"
     * tags.
     */
    public final List<SessionItem> list;

    public PinChangeSessionListResponse(BaseResponse response) {
        LogUtil.I("PinChangeSessionListRes", "PinChangeSessionListResponse::response" + response);
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.xml = response.xml;
        this.statusCode = response.statusCode;

        // Created before parsing so callers get an empty list, not null, when there is no body.
        list = new ArrayList<SessionItem>();

        if (xml != null) {
            parseSessions();
        }
    }

    private void parseSessions() {
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = new StringReader(xml);
        try {
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if ("items".equals(parser.getName()) && StringUtils2.isNotEmpty(parser.getAttributeValue(null, "timestamp"))) {
                            timeStamp = getAttrLong(parser, "timestamp");
                        }
                        if ("item".equals(parser.getName())) {
                            long chatId = -1;
                            int chatType = -1;
                            // This local shadows the field, so an item's timestamp never
                            // overwrites the response-level timestamp set from "items".
                            long timeStamp = -1;
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "chat_id"))) {
                                chatId = getAttrLong(parser, "chat_id");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "chat_type"))) {
                                chatType = getAttrInt(parser, "chat_type");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "timestamp"))) {
                                timeStamp = getAttrLong(parser, "timestamp");
                            }
                            SessionItem item = new SessionItem(chatId, chatType, timeStamp);
                            list.add(item);
                        }
                    }
                    break;
                }
                // End tags and text events fall through the switch unhandled; only start tags
                // carry the attributes read here.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("PinChangeSessionListRes", "", e);
        } catch (IOException e) {
            LogUtil.e("PinChangeSessionListRes", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    public static class SessionItem {

        public final long chatId;

        public final int chatType;

        /**
         * Package-private, unlike the two id fields, so only code in this package can read it.
         */
        final long timeStamp;

        SessionItem(long chatId, int chatType, long timeStamp) {
            this.chatId = chatId;
            this.chatType = chatType;
            this.timeStamp = timeStamp;
        }
    }
}
