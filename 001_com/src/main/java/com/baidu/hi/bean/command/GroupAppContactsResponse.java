/*
 * Wraps a generic response to the get_group_app_contacts request. The constructor copies every
 * header field from the given response and reads the last_query_time header. When an XML body
 * exists, it parses that body into GroupApp entries. create walks the body with a pull parser and
 * builds one GroupApp from the attributes of each group_app start tag, skipping all other tags.
 * Callers read the results through getList and getLastQueryTime.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GroupAppContactsResponse extends BaseResponse {

    /**
     * Stays null when the response has no body; otherwise it starts empty and is filled by create.
     */
    private List<GroupApp> list;
    private long lastQueryTime;

    public GroupAppContactsResponse(BaseResponse app) {
        superCommand = app.superCommand;
        command = app.command;
        type = app.type;
        version = app.version;
        seq = app.seq;
        contentLength = app.contentLength;
        contentType = app.contentType;
        statusCode = app.statusCode;
        xml = app.xml;
        // Taken from the source response's headers rather than from the parsed body.
        lastQueryTime = app.getLongHeader("last_query_time");
        LogUtil.d("GroupAppContactsResponse", "last_query_time: " + lastQueryTime);
        if (xml != null) {
            // Must exist before create runs, because create appends to it.
            list = new ArrayList<>();
            create();
        }
    }

    private void create() {
        XmlPullParser parser = Xml.newPullParser();
        StringReader stringReader = new StringReader(xml);
        try {
            parser.setInput(stringReader);
            LogUtil.d("GroupAppContactsResponse", parser.getInputEncoding());
            int eventType = parser.getEventType();
            // Only the tag name is checked, so group_app tags are collected at any nesting depth.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equals("group_app")) {
                            GroupApp app = new GroupApp();
                            // Each attribute is read by name and stored as an int or a long,
                            // matching the GroupApp setter it feeds.
                            app.setAgent_id(getAttrInt(parser, "agent_id"));
                            app.setGid(getAttrLong(parser, "gid"));
                            app.setLastUpdate(getAttrLong(parser, "last_update"));
                            app.setLastRead(getAttrLong(parser, "last_read"));
                            app.setUnreadCount(getAttrInt(parser, "unread_count"));
                            app.setGroupContactLastRead(getAttrLong(parser, "groupcontact_last_read"));
                            app.setGroupContactUnreadCount(getAttrInt(parser, "groupcontact_unread_count"));
                            list.add(app);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(stringReader);
        }
    }

    public List<GroupApp> getList() {
        return list;
    }

    public long getLastQueryTime() {
        return lastQueryTime;
    }
}
