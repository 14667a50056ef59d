/*
 * Collects history messages from a diff sync reply. The XML holds a contact element with a result
 * code and the next message and base message ids used for paging. It also holds msgs elements
 * whose body attribute is a Base64 encoded packet. Each such packet is parsed again, and those
 * with a known status and a message command become chat messages marked read, synced and
 * historical. Parse failures are logged and keep what was gathered before them.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.entity.ChatMessage;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class MessagesGetDiffResponse extends BaseResponse {
    public final List<ChatMessage> readMessages = new ArrayList<ChatMessage>();
    public int result;
    public long nextMsgId;
    public long nextBaseMsgId;

    public MessagesGetDiffResponse(BaseResponse src) {
        this.superCommand = src.superCommand;
        this.command = src.command;
        this.type = src.type;
        this.version = src.version;
        this.seq = src.seq;
        this.contentLength = src.contentLength;
        this.contentType = src.contentType;
        this.statusCode = src.statusCode;
        this.xml = src.xml;
        this.setLogId(src.getLogId());

        // Null or empty XML leaves the list empty and leaves result, nextMsgId and nextBaseMsgId
        // at zero.
        if (null != src.xml && !src.xml.isEmpty()) {
            parseDiff(src.xml);
        }
    }

    /*
     * 处理 同步数据
     */
    private void parseDiff(String diffXml) {
        StringReader reader = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            reader = new StringReader(diffXml);
            xmlPullParser.setInput(reader);
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("contact".equals(xmlPullParser.getName())) {
                            // A contact element without a result attribute makes Integer.valueOf
                            // throw, which the catch below logs, ending the parse; the next ids
                            // are overwritten only when present.
                            result = Integer.valueOf(xmlPullParser
                                    .getAttributeValue(null, "result"));
                            String nextMsgIdValue = xmlPullParser
                                    .getAttributeValue(null, "next_s_msgid2");
                            if (!TextUtils.isEmpty(nextMsgIdValue)) {
                                nextMsgId = Long.valueOf(nextMsgIdValue);
                            }
                            String basemsgidValue = xmlPullParser
                                    .getAttributeValue(null, "next_s_basemsgid");
                            if (!TextUtils.isEmpty(basemsgidValue)) {
                                nextBaseMsgId = Long.valueOf(basemsgidValue);
                            }
                        } else if ("msgs".equals(xmlPullParser.getName())) {
                            String bodyB64Value = getAttrNonBlank(xmlPullParser, "body");
                            if (!TextUtils.isEmpty(bodyB64Value)) {
                                // Flag 0 is Base64.DEFAULT; the decoded bytes form a complete
                                // nested packet that goes back through the packet parser.
                                BaseResponse r = BaseResponse.parsePacket(Base64.decode(bodyB64Value, 0));
                                // Packets with an unknown status or any other command are dropped
                                // without logging; only the four listed message commands are
                                // converted.
                                if (null != r && StausCode.IM_UNKNOWN != r.statusCode
                                        && (r.command.equals("msg_notify")
                                        || r.command.equals("tmsg_request")
                                        || r.command.equals("msg_request")
                                        || r.command.equals("msg_sync"))) {
                                    MsgNotifyResponse response = new MsgNotifyResponse(r);
                                    ChatMessage ro = response.notifyInfo;
                                    // Diff messages are forced to read, synced, historical, zero
                                    // unread and no notify, whatever the nested packet carried.
                                    ro.isRead = true;
                                    ro.isDiffMessage = true;
                                    ro.isSynced = true;
                                    ro.unreadCount = 0;
                                    ro.notify = false;
                                    ro.isHistory = true;
                                    readMessages.add(ro);
                                }
                            }
                        }
                        break;
                }

                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            LogUtil.e("MessagesGetDiffResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }

        // This summary log runs after the reader is closed, on success and failure alike.
        LogUtil.d("MessagesGetDiffResponse", "finish  " + toString());
    }
}
