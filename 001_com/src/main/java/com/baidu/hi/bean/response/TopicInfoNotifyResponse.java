/*
 * Parses a topic information notification into topic, operator and member data. The constructor
 * copies the base fields, reads source and message key from headers, and parses the body when one
 * is present. Within the single pass, the topic element sets topicId, and each later member
 * element copies that current topicId. Members therefore rely on the topic element appearing
 * before them in the document.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopicInfoNotifyResponse extends BaseResponse {

    public String topicName;
    public String operatorAccount;
    public String operatorName;
    public long topicId;
    public long operatorUid;
    public int nameType;
    public final List<TopicMember> members = new ArrayList<TopicMember>();
    private int reload;
    public int corpId = 0;
    public final long msgKeyOne;
    public final int source;

    public TopicInfoNotifyResponse(BaseResponse response) {
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;
        xml = response.xml;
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
            // topicId and reload are reset to 0 before parsing, so a body without a topic element
            // leaves them 0 and any member gets topicId 0.
            topicId = 0;
            reload = 0;

            xpp.setInput(sr);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("topic".equals(xpp.getName())) {
                            topicId = getAttrLong(xpp, "topic_id");
                            reload = getAttrInt(xpp, "reload");
                            operatorUid = getAttrLong(xpp, "owner_uid");
                            operatorAccount = xpp.getAttributeValue(null, "owner_lid");
                            operatorName = xpp.getAttributeValue(null, "owner_name");
                            topicName = xpp.getAttributeValue(null, "name");
                            // is_auto_name and inner_topic are given 0 as the alternative value,
                            // matching the field defaults.
                            nameType = getAttrIntOr(xpp, "is_auto_name", 0);
                            corpId = getAttrIntOr(xpp, "inner_topic", 0);
                        }
                        if ("member".equals(xpp.getName())) {
                            TopicMember member = new TopicMember();
                            member.friendId = getAttrLong(xpp, "imid");
                            member.lid = xpp.getAttributeValue(null, "lid");
                            member.display_name = xpp.getAttributeValue(null, "name");
                            // topic_abi is given 1 as the alternative value, unlike the other
                            // member attributes.
                            member.topicAbility = getAttrIntOr(xpp, "topic_abi", 1);
                            // Copies whatever topicId holds at this point: 0 if the member comes
                            // before any topic element, or else the id from the most recent topic
                            // element.
                            member.topicId = topicId;
                            members.add(member);
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("TopicInfoNotifyResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("TopicInfoNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
    }

}
