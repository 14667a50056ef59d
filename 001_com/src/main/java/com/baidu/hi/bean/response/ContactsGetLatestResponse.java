/*
 * Turns a packet's XML body into a list of acknowledgement entries. The constructor copies header
 * fields from the source response and, when XML is present, runs a pull-parser pass. That pass
 * builds one entry for each ack element from its type, chat id and message id attributes. Parse
 * errors are logged, and the entries collected before the failure are kept.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.entity.AckEntity;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContactsGetLatestResponse extends BaseResponse {
    public List<AckEntity> acks = new ArrayList<AckEntity>();

    public ContactsGetLatestResponse(BaseResponse src) {
        this.superCommand = src.superCommand;
        this.command = src.command;
        this.type = src.type;
        this.version = src.version;
        this.seq = src.seq;
        this.contentLength = src.contentLength;
        this.contentType = src.contentType;
        this.statusCode = src.statusCode;
        this.xml = src.xml;
        // A null body leaves the list empty rather than null.
        if (null != xml) {
            create();
        }
    }

    private void create() {
        acks = new ArrayList<AckEntity>();
        StringReader reader = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            reader = new StringReader(xml);
            xmlPullParser.setInput(reader);
            int eventType = xmlPullParser.getEventType();
            // Only ack start tags are read and every other event is skipped, so ack elements at
            // any depth are collected in document order.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("ack".equals(xmlPullParser.getName())) {
                            AckEntity entity = new AckEntity();
                            entity.type = getAttrInt(xmlPullParser, "type");
                            entity.chatId = getAttrLong(xmlPullParser, "chat_id");
                            entity.msgId = getAttrLong(xmlPullParser, "s_msgid2");
                            entity.baseMsgId = getAttrLong(xmlPullParser, "s_basemsgid");
                            acks.add(entity);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("ContactsGetLatestResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("ContactsGetLatestResponse", "", e);
        } finally {
            // The reader is closed on both the success path and the failure path.
            IoUtils.closeQuietly(reader);
        }
    }
}
