/*
 * Parses a contact_delete_notify packet into the list of deleted conversations described by its
 * contact_delete tags. The constructor copies header fields from a parsed BaseResponse, reads the
 * from header as a long, and calls create() when XML is present. create() scans start tags and
 * builds one Conversation per contact_delete tag from its chat_type, chat_id and
 * contact_latest_s_basemsgid attributes.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.entity.Conversation;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 删除会话返回的xml
 *<ksp version="1.0" command="contact_delete_notify" superCommand="notify" seq="8" from="10001">
 *<contact_delete chat_type="2" chat_id="10001" contact_latest_s_basemsgid="0"/>
 *</ksp>
 **/
public class ConversationDeleteNotifyResponse extends BaseResponse {
    /**
     * The from header read as a long, fixed at construction.
     */
    private final long from;
    /**
     * Filled in document order, one entry per contact_delete tag; it stays empty when xml is null
     * or no such tag appears.
     */
    public final List<Conversation> conversations = new ArrayList<>();
    public ConversationDeleteNotifyResponse(BaseResponse response) {
        LogUtil.I("ConvDeleteNotifyResponse", "ConvDeleteNotifyResponse::response" + response);
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;
        xml = response.xml;
        // xml is assigned before create() runs because create() reads it.
        from = response.getLongHeader("from");

        if (xml != null) {
            create();
        }
    }

    private void create() {
        LogUtil.I("ConvDeleteNotifyResponse", "create:: this.xml->" + xml);
        XmlPullParser pull = Xml.newPullParser();

        StringReader sr = new StringReader(xml);

        try {
            pull.setInput(sr);
            int event = pull.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        // All other tags, including the root ksp, are skipped.
                        if ("contact_delete".equals(pull.getName())) {
                            Conversation conversation = new Conversation();
                            String chatType = pull.getAttributeValue(null, "chat_type");//取会话类型
                            // Each attribute is checked raw first, so a missing or empty value
                            // leaves that setter uncalled and the Conversation keeps its default.
                            if (StringUtils2.isNotEmpty(chatType)) {
                                conversation.setChatType(getAttrInt((pull), "chat_type"));
                            }
                            String chatId = pull.getAttributeValue(null, "chat_id");//取会话id
                            if (StringUtils2.isNotEmpty(chatId)) {
                                conversation.setChatId(getAttrLong(pull, "chat_id"));
                            }
                            String lastMsgId = pull.getAttributeValue(null , "contact_latest_s_basemsgid");
                            if (StringUtils2.isNotEmpty(lastMsgId)) {
                                conversation.setLatestSBaseMsgId(getAttrLong(pull, "contact_latest_s_basemsgid"));
                            }
                            // The conversation is added even when none of its attributes were
                            // present.
                            conversations.add(conversation);
                        }
                        break;
                }
                event = pull.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Only XML parse and I/O errors are caught here; they end the scan, and conversations
            // keeps the entries already added.
            LogUtil.e("ConvDeleteNotifyResponse", "", e);
        } finally {
            // The reader is closed on every path.
            IoUtils.closeQuietly(sr);
        }
    }
}
