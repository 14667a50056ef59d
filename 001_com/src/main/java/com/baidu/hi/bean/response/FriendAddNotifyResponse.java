/*
 * Turns a friend-request reply notification into a SysMessage. The constructor copies the base
 * headers, trims its own xml copy after the last '>' and calls parseSysMessage, which parses
 * base.xml. The message is prefilled with fixed type codes and the current account, then completed
 * from the ack_notify attributes. An empty imid makes the result null, while a parse or number
 * error is logged and returns the partly filled message.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class FriendAddNotifyResponse extends BaseResponse {

    private SysMessage sysMessage;

    public FriendAddNotifyResponse(BaseResponse base) {
        superCommand = base.superCommand;
        command = base.command;
        type = base.type;
        version = base.version;
        seq = base.seq;
        contentLength = base.contentLength;
        contentType = base.contentType;
        statusCode = base.statusCode;
        xml = base.xml;
        setLogId(base.getLogId());
        if (xml != null) {
            // Drops anything after the last '>'. For example, "<a/>xyz" becomes "<a/>". With no
            // '>', i is -1 and xml becomes the empty string.
            int i = xml.lastIndexOf(">");
            xml = xml.substring(0, i + 1);
            // The parser reads base.xml, not the trimmed copy made just above.
            sysMessage = parseSysMessage(base);
        }

    }

    /**
     * parse add friend notify
     */
    private SysMessage parseSysMessage(BaseResponse base) {
        SysMessage message = new SysMessage();
        StringReader reader = null;
        try {
            message.setVerType(1);
            message.setReqType(10001);
            // The sender fields are filled from the current account, not from the XML.
            message.setFromUid(AccountManager.getInstance().getCurrentUid());
            message.setFromAccount(AccountManager.getInstance().getAccount());
            long baseMsgId = base.getLongHeader("s_basemsgid");
            message.setBaseMsgId(baseMsgId);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            LogUtil.i("FriendAddNotifyResponse", base.xml);
            reader = new StringReader(base.xml);
            xmlPullParser.setInput(reader);
            for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser
                    .next()) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = xmlPullParser.getName();
                    if ("ack_notify".equals(tagName)) {
                        String toUid = xmlPullParser.getAttributeValue(null, "imid");
                        LogUtil.i("FriendAddNotifyResponse", toUid);
                        if (StringUtils2.isNotEmpty(toUid)) {
                            // A non-numeric imid throws here; the outer catch logs it and the
                            // partly built message is returned.
                            message.setToUid(Long.parseLong(toUid));
                            String msgTime = xmlPullParser.getAttributeValue(null, "time");
                            if (StringUtils2.isNotEmpty(msgTime)) {
                                // A 13-character time is kept as is. Any other length gets "000"
                                // appended, so "1234567890" becomes "1234567890000".
                                if (msgTime.length() == 13) {
                                    message.setMsgTime(msgTime);
                                } else {
                                    message.setMsgTime(msgTime + "000");
                                }

                            }
                            // A non-zero base message id overrides the time attribute with its
                            // bits above the low 20. For example, 2097152 >> 20 gives "2".
                            if (baseMsgId != 0) {
                                message.setMsgTime(Long.toString(baseMsgId >> 20));
                            }
                            String status = xmlPullParser.getAttributeValue(null, "agree");
                            if (StringUtils2.isNotEmpty(status)) {
                                // "1" maps to status 1 and any other non-empty value to 2. An
                                // absent agree leaves the status unset.
                                if (status.equals("1")) {
                                    message.setStatus(1);
                                } else {
                                    message.setStatus(2);
                                }
                            }
                            LogUtil.i("FriendAddNotifyResponse", status);
                            String content = xmlPullParser.getAttributeValue(null, "reject_reason");
                            if (StringUtils2.isNotEmpty(content)) {
                                message.setMessage(content);
                                LogUtil.i("FriendAddNotifyResponse", content);
                            } else {
                                // With no reject reason, the display message is set to a single
                                // space instead.
                                message.setDisplayMsg(" ");
                            }
                        } else {
                            // An ack_notify without imid discards the whole message, so
                            // getSysMessage returns null.
                            return null;
                        }

                    }
                    break;
                default:
                    break;
                }
            }

        } catch (Exception e) {
            LogUtil.e("FriendAddNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }

        return message;
    }

    /**
     * Null when the body was null or the ack_notify tag had no imid.
     */
    public SysMessage getSysMessage() {
        return sysMessage;
    }

}
