/*
 * Parses the server reply to a create request. The constructor copies the shared response fields
 * and reads conference type and ring. It reads cid, sid and relay_id only when the status reports
 * success. If the reply has an XML body, create builds the member list for the status codes it
 * accepts. getMembers hands that list out, and it can be null.
 */
package com.baidu.hi.voice.multimedia;

import android.util.Xml;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.voice.entities.Participant;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CreateResponse extends BaseResponse {
    public int relayId;

    public long cid;
    public String sid;

    public final int confType;
    public final int ring;

    private List<Participant> members = null;
    public CreateResponse(BaseResponse response) {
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
        confType = response.getIntHeader("type");
        ring = response.getIntHeader("ring");

        // For any other status, cid and relayId stay 0 and sid stays null.
        if (statusCode == StausCode.SUCCESS || statusCode == StausCode.ADD_PART_SUCCESS) {
            cid = response.getLongHeader("cid");
            sid = response.getHeader("sid");
            relayId = response.getIntHeader("relay_id");
        }

        if (xml != null) {
            create();
        }
    }

    private void create() {
        // VO_RESULT_ALL_FAIL also gets a member list, even though cid and sid were not read for
        // it. Any other status leaves members null even when a body is present.
        if (statusCode == StausCode.SUCCESS || statusCode == StausCode.ADD_PART_SUCCESS || statusCode == StausCode.VO_RESULT_ALL_FAIL) {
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
                            item.version = parser.getAttributeValue(null, "version");
                            item.setState(getAttrInt(parser, "state"));
                            // The can_forward_pstn attribute feeds the member's connect state.
                            item.setConnectState(getAttrInt(parser, "can_forward_pstn"));
                            // A numeric phone_type sets sortIndex and reads phone; otherwise
                            // neither is touched.
                            String phoneStr = parser.getAttributeValue(null, "phone_type");
                            if (StringUtils2.isNumeric(phoneStr)) {
                                item.sortIndex = Integer.valueOf(phoneStr);
                                item.phoneNumber = parser.getAttributeValue(null, "phone");
                            }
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
                LogUtil.e("MultimediaCreateResponse", "", xmlPullParserException);
            } catch (IOException iOException) {
                LogUtil.e("MultimediaCreateResponse", "", iOException);
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Returns null when there was no body or the status was not one of the three accepted above.
     */
    public List<Participant> getMembers() {
        return members;
    }
}
