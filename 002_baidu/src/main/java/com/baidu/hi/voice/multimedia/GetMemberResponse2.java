/*
 * Parses the reply to a get_member request. The constructor copies the shared response fields and,
 * only on success, reads the timestamp, cid and status headers. If there is also an XML body,
 * create builds one Participant per member tag. getMembers returns that list, or null when the
 * reply failed or had no body.
 */
package com.baidu.hi.voice.multimedia;

import android.util.Xml;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.Participant;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetMemberResponse2 extends BaseResponse {
    public long timestamp;
    private long cid;
    private int status;
    private List<Participant> members = null;

    public GetMemberResponse2(BaseResponse response) {
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;
        xml = response.xml;
        setLogId(response.getLogId());

        // For any status other than SUCCESS these fields stay 0, and timestamp is how callers see
        // that.
        if (statusCode == StausCode.SUCCESS) {
            timestamp = response.getLongHeader("timestamp");
            cid = response.getLongHeader("cid");
            status = response.getIntHeader("status");
        }
        if (xml != null) {
            create();
        }
    }

    private void create() {
        // The same status check guards the body, so a failed reply with a body still leaves
        // members null.
        if (statusCode == StausCode.SUCCESS) {
            members = new ArrayList<Participant>();
            XmlPullParser parser = Xml.newPullParser();
            StringReader reader = new StringReader(xml);

            try {
                parser.setInput(reader);
                int eventType = parser.getEventType();
                Participant item = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("member".equals(parser.getName())) {
                            item = new Participant();
                            item.imid = getAttrLong(parser, "imid");
                            item.lid = parser.getAttributeValue(null, "lid");
                            item.nickname = parser.getAttributeValue(null, "name");
                            // Each member's status attribute goes into its speaker volume, and its
                            // scene attribute goes into tag.
                            item.setSpeakerVolume(getAttrInt(parser, "status"));
                            item.tag = parser.getAttributeValue(null, "scene");
                            // Unlike the create parsers, phone is read for every member, with no
                            // phone_type check.
                            item.phoneNumber = parser.getAttributeValue(null, "phone");
                            item.version = parser.getAttributeValue(null, "version");
                            members.add(item);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException xmlPullParserException) {
                LogUtil.e("MultimediaGetMemberResponse", "", xmlPullParserException);
            } catch (IOException iOException) {
                LogUtil.e("MultimediaGetMemberResponse", "", iOException);
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }
    }

    public List<Participant> getMembers() {
        return members;
    }

}
