/*
 * Builds a system message for a group disband notice from a generic response. The constructor
 * copies the header fields and the s_basemsgid header, then trims the XML body. parseDisbandNotify
 * reads the gid and name attributes of a disband_notify tag into a SysMessage, which callers fetch
 * with getSysMessage.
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

public class DisbandNotifyResponse extends BaseResponse {
    private final long baseMsgId;

    private SysMessage sysMessage;

    public DisbandNotifyResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        // Read before the body is parsed, because parseDisbandNotify copies it into the message
        // and derives the message time from it.
        baseMsgId = response.getLongHeader("s_basemsgid");

        xml = response.xml;
        // TextUtils.isEmpty covers both a null and an empty body, and in either case sysMessage
        // stays null.
        if (!TextUtils.isEmpty(xml)) {
            // Drops everything after the last '>' so trailing characters never reach the parser,
            // e.g. "<a/>xx" becomes "<a/>". A body with no '>' at all becomes an empty string.
            xml = xml.substring(0, xml.lastIndexOf(">") + 1);
            sysMessage = this.parseDisbandNotify(xml);
        }
    }

    private SysMessage parseDisbandNotify(String xml) {
        SysMessage message = new SysMessage();
        message.setVerType(2);
        message.setReqType(10004);
        StringReader reader = null;
        try {
            message.setBaseMsgId(this.baseMsgId);
            // The time is the id shifted right by 20 bits and kept as a decimal string, so an id
            // of 3145728 (3 << 20) gives "3".
            message.setMsgTime((baseMsgId >> 20) + "");
            XmlPullParser parser = Xml.newPullParser();
            LogUtil.i("GroupDisbandNotifyResponse", xml);
            reader = new StringReader(xml);
            parser.setInput(reader);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only disband_notify tags are read. If several appear, later ones
                        // overwrite earlier values, and an empty or absent attribute leaves its
                        // field unset.
                        if ("disband_notify".equals(parser.getName())) {
                            String gid = parser.getAttributeValue(null, "gid");
                            if (StringUtils2.isNotEmpty(gid)) {
                                message.setToAccount(gid);
                            }

                            String gname = parser.getAttributeValue(null, "name");
                            LogUtil.i("GroupDisbandNotifyResponse", gname);
                            if (StringUtils2.isNotEmpty(gname)) {
                                message.setToName(gname);
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (final Exception e) {
            LogUtil.e("GroupDisbandNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }

        return message;
    }
    
    public SysMessage getSysMessage(){
        return sysMessage;
    }
}
