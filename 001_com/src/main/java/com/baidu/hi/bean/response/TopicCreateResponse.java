/*
 * Reads the result of creating a topic. The new topic's id and name come from response headers.
 * The XML body is parsed only for two status codes, and only to list the members it names under
 * member elements. The constructor copies the base fields first because create() checks statusCode
 * and reads xml. For any other status, failedMembers stays an empty list.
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

public class TopicCreateResponse extends BaseResponse {
    /**
     * Not final, since create() reassigns it; it is never null after construction.
     */
    public List<TopicMember> failedMembers = new ArrayList<TopicMember>();
    public final long topicId;
    public final String topicName;

    public TopicCreateResponse(BaseResponse response) {
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;
        xml = response.xml;
        // Header values are read regardless of body or status, so topicId and topicName are set
        // even when parsing is skipped.
        topicId = response.getLongHeader("topic_id");
        topicName = response.getHeader("topic_name");
        if (xml != null) {
            create();
        }
    }

    private void create() {

        // Any other status code skips parsing entirely, even with a non-null body.
        if (statusCode == StausCode.ADD_PART_SUCCESS ||
            statusCode == StausCode.ADD_MEMBER_NOT_ON_CORP) {

            // Replaces the initial list, so callers should read failedMembers after construction rather
            // than keep the first list.
            failedMembers = new ArrayList<TopicMember>();
            final XmlPullParser xpp = Xml.newPullParser();
            final StringReader sr = new StringReader(xml);
            try {
                xpp.setInput(sr);
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // Only imid and lid are read here. Name and topic id stay unset on
                            // these failedMembers.
                            if ("member".equals(xpp.getName())) {
                                final long imid = getAttrLong(xpp, "imid");
                                final String lid = xpp.getAttributeValue(null, "lid");
                                final TopicMember member = new TopicMember();
                                member.friendId = imid;
                                member.lid = lid;
                                failedMembers.add(member);
                            }
                            break;
                    }
                    eventType = xpp.next();
                }
            } catch (Exception e) {
                LogUtil.e("TopicCreateResponse", "", e);
            } finally {
                IoUtils.closeQuietly(sr);
            }
        }
    }
}
