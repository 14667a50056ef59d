/*
 * Wraps a notification by reading its uid, from, to, s_basemsgid and type headers in the
 * constructor, then, when a body is present, building an EventEntity from it. The entity is built
 * only when superCommand is "event" and command is "event_request". It takes the key, source and
 * type attributes of an "event" tag, and its timestamp comes from the s_basemsgid header rather
 * than from the XML. If several "event" tags appear, the last one replaces earlier entities.
 * getEntity returns null when no "event" tag was reached, and any exception during parsing is
 * logged.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.eapp.entity.EventEntity;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class PublicMsgReadAckNotify extends BaseResponse {
    private final long from;

    private final long toId;

    private final long uid;

    /**
     * Read from the s_basemsgid header and reused as the event's timestamp in create.
     */
    private final long msgKeyOne;

    public final int chatType;

    private EventEntity entity;

    public PublicMsgReadAckNotify(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        uid = response.getLongHeader("uid");
        from = response.getLongHeader("from");
        toId = response.getLongHeader("to");
        msgKeyOne = response.getLongHeader("s_basemsgid");
        chatType = response.getIntHeader("type");
        if (xml != null) {
            create();
        }
    }

    private void create() {
        // The constructor only rules out a null body; this also rejects an empty body and any
        // command pair other than event/event_request.
        if (!"event".equals(superCommand) || !"event_request".equals(command) || TextUtils.isEmpty(xml)) {
            return;
        }
        XmlPullParser parser = Xml.newPullParser();
        StringReader sr = new StringReader(xml);
        try {
            parser.setInput(sr);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if ("event".equals(parser.getName())) {
                            // A fresh entity per "event" tag, so with several tags only the last
                            // one is kept.
                            entity = new EventEntity();
                            entity.setKey(parser.getAttributeValue(null, "key"));
                            entity.setSource(parser.getAttributeValue(null, "source"));
                            entity.setType(parser.getAttributeValue(null, "type"));
                            entity.setTimestamp(msgKeyOne);
                        }
                    }
                    break;
                    default: {
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtil.e("PublicMsgReadAckNotify", "create error", e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
    }

    public EventEntity getEntity() {
        return entity;
    }
}
