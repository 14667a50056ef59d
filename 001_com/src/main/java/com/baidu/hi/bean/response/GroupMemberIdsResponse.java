/*
 * Collects the member ids of a group from a generic response. The constructor copies the header
 * fields, and create gathers the imid of every member tag into a new Group. The timestamp header
 * is then stored as that group's member timestamp.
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

public class GroupMemberIdsResponse extends BaseResponse {
    public Group group;

    public GroupMemberIdsResponse(BaseResponse response) {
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
            // Runs after create because create is what assigns group. The header goes into
            // memberTimestamp, not into the group's own timestamp.
            group.memberTimestamp = response.getIntHeader("timestamp");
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
                        if ("member".equals(parser.getName())) {
                            // One id per member tag, in document order, with duplicates kept.
                            list.add(getAttrLong(parser, "imid"));
                        }

                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }

            // Set only once the loop completes, so on a parse error memberIdList is not assigned
            // even if some ids were already read.
            group.memberIdList = list;
        } catch (final XmlPullParserException e) {
            LogUtil.e("GroupGetMemberResponse", "", e);
        } catch (final IOException e) {
            LogUtil.e("GroupGetMemberResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }
}
