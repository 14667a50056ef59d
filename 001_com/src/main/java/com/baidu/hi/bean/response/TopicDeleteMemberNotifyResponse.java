/*
 * Parses a delete-member notification for a topic. The constructor copies the base response's
 * fields, reads the message key from the s_basemsgid header, and then parses the XML body if one
 * is present. One pass reads the operator and topic details from the delete_member_notify element
 * and appends a TopicMember to list for each member element.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class TopicDeleteMemberNotifyResponse extends BaseResponse {

    /**
     * Filled in document order; members are not deduplicated, so a repeated imid yields two
     * entries.
     */
    public final List<TopicMember> list = new ArrayList<TopicMember>();

    public long operatorUid;
    public String operatorAccount;
    public String operatorName;
    public long topicId;
    public String topicName;
    public final long msgKeyOne;

    public TopicDeleteMemberNotifyResponse(BaseResponse response) {
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;
        xml = response.xml;
        msgKeyOne = response.getLongHeader("s_basemsgid");
        if (xml != null) {
            create();
        }
    }

    private void create() {
        XmlPullParser xpp = Xml.newPullParser();
        StringReader sr = new StringReader(xml);
        try {
            xpp.setInput(sr);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("delete_member_notify".equals(xpp.getName())) {
                            topicId = getAttrLong(xpp, "topic_id");
                            // The operator fields are taken from the manager attributes of the
                            // notification element.
                            operatorUid = getAttrLong(xpp, "manager");
                            operatorAccount = xpp.getAttributeValue(null, "manager_lid");
                            operatorName = xpp.getAttributeValue(null, "manager_name");
                            topicName = xpp.getAttributeValue(null, "topic_name");
                        }
                        // Each member keeps only imid, lid and name; its topicId and ability are
                        // left unset here.
                        if ("member".equals(xpp.getName())) {
                            TopicMember member = new TopicMember();
                            member.friendId = getAttrLong(xpp, "imid");
                            member.lid = xpp.getAttributeValue(null, "lid");
                            member.display_name = xpp.getAttributeValue(null, "name");
                            list.add(member);
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            LogUtil.e("TopicDeleteMemberNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
    }

}
