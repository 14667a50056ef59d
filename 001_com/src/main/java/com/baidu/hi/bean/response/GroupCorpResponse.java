/*
 * Turns a generic response into a group record that carries only the group id and the inner_group
 * value. The constructor copies the header fields and reads the type header into typeCode. create
 * then parses the XML body into group.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.entity.Group;
import com.baidu.hi.utils.IoUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GroupCorpResponse extends BaseResponse {

    /**
     * Stays null when the response has no body. Otherwise create always assigns it, even if
     * parsing later fails.
     */
    public Group group;

    public final int typeCode;

    public GroupCorpResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        typeCode = response.getIntHeader("type");
        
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
                        // Only group tags are read, and a later group tag overwrites the values of
                        // an earlier one.
                        if ("group".equals(parser.getName())) {
                            group.gid = getAttrLong(parser, "gid");
                            group.corpId = getAttrInt(parser, "inner_group");
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (final XmlPullParserException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }
}
