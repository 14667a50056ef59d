/*
 * Parses the response to a contact_delete request and collects the conversations listed in its
 * failed_contact_delete tags. The constructor copies header fields from a parsed BaseResponse and
 * calls parseXml() when XML is present. parseXml() builds one Conversation per
 * failed_contact_delete tag from the chat_type, chat_id and contact_latest_s_basemsgid attributes,
 * and leaves any missing field at its default.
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
 * <ksp version="1.0" superCommand="response" command="contact_delete" type="res" status="UPDATE_SERVER_ERROR" seq="587">
 * <failed_contact_delete chat_type="1" chat_id="10001" contact_latest_s_basemsgid="0"/>
 * </ksp>
 **/
public class ConversationDeleteResponse extends BaseResponse {
    /**
     * Filled in document order; it stays empty when xml is null or the response lists no failures.
     */
    public final List<Conversation> failedConversations = new ArrayList<>();
    /**
     * Unlike the notify variant, no extra header is read; only the copied fields and xml are kept.
     */
    public ConversationDeleteResponse(BaseResponse response) {
        LogUtil.I("ConvDeleteResponse", "ConvDeleteResponse::response" + response);
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;
        xml = response.xml;

        if (xml != null) {
            parseXml();
        }
    }

    /**
     * Public and never clears failedConversations, so each extra call appends the same entries
     * again.
     */
    public void parseXml() {
        LogUtil.I("ConvDeleteResponse", "parseXML::clear fail xml->" + xml);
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
                        // Only failed_contact_delete tags produce entries; the root and all other
                        // tags are skipped.
                        if ("failed_contact_delete".equals(pull.getName())) {
                            Conversation conversation = new Conversation();
                            String chatType = pull.getAttributeValue(null, "chat_type");//取会话类型
                            // An empty or missing attribute skips its setter instead of being
                            // parsed by the helper.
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
                            // The conversation is added even when every attribute was absent.
                            failedConversations.add(conversation);
                        }
                        break;
                }
                event = pull.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Only XML parse and I/O errors are caught; either one stops the scan and keeps the
            // failures already collected.
            LogUtil.e("ConvDeleteResponse", "", e);
        } finally {
            // The reader is closed on every path.
            IoUtils.closeQuietly(sr);
        }
    }
}
