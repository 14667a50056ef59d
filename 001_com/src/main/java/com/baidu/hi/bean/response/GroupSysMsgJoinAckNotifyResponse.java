/*
 * Turns a join_ack_notify push into a group SysMessage. The constructor copies the header fields,
 * reads the notify type and base message id headers, trims the body after its last '>' and passes
 * it to parseSysMessage. That method builds a message with fixed version and request types and
 * fills it from the join_ack_notify attributes. Parsing also records baiduId and applicantUid,
 * which the getters expose. A notify without an applicant yields a null message.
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
 * 解析 join_ack_notify 节点，生成群系统消息
 */
public class GroupSysMsgJoinAckNotifyResponse extends BaseResponse {

    private final int notifyType;

    /**
     * Read from the s_basemsgid header before parsing, because parseSysMessage copies it into the
     * message.
     */
    private final long baseMsgId;

    private String baiduId;

    /**
     * Null when the body is empty, or when the notify has no applicant.
     */
    private SysMessage sysMessage;

    /**
     * Stays null until parsing finds a non-empty applicant attribute.
     */
    private Long applicantUid;

    public GroupSysMsgJoinAckNotifyResponse(BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        super.xml = response.xml;
        // 获取提醒类型
        notifyType = response.getIntHeader("type");
        baseMsgId = response.getLongHeader("s_basemsgid");
        if(!TextUtils.isEmpty(super.xml)) {
            // Drops anything after the final '>', so "<a/>xyz" becomes "<a/>". If the body has no
            // '>', lastIndexOf gives -1 and the string becomes empty.
            super.xml = super.xml.substring(0,super.xml.lastIndexOf(">") + 1);
            sysMessage = parseSysMessage(super.xml);
        }
    }

    /**
     * Returns null only when the applicant is missing. If an exception is caught partway, the
     * message is still returned with whatever fields were set before the failure.
     */
    private SysMessage parseSysMessage(String xml) {
        StringReader reader = null;
        SysMessage message = new SysMessage();
        //设置APP类型(hi type=2)
        message.setVerType(2);
        //设置消息类型(10002)
        message.setReqType(10002);
        // Set before parsing, so the base message id is present even if the parse fails.
        message.setBaseMsgId(baseMsgId);
        try {
            XmlPullParser parser = Xml.newPullParser();
            LogUtil.i("GroupSysMsgJoinAckNotifyResponse",xml);
            reader = new StringReader(xml);
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("join_ack_notify".equals(parser.getName())) {
                            String time = getAttrNonBlank(parser, "time");
                            //秒级时间戳补齐为毫秒
                            if (StringUtils2.isNotEmpty(time)) {
                                // Seconds become milliseconds by appending digits, so "1500000000"
                                // becomes "1500000000000".
                                time = time + "000";
                                LogUtil.i("GroupSysMsgJoinAckNotifyResponse",time);
                                message.setMsgTime(time);
                            }
                            String gidStr = getAttrNonBlank(parser, "gid");
                            if (StringUtils2.isNotEmpty(gidStr)) {
                                // The group id string becomes the message's target account.
                                message.setToAccount(gidStr);
                            }
                            int auto = getAttrInt(parser, "auto");
                            message.setAutoValidate(auto);
                            // Stored on the response itself, not in the message.
                            baiduId = getAttrNonBlank(parser,"baiduid");

                            String applicant =  getAttrNonBlank(parser, "applicant");
                            String manager = getAttrNonBlank(parser, "manager");
                            if (StringUtils2.isNotEmpty(applicant)) {
                                // A non-numeric applicant throws NumberFormatException. The catch
                                // then ends parsing, and the message is returned without a status.
                                applicantUid = Long.valueOf(applicant);
                                // fromUid is set only when auto is 1, when the current user is the
                                // applicant, or when the current user is the manager. In any other
                                // case it keeps the SysMessage default.
                                if(auto == 1) {
                                    message.setFromUid(applicantUid);
                                } else if(applicantUid == AccountManager.getInstance().getUser().imid) {
                                    message.setFromUid(applicantUid);
                                } else if(StringUtils2.isNotEmpty(manager) && Long.valueOf(manager) == AccountManager.getInstance().getUser().imid){
                                    message.setFromUid(applicantUid);
                                }
                            } else {
                                // 无申请者时丢弃
                                return null;
                            }
                            // The rejection reason, if given, becomes the message text.
                            String proposal = getAttrNonBlank(parser, "reject_reason");

                            if (StringUtils2.isNotEmpty(proposal)) {
                                message.setMessage(proposal);
                            }

                            String acceptStr = getAttrNonBlank(parser, "agree");
                            LogUtil.i("GroupSysMsgJoinAckNotifyResponse",acceptStr);
                            // "1" gives status 1 (agreed). Any other value, or no agree attribute
                            // at all, gives status 2.
                            if (StringUtils2.isNotEmpty(acceptStr)) {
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
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            LogUtil.e("GroupSysMsgJoinAckNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
        // Reached after a normal end of the document or after a caught exception.
        return message;
    }

    public SysMessage getSysMessage() {
        return sysMessage;
    }

    public String getBaiduId() {
        return baiduId;
    }

    public Long getApplicantUid() {
        return applicantUid;
    }

    public int getNotifyType() {
        return notifyType;
    }

}
