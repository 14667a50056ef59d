/*
 * Turns a member-joined notification into SysMessage records. The constructor copies the header
 * fields of a generic BaseResponse, reads the s_basemsgid and quiet headers, and trims the XML
 * body. It then hands the body to parseMembers(), which returns one SysMessage per member element.
 * As a side effect, parseMembers() also stores the group id in the gid field. When the body is
 * null or empty, getSysMessages() returns null and getGid() stays 0.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 成员 “自由加入” 或者 “被邀请”
 *
 * 群ID通知
 *
 */
public class GroupAddMemberNotifyResponse extends BaseResponse {

    private long gid;

    private List<SysMessage> sysMessages;
    
    private final long baseMsgId;

    private final int quietMode;

    public GroupAddMemberNotifyResponse(BaseResponse baseResponse) {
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
        quietMode = baseResponse.getIntHeader("quiet");   // 勿扰设置。

        if (!TextUtils.isEmpty(xml)) {
            // Cuts off trailing data after the last '>'; with no '>' at all the body becomes
            // empty.
            xml = xml.substring(0, xml.lastIndexOf(">") + 1);
            sysMessages = parseMembers(xml);
        }
    }

    private List<SysMessage> parseMembers(final String xml) {
        final List<SysMessage> message = new ArrayList<>();

        StringReader stringReader = null;
        long gid = 0;
        try {
            XmlPullParser xmlReader = Xml.newPullParser();
            stringReader = new StringReader(xml);
            xmlReader.setInput(stringReader);
            SysMessage sysMessage;
            int eventType = xmlReader.getEventType();
            // manager is the uid from the add_member_notify tag. Each later member element copies
            // it as the sender, so a member seen before that tag gets 0.
            long manager = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName;
                        if ("add_member_notify".equals(xmlReader.getName())) {
                            tagName = xmlReader.getAttributeValue(null, "gid");
                            if (StringUtils2.isNotEmpty(tagName)) {
                                // A non-numeric attribute throws NumberFormatException, which is
                                // caught below; parsing stops and the members collected so far are
                                // returned.
                                gid = Long.parseLong(tagName);
                            }
                            tagName = xmlReader.getAttributeValue(null, "manager");
                            if (StringUtils2.isNotEmpty(tagName)) {
                                manager = Long.parseLong(tagName);
                            }
                        }
                        if ("member".equals(xmlReader.getName())) {
                            sysMessage = new SysMessage();
                            sysMessage.setVerType(2);
                            sysMessage.setReqType(10008);
                            // The group id is the value read so far, which is 0 if the
                            // add_member_notify tag has not been seen yet.
                            sysMessage.setToAccount(gid + "");
                            sysMessage.setFromUid(manager);
                            sysMessage.setBaseMsgId(baseMsgId);
                            // The message time is baseMsgId shifted right 20 bits, e.g. 5242880
                            // yields "5".
                            sysMessage.setMsgTime((baseMsgId >> 20) + "");
                            tagName = xmlReader.getAttributeValue(null, "imid");
                            if (StringUtils2.isNotEmpty(tagName)) {
                                // A missing or empty imid leaves the finisher uid unset, but the
                                // message is still added.
                                sysMessage.setFinisherUid(Long.parseLong(tagName));
                            }
                            message.add(sysMessage);
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlReader.next();
            }
        } catch (Exception e) {
            LogUtil.e("GroupAddMemberNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(stringReader);
        }
        // the last parsed group id is kept even when parsing failed part way
        this.gid = gid;

        return message;
    }

    public long getGid() {
        return gid;
    }

    /**
     * Returns null when the constructor skipped parsing; otherwise a list, possibly empty.
     */
    public List<SysMessage> getSysMessages() {
        return sysMessages;
    }

    /**
     * Returns the value of the quiet header, not the type field copied from the base response.
     */
    public int getType() {
        return quietMode;
    }
}
