/*
 * Parses a message-deletion response into the messages the server reports and a count of delete
 * entries. The constructor logs the incoming response, copies its header fields and status, and
 * parses the XML body when one is present. Each delete element builds one ChatMessage2.
 * deleteCount counts all of them, while deletedMessages keeps only those whose result is 400, 404
 * or absent.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringChecker;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MsgDeleteResponse extends BaseResponse {

    /**
     * This is the class's own field, which hides the inherited statusCode of the same name; the
     * constructor fills this one.
     */
    public final StausCode statusCode;

    public final List<ChatMessage2> deletedMessages = new ArrayList<ChatMessage2>();

    /**
     * Number of delete elements seen, including those not added to deletedMessages; it stays 0
     * when xml is null.
     */
    public int deleteCount;

    public MsgDeleteResponse(BaseResponse response) {
        LogUtil.I("MESSAGE_DELETE", "MsgDeleteResponse::response" + response);
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        if (null != xml) {
            parseDeleteXml();
        }
    }

    /**
     * Public and not idempotent: calling it again re-reads xml, appends to deletedMessages a
     * second time and keeps adding to deleteCount, since neither is reset here.
     */
    public void parseDeleteXml() {
        int eventType;
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = new StringReader(xml);
        try {
            parser.setInput(reader);
            eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("delete".equals(parser.getName())) {
                            ChatMessage2 msgInfo = new ChatMessage2();
                            // -1 stands for a missing or empty result attribute, and the check
                            // below treats it like 400 and 404.
                            int code = -1;
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "result"))) {
                                code = getAttrInt(parser, "result");
                            }
                            // msgType is set before chat_id is read, because the chat kind checks
                            // that follow run on this msgInfo. They choose whether chat_id lands
                            // in groupId, oppositeUid or chatId.
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "type"))) {
                                msgInfo.msgType = getAttrInt(parser, "type");
                            }
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "chat_id"))) {
                                if (msgInfo.isGroupChat()) {
                                    msgInfo.groupId = getAttrLong(parser, "chat_id");
                                } else if (msgInfo.isFriendChat() || msgInfo.isStrangerChat()) {
                                    msgInfo.oppositeUid = getAttrLong(parser, "chat_id");
                                } else {
                                    msgInfo.chatId = getAttrLong(parser, "chat_id");
                                }
                            }
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "s_msgid2"))) {
                                msgInfo.msgId2 = getAttrLong(parser, "s_msgid2");
                            }
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "s_basemsgid"))) {
                                msgInfo.msgKeyOne = getAttrLong(parser, "s_basemsgid");
                            }
                            // Example: result="200" skips the list but still raises deleteCount to
                            // 1. A delete element with no result attribute keeps code at -1, so
                            // its message is added.
                            if (code == 404
                                    || code == 400 || code == -1) {
                                deletedMessages.add(msgInfo);
                            }
                            deleteCount++;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("MsgDeleteResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("MsgDeleteResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }
}
