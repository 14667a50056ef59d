/*
 * Parses the public details of a group found by search from a generic response. The constructor
 * copies the header fields and, when a body is present, create builds group from the attributes of
 * a find_group tag. Unlike the detail parse, it also reads the two class fields and takes no
 * timestamp header or manager list.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.entity.Group;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 群信息
 *
 */
public class GroupInfoResponse extends BaseResponse {

    /**
     * Null when the response carries no body. Otherwise it is created before parsing, so it exists
     * even if the XML is malformed.
     */
    public Group group;

    public GroupInfoResponse(BaseResponse response) {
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
        group = new Group();
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = null;
        try {
            reader = new StringReader(xml);
            parser.setInput(reader);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only the find_group tag is read and other tags are skipped. A later
                        // find_group tag overwrites the values of an earlier one.
                        if ("find_group".equals(parser.getName())) {
                            group.gid = getAttrLong(parser, "gid");
                            group.groupName = parser.getAttributeValue(null, "name");
                            group.ownerId = getAttrLong(parser, "owner");
                            group.bulletin = parser.getAttributeValue(null, "bulletin");
                            group.desc = parser.getAttributeValue(null, "desc");
                            group.friendlyLevel = getAttrInt(parser, "friendly_level");
                            group.tag = parser.getAttributeValue(null, "tag");
                            group.class1 = getAttrInt(parser, "class1");
                            group.class2 = getAttrInt(parser, "class2");
                            group.ban = getAttrInt(parser, "ban");
                            group.head = parser.getAttributeValue(null, "head");
                            group.head = parser.getAttributeValue(null, "head");
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (final XmlPullParserException e) {
            LogUtil.e("GroupGetResponse", "", e);
        } catch (final IOException e) {
            LogUtil.e("GroupGetResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }
}
