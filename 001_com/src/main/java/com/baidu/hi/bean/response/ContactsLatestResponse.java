/*
 * Turns a packet's XML body into a list of recent conversations, each with its latest messages
 * attached. The constructor copies the header fields of an already parsed BaseResponse, reads the
 * count header, and calls create() when XML is present. create() walks the document with a pull
 * parser. Each info start tag opens a ContactInfo filled from its attributes, nested latest_msg
 * tags decode a Base64 packet into ChatMessage entries on that info, and the matching info end tag
 * appends it to infos. Any exception stops parsing, and infos keeps only the entries completed
 * before it.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import com.baidu.android.common.logging.Log;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.entity.ChatMessage;
import com.baidu.hi.entity.ContactInfo;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ContactsLatestResponse extends BaseResponse {
    /**
     * Holds the packet's count header, fixed at construction.
     */
    private final int count;

    /**
     * create() replaces this list with a fresh one, so entries added before parsing are dropped.
     */
    public List<ContactInfo> infos = new ArrayList<>();

    /**
     * xml must be copied before create() runs, because create() reads it; the log id is carried
     * over as well.
     */
    public ContactsLatestResponse(BaseResponse response) {
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;
        count = response.getIntHeader("count");
        xml = response.xml;
        setLogId(response.getLogId());

        // With no XML body, infos stays an empty list.
        if (xml != null) {
            create();
        }
    }

    private void create() {
        infos = new ArrayList<>();

        XmlPullParser pull = Xml.newPullParser();
        // Holds the entry being built across events, so latest_msg tags attach to the most recent
        // info start tag; it stays set after that info's end tag until the next info start tag
        // replaces it.
        ContactInfo info = null;
        StringReader sr = new StringReader(xml);

        try {
            pull.setInput(sr);
            int event = pull.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        if ("info".equals(pull.getName())) {
                            info = new ContactInfo();

                            info.type = getAttrInt(pull, "type");
                            info.chatId = getAttrLong(pull, "id");
                            // The display name from MessageManager takes priority, and the name
                            // attribute is used only when that name is empty.
                            String nickname = MessageManager.getInstance().getDisplayName(info.type, info.chatId);
                            if (TextUtils.isEmpty(nickname)) {
                                String name = getAttrNonBlank(pull, "name");
                                if (!TextUtils.isEmpty(name)) {
                                    nickname = name;
                                }
                            }
                            // The type value decides which name field receives the nickname; types
                            // other than 1, 2 and 6 leave name, groupName and topicName at their
                            // ContactInfo defaults.
                            if (info.type == 1) {//单聊
                                info.name = nickname;
                                info.showType = getAttrInt(pull, "show_type");
                            } else if (info.type == 2) {//群
                                info.groupName = nickname;
                                String atMe = getAttrNonBlank(pull, "at_me");
                                // Only a case-insensitive "true" sets the flag; a missing value or
                                // any other value gives false.
                                info.hasGroupAt = atMe != null && atMe.equalsIgnoreCase("true");
                                info.groupAtMsgIds = getAttrNonBlank(pull, "at_msgids");
                            } else if (info.type == 6) {//讨论组
                                // For type 6 the topicname attribute wins and the nickname is only
                                // the fallback, the reverse of types 1 and 2.
                                info.topicName = getAttrNonBlank(pull, "topicname");
                                if (info.topicName == null || info.topicName.length() == 0) {
                                    info.topicName = nickname;
                                }
                                String atMe = getAttrNonBlank(pull, "at_me");
                                info.hasGroupAt = atMe != null && atMe.equalsIgnoreCase("true");
                                info.groupAtMsgIds = getAttrNonBlank(pull, "at_msgids");
                            }
                            // Read raw rather than through a helper so non-numeric or missing
                            // values can be marked as -1. A numeric string too large for an int
                            // throws in Integer.valueOf; that is logged and unreadCount keeps its
                            // default.
                            String unreadCount = pull.getAttributeValue(null, "unread_count");//拿到未读数
                            if (!StringUtils2.isNumeric(unreadCount)) {
                                info.unreadCount = -1;
                            } else {
                                try {
                                    info.unreadCount = Integer.valueOf(unreadCount);
                                } catch (Exception e2) {
                                    Log.e("ContactsGetLatestResponse", "create:: " + e2.getMessage());
                                }
                            }

                            info.lastRecvTime = getAttrNonBlank(pull, "last_recv_time");
                            if (info.lastRecvTime != null) {
                                // Appending three zeros turns seconds into milliseconds as a
                                // string, so "1500000000" becomes "1500000000000".
                                info.lastRecvTime += "000";//转成毫秒
                            }

                            info.lastRead = getAttrLong(pull, "last_read");
                            info.lastRecv = getAttrLong(pull, "last_recv");
                            info.lastReadSBaseMsgId = getAttrLong(pull, "last_read_s_basemsgid");
                            info.isTop = getAttrBoolean(pull, "is_top");//取IS_TOP的attr
                            info.topTimestamp = getAttrLong(pull, "top_timestamp");//置顶时间
                            info.receiptMsgIds = getAttrNonBlank(pull, "receipt_msgids");
                            // The receipt flag is derived only from whether any receipt message
                            // ids were given.
                            info.isReceipt = !TextUtils.isEmpty(info.receiptMsgIds);
                            info.followMsgIds = getAttrNonBlank(pull, "follow_msgids");
                            info.isFollowMe = getAttrBoolean(pull, "follow_me");
                        } else if ("latest_msg".equals(pull.getName())) {
                            // Bodies are ignored when empty or when no info tag has opened yet.
                            String body = getAttrNonBlank(pull, "body");
                            if (!TextUtils.isEmpty(body) && info != null) {
                                BaseResponse base = BaseResponse.parsePacket(Base64.decode(body, Base64.DEFAULT));
                                // Only packets with a known status and one of these four commands
                                // become messages; any other decoded packet is dropped without
                                // logging.
                                if (base != null && base.statusCode != StausCode.IM_UNKNOWN
                                        && (base.command.equals("msg_notify")
                                        || base.command.equals("tmsg_request")
                                        || base.command.equals("msg_request")
                                        || base.command.equals("msg_sync"))) {
                                    MsgNotifyResponse response = new MsgNotifyResponse(base);

                                    ChatMessage message = response.notifyInfo;

                                    message.notify = true;
                                    message.persistent = true;
                                    // message.time must parse as a long, otherwise the outer catch
                                    // ends the whole parse. With lastRead 100, a time of 90 gives
                                    // isRead true; a time of 120 gives false.
                                    message.isRead = info.lastRead >= Long.parseLong(message.time);
                                    // firstUnread can be true only for the first message added to
                                    // this info, and only when it is newer than lastRead.
                                    message.firstUnread = info.messages.isEmpty()
                                            && info.lastRead < Long.parseLong(message.time);
                                    message.hasUnread = info.unreadCount > 0;
                                    message.unreadCount = info.unreadCount;
                                    info.messages.add(message);
                                }

                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // An entry is added only at its end tag, so an info still open when
                        // parsing fails is lost.
                        if ("info".equals(pull.getName())) {
                            if (info != null) {
                                infos.add(info);
                            }
                        }
                        break;
                }

                event = pull.next();
            }
        } catch (Exception e) {
            // Parsing stops at the first exception of any kind; infos keeps the entries finished
            // before it.
            LogUtil.e("ContactsGetLatestResponse", "create", e);
        } finally {
            // The reader is closed whether parsing succeeds or fails.
            IoUtils.closeQuietly(sr);
        }
    }

}
