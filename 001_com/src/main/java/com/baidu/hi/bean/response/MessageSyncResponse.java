/*
 * Unpacks a message-sync reply: the data attribute of each msg element is Base64-decoded into a
 * whole protocol packet, and that packet is parsed again as a response. Chat messages and
 * corporate events are collected into two lists in document order, and the next_mid header is kept
 * as the paging cursor. All parsing runs once, in the constructor, after the header fields are
 * copied, so the getters return finished lists.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.crypto.Base64Util;
import com.baidu.hi.entity.ChatMessage;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * query:get_msg_list 的返回。"next_mid" 头给出下一页的起点；命令体的每个 msg 元素在 data 属性里带一个
 * Base64 编码的完整报文：&lt;msg_list&gt;&lt;msg data="..."/&gt;...&lt;/msg_list&gt;。
 * msg_notify、tmsg_request 报文成为聊天消息，event_notify 报文成为企业事件，其余忽略。
 */
public class MessageSyncResponse extends BaseResponse {

    private final List<ChatMessage> messages = new ArrayList<>();
    private final List<CorpEventNotifyResponse> events = new ArrayList<>();
    private final long nextMid;

    public MessageSyncResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        setLogId(response.getLogId());
        // Read before the body is parsed, so the cursor is set even when the xml is null or
        // broken.
        nextMid = response.getLongHeader("next_mid");
        if (this.xml != null) {
            create();
        }
    }

    private void create() {
        final XmlPullParser parser = Xml.newPullParser();
        StringReader stringReader = null;
        try {
            stringReader = new StringReader(xml);
            parser.setInput(stringReader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "msg".equals(parser.getName())) {
                    String data = parser.getAttributeValue(null, "data");
                    // A missing or empty data attribute is skipped without any error.
                    if (data != null && data.length() > 0) {
                        dispatchPacket(Base64Util.decode(data));
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | IllegalArgumentException e) {
            LogUtil.e("MessageSyncResponse", "", e);
        } finally {
            IoUtils.closeQuietly(stringReader);
        }
    }

    private void dispatchPacket(byte[] packet) {
        BaseResponse response = BaseResponse.parsePacket(packet);
        // A packet that parses to null or carries no command is dropped quietly, so the packets
        // after it are still read.
        if (response == null || response.command == null) {
            return;
        }
        if ("msg_notify".equals(response.command) || "tmsg_request".equals(response.command)) {
            // Only the wrapper's notifyInfo is kept; msg_notify and tmsg_request packets both end
            // up as ChatMessage entries.
            messages.add(new MsgNotifyResponse(response).notifyInfo);
        } else if ("event_notify".equals(response.command)) {
            events.add(new CorpEventNotifyResponse(response));
        }
    }

    /**
     * Returns the list itself, not a copy, so a caller that changes it changes this response.
     */
    public List<ChatMessage> getMessages() {
        return messages;
    }

    public List<CorpEventNotifyResponse> getEvents() {
        return events;
    }

    /**
     * @return 下一页的起始消息 id；没有时为 0
     */
    public long getNextMid() {
        return nextMid;
    }
}
