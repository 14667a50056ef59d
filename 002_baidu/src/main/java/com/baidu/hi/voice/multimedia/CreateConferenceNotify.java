/*
 * Turns a server notification about a new conference into typed fields. The constructor copies the
 * shared response fields and reads the call's ids, type, ring, platform and call type from
 * headers. When an XML body is present, create pulls it apart into an inviter and a list of
 * members. Headers are read first because create copies the platform header into the inviter.
 */
package com.baidu.hi.voice.multimedia;

import android.util.Xml;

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

public class CreateConferenceNotify extends BaseResponse {
    public final long id;

    private final String platform;
    public final long uid;
    public final String sid;
    public final long cid;

    public final long baseMsgId;

    public List<Participant> members = null;
    public final int confType;
    public final int ring;

    public final int callType;
    public Participant inviter;
    /**
     * The base fields are copied one by one; headers that have defaults fall back to an empty sid
     * and a call_type of -1.
     */
    public CreateConferenceNotify(BaseResponse response) {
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
        baseMsgId = response.getLongHeader("s_basemsgid");
        uid = response.getLongHeader("uid");
        confType = response.getIntHeader("type");
        id = response.getLongHeader("id");
        sid = response.getHeaderOr("sid", "");
        cid = response.getLongHeader("cid");
        ring = response.getIntHeader("ring");
        // platform must be set before create runs, because create copies it into the inviter.
        platform = response.getHeader("plat");
        callType = response.getIntHeaderOr("call_type", -1);

        // Without a body, members stays null and inviter stays unset; with a body, members becomes
        // a list even when parsing fails.
        if (xml != null) {
            create();
        }
    }

    private void create() {
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = new StringReader(xml);

        try {
            // The list is created before any parsing, so callers get an empty or partly filled
            // list rather than null once a body exists.
            members = new ArrayList<Participant>();
            parser.setInput(reader);
            int eventType = parser.getEventType();
            Participant item = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // Each inviter tag builds a new Participant, so if several appear, the last
                    // one is kept.
                    if ("inviter".equals(parser.getName())) {
                        inviter = new Participant();
                        inviter.imid = getAttrLong(parser, "imid");
                        inviter.lid = parser.getAttributeValue(null, "lid");
                        inviter.nickname = parser.getAttributeValue(null, "name");
                        inviter.phoneNumber = parser.getAttributeValue(null, "phone");
                        // The inviter's pinyin field takes the plat header value rather than an
                        // XML attribute.
                        inviter.pinyin = platform;
                        inviter.version = parser.getAttributeValue(null, "version");
                    }
                    if ("member".equals(parser.getName())) {
                        item = new Participant();
                        item.imid = getAttrLong(parser, "imid");
                        item.lid = parser.getAttributeValue(null, "lid");
                        item.nickname = parser.getAttributeValue(null, "name");
                        item.setState(getAttrInt(parser, "state"));
                        item.version = parser.getAttributeValue(null, "version");
                        // phone_type gates the phone: phone_type "2" sets sortIndex to 2 and reads
                        // phone, while a missing or non-numeric phone_type leaves both at their
                        // defaults.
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
            LogUtil.e("MultimediaCreateConferenceNotify", "", xmlPullParserException);
        } catch (IOException iOException) {
            LogUtil.e("MultimediaCreateConferenceNotify", "", iOException);
        } finally {
            // The reader is closed whether parsing ended normally or by an exception.
            IoUtils.closeQuietly(reader);
        }
    }
}
