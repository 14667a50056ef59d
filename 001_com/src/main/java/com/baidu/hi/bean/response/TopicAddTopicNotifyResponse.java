/*
 * Turns an add-member notification into the topic, the operator who added people and the list of
 * added members. The constructor first reads the source and the message key from headers, then
 * calls create when there is a body. create pull-parses the XML. The add_member_notify element
 * sets the topic and operator fields, and each member element becomes a TopicMember tagged with
 * the current topicId. Errors are logged and swallowed, and whatever was parsed before the error
 * is kept.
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

/**
 * topic:add_member_notify：有人往群聊里加了成员，
 * &lt;add_member_notify topic_id="" manager="" manager_lid="" manager_name="" topic_name=""&gt;
 * &lt;member imid="" lid="" name=""/&gt;...&lt;/add_member_notify&gt;。"type" 头是来源（1 为面对面建群）。
 */
public class TopicAddTopicNotifyResponse extends BaseResponse {

    public final List<TopicMember> list = new ArrayList<TopicMember>();
    public long operatorUid;
    public String operatorAccount;
    public String operatorName;
    public long topicId;
    public String topicName;
    /**
     * Final, because these values come only from headers and are set once in the constructor.
     */
    public final int source;
    public final long msgKeyOne;

    public TopicAddTopicNotifyResponse(BaseResponse response) {
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;
        xml = response.xml;
        // Read before parsing, so they are set even when the body is null or malformed.
        source = response.getIntHeader("type");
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
                if (eventType == XmlPullParser.START_TAG) {
                    if ("add_member_notify".equals(xpp.getName())) {
                        topicId = getAttrLong(xpp, "topic_id");
                        operatorUid = getAttrLong(xpp, "manager");
                        // The operator account, the operator name and the topic name are null when
                        // their attribute is absent.
                        operatorAccount = xpp.getAttributeValue(null, "manager_lid");
                        operatorName = xpp.getAttributeValue(null, "manager_name");
                        topicName = xpp.getAttributeValue(null, "topic_name");
                    } else if ("member".equals(xpp.getName())) {
                        TopicMember member = new TopicMember();
                        member.friendId = getAttrLong(xpp, "imid");
                        member.lid = xpp.getAttributeValue(null, "lid");
                        member.display_name = xpp.getAttributeValue(null, "name");
                        // Takes topicId as it stands at this point. It is right only because the
                        // add_member_notify start tag precedes its nested members; a member before
                        // that tag would keep 0.
                        member.topicId = topicId;
                        list.add(member);
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            LogUtil.e("TopicAddTopicNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
    }
}
