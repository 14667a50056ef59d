/*
 * Turns a transfer_ack push into a group SysMessage of request type 10005. The constructor copies
 * the header fields, reads the base message id header, trims the body after its last '>' and
 * parses it. The sender is the logged-in account, the time comes from the base message id, and the
 * transfer_ack attributes supply the group, the acceptor as finisher, and the agree status. A
 * transfer_ack without an acceptor yields null.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 接受到群移交通知（transfer_ack）
 */
public class GroupSysMsgTransferAckNotifyResponse extends BaseResponse {

    private final long baseMsgId;

    /**
     * Null when the body is empty, or when transfer_ack has no acceptor.
     */
    private SysMessage sysMessage;

    public GroupSysMsgTransferAckNotifyResponse(BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        baseMsgId = response.getLongHeader("s_basemsgid");
        super.xml = response.xml;
        if (!TextUtils.isEmpty(super.xml)) {
            // Removes any text after the last '>' before parsing. If the body has no '>', the
            // string becomes empty.
            super.xml = super.xml.substring(0, super.xml.lastIndexOf(">") + 1);
            sysMessage = parseSysMessage(super.xml);
        }
    }

    /**
     * Returns null only for a missing acceptor. After a caught exception, it returns the message
     * with the fields set before the failure.
     */
    private SysMessage parseSysMessage(String xml) {
        StringReader reader = null;
        SysMessage message = new SysMessage();
        //设置APP类型(hi type=2)
        message.setVerType(2);
        //设置消息类型(10005)
        message.setReqType(10005);
        // The sender fields come from the current account before parsing, so every non-null result
        // carries them.
        message.setFromUid(AccountManager.getInstance().getUid());
        message.setFromAccount(AccountManager.getInstance().getAccount());
        try {
            message.setBaseMsgId(baseMsgId);
            // Shifting the base message id right by 20 bits gives the time string, for example
            // 3145728 >> 20 = 3, giving "3".
            message.setMsgTime((baseMsgId >> 20) + "");
            XmlPullParser parser = Xml.newPullParser();
            LogUtil.i("GroupSysMsgTransferAckNotifyResponse", xml);
            reader = new StringReader(xml);
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("transfer_ack".equals(parser.getName())) {
                            // Read straight from the parser, so a missing attribute comes back
                            // null, which isNotEmpty rejects.
                            String gid = parser.getAttributeValue(null, "gid");
                            if (StringUtils2.isNotEmpty(gid)) {
                                message.setToAccount(gid);
                            }

                            String imidStr = parser.getAttributeValue(null, "acceptor");
                            LogUtil.i("GroupSysMsgTransferAckNotifyResponse", imidStr);
                            if (StringUtils2.isNotEmpty(imidStr)) {
                                // A non-numeric acceptor throws. The catch then returns the
                                // message with no status set.
                                message.setFinisherUid(Long.parseLong(imidStr));
                                String acceptStr = parser.getAttributeValue(null, "agree");
                                if (StringUtils2.isNotEmpty(acceptStr)) {
                                    // "1" gives status 1. Any other value, or no agree attribute,
                                    // gives status 2.
                                    if (acceptStr.equals("1")) {
                                        // 1表示同意状态
                                        message.setStatus(1);
                                    } else {
                                        message.setStatus(2);
                                    }
                                } else {
                                    // 无该字段，默认为拒绝
                                    message.setStatus(2);
                                }
                            } else {
                                //无接收人时丢弃
                                return null;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            LogUtil.e("GroupSysMsgTransferAckNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
        // Also returned after a caught exception, with the fields filled so far.
        return message;

    }

    public SysMessage getSysMessage() {
        return sysMessage;
    }

}
