/*
 * Parses full group details, including the list of manager ids, from a generic response. The
 * constructor copies the header fields, and create fills a new Group from the group and manager
 * tags of the XML body. The timestamp header is then stored on that group.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.entity.Group;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GroupDetailResponse extends BaseResponse {

    public Group group;

    public GroupDetailResponse(BaseResponse response) {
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
            // Must follow create, which is where group is assigned; reversing the two would
            // dereference a null group.
            group.timestamp = response.getIntHeader("timestamp");
        }
    }

    private void create() {
        group = new Group();
        List<Long> list = new ArrayList<Long>();
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = null;
        try {
            reader = new StringReader(xml);
            parser.setInput(reader);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Attributes of the group tag fill the main fields. The group and manager
                        // checks are independent, so each start tag is tested against both names.
                        if ("group".equals(parser.getName())) {
                            group.gid = getAttrLong(parser, "gid");
                            group.groupName = parser.getAttributeValue(null, "name");
                            group.ownerId = getAttrLong(parser, "owner");
                            group.bulletin = parser.getAttributeValue(null, "bulletin");
                            group.desc = parser.getAttributeValue(null, "desc");
                            group.friendlyLevel = getAttrInt(parser, "friendly_level");
                            group.ban = getAttrInt(parser, "ban");
                            group.tag = parser.getAttributeValue(null, "tag");
                            group.setQuietJoin(getAttrInt(parser, "quiet_join"));
                            group.setQuietQuit(getAttrInt(parser, "quiet_quit"));
                            group.head = parser.getAttributeValue(null, "head");
                        }
                        if ("manager".equals(parser.getName())) {
                            // Each manager tag appends one id in document order, and duplicates
                            // are kept.
                            list.add(getAttrLong(parser, "imid"));
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }

            // Assigned only after the whole document is read. A parse failure therefore leaves
            // menagerIdList untouched, while fields read earlier from the group tag remain set.
            group.menagerIdList = list;
        } catch (final XmlPullParserException e) {
            LogUtil.e("GroupGetResponse", "", e);
        } catch (final IOException e) {
            LogUtil.e("GroupGetResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }
}
