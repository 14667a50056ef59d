/*
 * Builds a single SysMessage for a member-removed notification. The constructor copies the header
 * fields of a generic BaseResponse, reads s_basemsgid, trims the XML body and passes it to
 * parseSysMessage(). That method fills in the group id, manager uid, name and removed member's
 * imid from the delete_member_notify and member elements. getSysMessage() returns null when the
 * body is empty or when a required attribute is missing.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class GroupDeleteMemberNotifyResponse extends BaseResponse {

    private SysMessage sysMessage;

    private final long baseMsgId;

    public GroupDeleteMemberNotifyResponse(BaseResponse baseResponse) {
        superCommand = baseResponse.superCommand;
        command = baseResponse.command;
        type = baseResponse.type;
        version = baseResponse.version;
        seq = baseResponse.seq;
        contentLength = baseResponse.contentLength;
        contentType = baseResponse.contentType;
        statusCode = baseResponse.statusCode;
        xml = baseResponse.xml;
        baseMsgId = baseResponse.getLongHeader("s_basemsgid");

        if (!TextUtils.isEmpty(xml)) {
            xml = xml.substring(0, xml.lastIndexOf(">") + 1);
            sysMessage = parseSysMessage(xml);
        }
    }

    private SysMessage parseSysMessage(final String xml) {
        // The fixed fields are set before parsing, so a message returned after an exception still
        // carries them.
        SysMessage sysMessage = new SysMessage();
        sysMessage.setVerType(2);
        sysMessage.setReqType(10003);

        // The reader is declared outside the try so the finally block closes it on every exit,
        // including the early null returns.
        StringReader stringReader = null;
        try {
            sysMessage.setBaseMsgId(baseMsgId);
            // For example, a base id of 1048576 gives msgTime "1" (baseMsgId >> 20).
            sysMessage.setMsgTime((baseMsgId >> 20) + "");
            XmlPullParser xmlReader = Xml.newPullParser();
            LogUtil.i("GroupDeleteMemberNotifyResponse", xml);
            stringReader = new StringReader(xml);
            xmlReader.setInput(stringReader);

            int eventType = xmlReader.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("delete_member_notify".equals(xmlReader.getName())) {
                            String accountValue = xmlReader.getAttributeValue(null, "gid");
                            if (StringUtils2.isNotEmpty(accountValue)) {
                                sysMessage.setToAccount(accountValue);
                            }
                            String manager = xmlReader.getAttributeValue(null, "manager");
                            LogUtil.i("GroupDeleteMemberNotifyResponse", manager);
                            if (StringUtils2.isNotEmpty(manager)) {
                                sysMessage.setFromUid(Long.parseLong(manager));
                            } else {
                                // Without a manager attribute the whole notification is dropped,
                                // and the caller sees a null message.
                                return null;
                            }
                            String nameValue = xmlReader.getAttributeValue(null, "name");
                            LogUtil.i("GroupDeleteMemberNotifyResponse", nameValue);
                            if (StringUtils2.isNotEmpty(nameValue)) {
                                // The name is optional: an empty name leaves the to-name unset
                                // without dropping the message.
                                sysMessage.setToName(nameValue);
                            }
                        }

                        if ("member".equals(xmlReader.getName())) {
                            String delimid = xmlReader.getAttributeValue(null, "imid");
                            LogUtil.i("GroupDeleteMemberNotifyResponse", delimid);
                            if (StringUtils2.isNotEmpty(delimid)) {
                                // With several member elements, each one overwrites the finisher
                                // uid, so the last imid wins.
                                sysMessage.setFinisherUid(Long.parseLong(delimid));
                            } else {
                                // An empty imid drops the notification, even if the group tag was
                                // valid.
                                return null;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlReader.next();
            }
        } catch (Exception e) {
            // A NumberFormatException from either parseLong lands here, and the partly filled
            // message is still returned.
            LogUtil.e("GroupDeleteMemberNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(stringReader);
        }

        return sysMessage;
    }

    public SysMessage getSysMessage() {
        return sysMessage;
    }
}
