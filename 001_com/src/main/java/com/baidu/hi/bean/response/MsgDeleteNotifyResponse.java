/*
 * Turns a delete notification into a list of messages to remove. The constructor copies header
 * fields and the from header, and when XML is present a pull parse adds one entry for each delete
 * element. Each attribute is read only when non-empty. The type is read first because it decides
 * which id field receives chat_id. Parse errors are logged, and the entries added so far are kept.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MsgDeleteNotifyResponse extends BaseResponse {
    public final List<ChatMessage2> deletes = new ArrayList<ChatMessage2>();
    private final long from;

    public MsgDeleteNotifyResponse(BaseResponse src) {
        superCommand = src.superCommand;
        command = src.command;
        type = src.type;
        version = src.version;
        seq = src.seq;
        contentLength = src.contentLength;
        contentType = src.contentType;
        statusCode = src.statusCode;
        xml = src.xml;
        from = src.getLongHeader("from");
        // A null body leaves deletes empty, while the from value is still read.
        if (null != xml) {
            create();
        }
    }

    private void create() {

        StringReader reader = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            reader = new StringReader(xml);
            xmlPullParser.setInput(reader);
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("delete".equals(xmlPullParser.getName())) {
                            ChatMessage2 entity = new ChatMessage2();
                            // The type must be set before chat_id below, since isMultiChat,
                            // isSingleChat and isTempChat test it; a missing type leaves the field
                            // at its default.
                            if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(null, "type"))) {
                                entity.msgType = getAttrInt(xmlPullParser, "type");
                            }
                            if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(null, "chat_id"))) {
                                // the chat id lands in a different field depending on the message type
                                if (entity.isMultiChat()) {
                                    entity.multiChatId = getAttrLong(xmlPullParser, "chat_id");
                                } else if (entity.isSingleChat() || entity.isTempChat()) {
                                    entity.oppositeUid = getAttrLong(xmlPullParser, "chat_id");
                                } else {
                                    // A type that matches none of the three checks stores chat_id
                                    // in the generic chatId field.
                                    entity.chatId = getAttrLong(xmlPullParser, "chat_id");
                                }
                            }
                            if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(null, "s_msgid2"))) {
                                entity.msgId = getAttrLong(xmlPullParser, "s_msgid2");
                            }
                            if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
                                    null, "s_basemsgid"))) {
                                entity.msgKeyOne = getAttrLong(xmlPullParser, "s_basemsgid");
                            }
                            // An entry is added even when every attribute is missing, and its
                            // fields then keep their defaults.
                            deletes.add(entity);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("MsgDeleteNotifyResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("MsgDeleteNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

}
