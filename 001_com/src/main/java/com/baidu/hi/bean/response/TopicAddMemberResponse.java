/*
 * Collects the members that a topic add-member request failed to add. The constructor copies the
 * base fields. It parses the body only when the status is a partial success or a not-in-corp
 * failure, so for any other status failedMembers stays empty. create pull-parses each member
 * element into a TopicMember with its imid and lid, and appends it in document order.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * topic:add_member 的返回。部分成功（ADD_PART_SUCCESS）或有成员不在企业中（ADD_MEMBER_NOT_ON_CORP）时，
 * 命令体列出没加进去的成员：&lt;member imid="" lid=""/&gt;...
 */
public class TopicAddMemberResponse extends BaseResponse {

    /**
     * Final and created at construction, so it is never null. It is empty when nothing was parsed.
     */
    public final List<TopicMember> failedMembers = new ArrayList<TopicMember>();

    public TopicAddMemberResponse(BaseResponse response) {
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;
        xml = response.xml;
        // Both checks are needed. The status decides whether a member list means anything, and the
        // null check keeps StringReader from throwing.
        if (xml != null && (statusCode == StausCode.ADD_PART_SUCCESS
                || statusCode == StausCode.ADD_MEMBER_NOT_ON_CORP)) {
            create();
        }
    }

    private void create() {
        final XmlPullParser xpp = Xml.newPullParser();
        final StringReader sr = new StringReader(xml);
        try {
            xpp.setInput(sr);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "member".equals(xpp.getName())) {
                    final TopicMember member = new TopicMember();
                    member.friendId = getAttrLong(xpp, "imid");
                    // lid is kept as the raw attribute string, and is null when the attribute is
                    // absent.
                    member.lid = xpp.getAttributeValue(null, "lid");
                    failedMembers.add(member);
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            LogUtil.e("TopicAddTopicResponse", "", e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
    }
}
