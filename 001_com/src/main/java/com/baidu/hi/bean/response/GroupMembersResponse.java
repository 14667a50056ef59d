/*
 * Reads the members of a group, each with an id and a display name, from a generic response. The
 * constructor creates the member list and copies the header fields. create then appends one
 * GroupMember per member tag in the XML body.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.entity.GroupMember;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 群中的成员
 *
 */

public class GroupMembersResponse extends BaseResponse {

    public final List<GroupMember> members;

    public GroupMembersResponse(BaseResponse response) {
        // Created first so that members is never null, even when the response has no body and
        // nothing is parsed.
        members = new ArrayList<GroupMember>();
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;

        xml = response.xml;
        if (xml != null) {
            create();
        }
    }

    private void create() {
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = null;
        try {
            reader = new StringReader(xml);
            parser.setInput(reader);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("member".equals(parser.getName())) {
                            GroupMember member = new GroupMember();
                            member.id = getAttrLong(parser, "imid");
                            // The attribute is spelled monicker in the XML, while the field is
                            // named moniker.
                            member.moniker = getAttrNonBlank(parser, "monicker");
                            members.add(member);
                            LogUtil.i("GroupGetMemberResponse", "memberID: " + member.id + "moniker:"
                                    + member.moniker);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (final XmlPullParserException e) {
            LogUtil.e("GroupGetMemberResponse", "", e);
        } catch (final IOException e) {
            LogUtil.e("GroupGetMemberResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }
}
