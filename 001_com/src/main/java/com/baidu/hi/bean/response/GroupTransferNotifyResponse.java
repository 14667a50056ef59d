/*
 * Builds a system message for a group transfer notification. The constructor copies header fields
 * and the base message id header, then trims the XML body after its last '>' and hands it to
 * parseMessage. parseMessage presets fixed version and request types, sets the current account as
 * finisher and derives the time from the base message id. It then fills the target group and
 * request sequence id from the transfer_notify element. Sender account and uid headers are applied
 * afterward, and with an empty body no message is built, so getSysMessage returns null.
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

public class GroupTransferNotifyResponse extends BaseResponse {
    private final long baseMsgId;
    private SysMessage sysMessage;

    public GroupTransferNotifyResponse(BaseResponse src) {
        this.superCommand = src.superCommand;
        this.command = src.command;
        this.type = src.type;
        this.version = src.version;
        this.seq = src.seq;
        this.contentLength = src.contentLength;
        this.contentType = src.contentType;
        this.statusCode = src.statusCode;
        // This must be assigned before the body is parsed, because parseMessage reads this field.
        this.baseMsgId = src.getLongHeader("s_basemsgid");
        this.xml = src.xml;
        if (!TextUtils.isEmpty(xml)) {
            // drop anything after the last closing tag
            xml = xml.substring(0, xml.lastIndexOf(">") + 1);
            sysMessage = parseMessage(xml);
            String fromAccount = src.getHeader("baiduid");
            // Sender fields come only from headers; an empty account, or a uid of zero or less,
            // leaves them unset.
            if (!TextUtils.isEmpty(fromAccount)) {
                sysMessage.setFromAccount(fromAccount);
            }
            long fromUid = src.getLongHeader("uid");
            if (fromUid > 0) {
                sysMessage.setFromUid(fromUid);
            }
        }
    }

    private SysMessage parseMessage(final String xmlContent) {

        final SysMessage sysMessage = new SysMessage();
        sysMessage.setVerType(2);
        sysMessage.setReqType(10005);
        sysMessage.setFinisherUid(AccountManager.getInstance().getCurrentUid());
        sysMessage.setFinisher(AccountManager.getInstance().getAccount());

        StringReader reader = null;
        try {
            // For example, a base message id of 3145728 (3 shifted left by 20) gives a time string
            // of "3".
            sysMessage.setBaseMsgId(baseMsgId);
            // the message time is taken from the high bits of the base message id
            sysMessage.setMsgTime((baseMsgId >> 20) + "");
            XmlPullParser xmlPullParser = Xml.newPullParser();
            LogUtil.i("GroupTransferNotifyResponse", xmlContent);
            reader = new StringReader(xmlContent);
            xmlPullParser.setInput(reader);
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }

                    case XmlPullParser.START_TAG:
                        // Only the transfer_notify element is inspected: gid becomes the message's
                        // target account and req_seq_id its sequence id, each only when non-empty.
                        if ("transfer_notify".equals(xmlPullParser.getName())) {
                            String gid = xmlPullParser.getAttributeValue(null, "gid");
                            if (StringUtils2.isNotEmpty(gid)) {
                                sysMessage.setToAccount(gid);
                            }
                            String reqSeqId = xmlPullParser.getAttributeValue(null, "req_seq_id");
                            if (StringUtils2.isNotEmpty(reqSeqId)) {
                                // A non-numeric req_seq_id throws here and the catch logs it;
                                // fields set before that point remain, and the partly filled
                                // message is still returned.
                                sysMessage.setSeqId(Integer.parseInt(reqSeqId));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG: {
                        break;
                    }
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            LogUtil.e("GroupTransferNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return sysMessage;
    }

    public SysMessage getSysMessage() {
        return sysMessage;
    }
}
