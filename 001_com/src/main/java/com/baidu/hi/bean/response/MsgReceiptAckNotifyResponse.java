/*
 * Builds a read-receipt notification from a response. The reader uid comes from the from header
 * and sBaseMsgId from the s_basemsgid header. When an XML body exists, the ack element's
 * attributes set chat type, chat id, message ids, sender and unread count on readNotify. A
 * separate static method builds the same notification type from JSON instead.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.receipt.MsgReceiptReadNotify;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringChecker;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class MsgReceiptAckNotifyResponse extends BaseResponse {

    public final MsgReceiptReadNotify readNotify;

    /**
     * Taken from the response header. Any s_basemsgid attribute in the XML is stored only on
     * readNotify and does not change this field.
     */
    public final long sBaseMsgId;

    public MsgReceiptAckNotifyResponse(BaseResponse response) {
        this.readNotify = new MsgReceiptReadNotify();
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        // Set before parsing, so readNotify carries the reader even when xml is null or parsing
        // fails.
        readNotify.setReader(response.getLongHeader("from"));

        sBaseMsgId = response.getLongHeader("s_basemsgid");

        if (null != xml) {
            create();
        }
    }

    private void create() {
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = new StringReader(xml);
        try {
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (XmlPullParser.END_DOCUMENT != eventType) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // 消息阅读回执
                        if ("ack".equals(parser.getName())) {
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "type"))) {
                                readNotify.setChatType(getAttrInt(parser,
                                        "type"));
                            }
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "chat_id"))) {
                                readNotify.setChatId(getAttrLong(parser,
                                        "chat_id"));
                            }
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "s_msgid2"))) {
                                readNotify.setMsgId2(getAttrLong(parser,
                                        "s_msgid2"));
                            }
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null,
                                    "s_basemsgid"))) {
                                readNotify.setsBaseMsgId(getAttrLong(parser,
                                        "s_basemsgid"));
                            }
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null,
                                    "msg_sender"))) {
                                readNotify.setSender(getAttrLong(parser,
                                        "msg_sender"));
                            }
                            // A missing or empty unread_count calls setTheReader(true) instead of
                            // setting a count. For example, an ack with only type and chat_id ends
                            // with setTheReader(true) and no unread count.
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null,
                                    "unread_count"))) {
                                readNotify.setUnReadCount(getAttrInt(parser,
                                        "unread_count"));
                            } else {
                                readNotify.setTheReader(true);
                            }
                        }
                    // The START_TAG case has no break, so it falls into default, which only
                    // breaks; either way each event ends at parser.next().
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtil.e("MsgReceiptAckNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * Converts JSON to MsgReceiptReadNotify with fastjson. Any failure is rethrown as a bare
     * Exception without message or cause, so callers learn only that parsing failed.
     */
    public static MsgReceiptReadNotify parseReadNotifyJson(final String json) throws Exception {
        MsgReceiptReadNotify msgReadNotify;
        try {
            msgReadNotify = JSON.parseObject(json, MsgReceiptReadNotify.class);
        } catch (Exception ex) {
            throw new Exception();
        }
        return msgReadNotify;
    }
}
