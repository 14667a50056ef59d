/*
 * Reads a message-recall notification. The sender uid comes from the from header of the given
 * response. The recalled message's type, ids and chat id come from attributes of the cancel
 * element, and the recalled text comes from the body attribute of canceled_msg. The constructor
 * copies the header fields first and parses only when an XML body is present.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringChecker;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class MsgRecallNotifyResponse extends BaseResponse {

    /**
     * These default to 0 and keep that value when the matching attribute is missing or empty. If
     * several cancel elements appear, the last one wins.
     */
    public long chatId, msgId2, baseMsgId;
    public final long from;
    public int msgType;
    /**
     * Read only by toString. It stays null unless a canceled_msg element carries a non-empty body.
     */
    private String body;
    /**
     * A private field that hides the inherited statusCode; it is filled in the constructor and
     * printed by toString.
     */
    private final StausCode statusCode;

    public MsgRecallNotifyResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        // Read from the header before parsing, so it is set even when xml is null or parsing
        // fails.
        this.from = response.getLongHeader("from");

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
                        // 消息撤回
                        if ("cancel".equals(parser.getName())) {
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "type"))) {
                                msgType = getAttrInt(parser, "type");
                            }
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "s_msgid2"))) {
                                msgId2 = getAttrLong(parser, "s_msgid2");
                            }
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "chat_id"))) {
                                chatId = getAttrLong(parser, "chat_id");
                            }
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "s_basemsgid"))) {
                                baseMsgId = getAttrLong(parser, "s_basemsgid");
                            }
                        }
                        if ("canceled_msg".equals(parser.getName())) {
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "body"))) {
                                body = getAttrNonBlank(parser, "body");
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtil.e("MsgRecallResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    @Override
    public String toString() {
        return "MsgRecallNotifyResponse [code=" + statusCode + ", msgType="
                + msgType + ", msgId2=" + msgId2 + ", baseMsgId=" + baseMsgId
                + ", chatId=" + chatId + ", body=" + body + "]";
    }
}
