/*
 * Parses a read-receipt detail reply into receiptDetail and chatInformation. The constructor
 * copies the header fields and status, then walks the body when XML is present. A msg_receipt
 * element creates chatInformation, and a detail element fills its type, chat id, message ids and
 * the unread uid list. Each read element adds a reader uid and a read time. After parsing, the
 * collected reader and time lists are attached to receiptDetail.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.receipt.ReceiptDetail;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringChecker;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MsgReceiptDetailResponse extends BaseResponse {

    /**
     * Hides the inherited statusCode; the constructor fills this one.
     */
    public final StausCode statusCode;

    /**
     * 消息回执详情
     */
    public final ReceiptDetail receiptDetail;

    /**
     * Created by the msg_receipt element and then filled by the detail element. It is null until
     * msg_receipt is seen.
     */
    public com.baidu.hi.entity.ChatMessage2 chatInformation;

    /**
     * 详情中已读人的uid list
     */
    private final List<Long> readUids = new ArrayList<Long>();

    /**
     * 详情中已读人阅读的时间点
     */
    private final List<Long> readTimes = new ArrayList<Long>();

    public MsgReceiptDetailResponse(BaseResponse response) {
        LogUtil.i("MsgReceiptDetailResponse", "MsgReceiptDetailResponse::response" + response);
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.xml = response.xml;
        this.statusCode = response.statusCode;
        receiptDetail = new ReceiptDetail();

        // The lists are attached only when xml exists; otherwise receiptDetail keeps the readers
        // and readTimes ReceiptDetail starts with. The lists are assigned by reference, not
        // copied.
        if (null != xml) {
            parseDetailXml();
            receiptDetail.readers = readUids;
            receiptDetail.readTimes = readTimes;
        }
    }

    private void parseDetailXml() {
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = new StringReader(xml);
        try {
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("msg_receipt".equals(parser.getName())) {
                            chatInformation = new ChatMessage2();
                        }
                        // detail writes into chatInformation, so it relies on a msg_receipt
                        // element having come before it.
                        if ("detail".equals(parser.getName())) {
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "type"))) {
                                chatInformation.msgType = getAttrInt(parser,
                                        "type");
                            }
                            // msgType is set just above, before this check. The chat kind checks
                            // then choose whether chat_id goes to groupId, oppositeUid or chatId.
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "chat_id"))) {
                                if (chatInformation.isGroupChat()) {
                                    chatInformation.groupId = getAttrLong(parser, "chat_id");
                                } else if (chatInformation.isFriendChat() || chatInformation.isStrangerChat()) {
                                    chatInformation.oppositeUid = getAttrLong(parser, "chat_id");
                                } else {
                                    chatInformation.chatId = getAttrLong(parser, "chat_id");
                                }
                            }
                            if (StringChecker.isNotEmpty(parser
                                    .getAttributeValue(null, "s_msgid2"))) {
                                chatInformation.msgId2 = getAttrLong(parser,
                                        "s_msgid2");
                            }
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null,
                                    "s_basemsgid"))) {
                                chatInformation.msgKeyOne = getAttrLong(parser,
                                        "s_basemsgid");
                            }
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "unread_uid_list"))) {
                                String uids = getAttrNonBlank(parser, "unread_uid_list");
                                if (TextUtils.isEmpty(uids)) {
                                    // This break only leaves the switch, so parsing continues with
                                    // the next event and unreaders is left unchanged.
                                    break;
                                }
                                // Example: "10;;20" splits into "10", "" and "20". The empty piece
                                // is skipped, giving unreaders [10, 20].
                                String[] allUids = uids.split(";");
                                List<Long> longUids = new ArrayList<Long>();
                                for (String uid : allUids) {
                                    if (!TextUtils.isEmpty(uid)) {
                                        longUids.add(Long.parseLong(uid));
                                    }
                                }
                                // Each detail element with a non-empty unread_uid_list replaces
                                // unreaders with a new list rather than adding to the old one.
                                receiptDetail.unreaders = longUids;
                            }
                        }
                        if ("unread_list".equals(parser.getName())) {
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null,
                                    "uid_list"))) {
                                getAttrNonBlank(parser, "uid_list");
                            }
                        }
                        // Example: <read uid="7" time="100"/> appends 7 to readUids and 100 to
                        // readTimes.
                        if ("read".equals(parser.getName())) {
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "uid"))) {
                                readUids.add(getAttrLong(parser, "uid"));
                            }
                            if (StringChecker.isNotEmpty(parser.getAttributeValue(null, "time"))) {
                                readTimes.add(getAttrLong(parser, "time"));
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("MsgReceiptDetailResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("MsgReceiptDetailResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }
}
