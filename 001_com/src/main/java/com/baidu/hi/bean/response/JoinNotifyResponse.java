/*
 * Builds a system message for a request to join a group from a generic response. The constructor
 * copies the header fields and the base message id. parseJoinNotify reads a join_notify tag's
 * time, group id, applicant and related attributes into a SysMessage, which getSysMessage returns.
 * A notice without an applicant yields no message at all.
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

// The base message id comes in the response header s_basemsgid.
public class JoinNotifyResponse extends BaseResponse {

    private final long baseMsgId;
    
    /**
     * Null when the body is null or empty, or when the join_notify tag has no applicant.
     */
    private SysMessage sysMessage;

    public JoinNotifyResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        baseMsgId = response.getLongHeader("s_basemsgid");

        xml = response.xml;
        if (!TextUtils.isEmpty(xml)) {
            sysMessage = this.parseJoinNotify(xml);
        }
    }
    
    private SysMessage parseJoinNotify(String xml) {
        SysMessage message = new SysMessage();
        message.setVerType(2);
        message.setReqType(10002);
        // Set before parsing starts, so even a message returned after a parse error carries the
        // base id.
        message.setBaseMsgId(this.baseMsgId);
        StringReader reader = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            LogUtil.i("GroupJoinNotifyResponse", xml);
            reader = new StringReader(xml);
            parser.setInput(reader);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("join_notify".equals(parser.getName())) {
                            String time = parser.getAttributeValue(null, "time");
                            if (StringUtils2.isNotEmpty(time)) {
                                // Appending three zeros multiplies the decimal value by 1000
                                // without numeric parsing, e.g. a time of "12" becomes "12000". A
                                // non-numeric value passes through unchanged apart from the
                                // suffix.
                                String msgTime = time + "000";
                                LogUtil.i("GroupJoinNotifyResponse", msgTime);
                                message.setMsgTime(msgTime);
                            }
                            
                            String gid = parser.getAttributeValue(null, "gid");
                            if (StringUtils2.isNotEmpty(gid)) {
                                message.setToAccount(gid);
                            }
                            
                            // The applicant decides the outcome. When present, it is parsed as a
                            // long and the sequence id, note and baiduid are read; when empty or
                            // missing, the whole method returns null.
                            String fromUid = parser.getAttributeValue(null, "applicant");
                            LogUtil.i("GroupJoinNotifyResponse", fromUid);
                            if (StringUtils2.isNotEmpty(fromUid)) {
                                // A non-numeric applicant or req_seq_id throws
                                // NumberFormatException. The catch below logs it, and the message
                                // is returned with the fields set so far.
                                message.setFromUid(Long.parseLong(fromUid));
                                
                                String seqId = parser.getAttributeValue(null, "req_seq_id");
                                if (StringUtils2.isNotEmpty(seqId)) {
                                    message.setSeqId(Integer.parseInt(seqId));
                                }
                                
                                String note = parser.getAttributeValue(null, "request_note");
                                if (StringUtils2.isNotEmpty(note)) {
                                    message.setMessage(note);
                                    LogUtil.i("GroupJoinNotifyResponse", note);
                                } else {
                                    // Without a request note, the display text is set to a single
                                    // space instead of being left unset.
                                    message.setDisplayMsg(" ");
                                }
                                
                                String fromAccount = parser.getAttributeValue(null, "baiduid");
                                if (StringUtils2.isNotEmpty(fromAccount)) {
                                    message.setFromAccount(fromAccount);
                                }
                            } else {
                                // Returning here still runs the finally block, so the reader is
                                // closed.
                                return null;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (final Exception e) {
            LogUtil.e("GroupJoinNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }

        return message;
    }
    
    public SysMessage getSysMessage(){
        return sysMessage;
    }
}
