/*
 * Wraps a member notification, copying the base header fields and reading the message, user and
 * conference identifiers from the headers. When an XML payload is present, the constructor parses
 * it and fills a single Participant from the member element's attributes: imid, lid, name, phone
 * and version. The reader is closed after parsing whether or not parsing succeeded.
 */
package com.baidu.hi.voice.multimedia;

import android.util.Xml;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.Participant;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MemberListNotify extends BaseResponse {

    /**
     * Null unless the payload contains a member element; if several appear, only the last is kept,
     * since each one overwrites this field.
     */
    public Participant member;

    public final long baseMsgId;

    public final long uid;
    public final int confType;
    public final long id;
    public final long cid;
    public final String platform;
    public final String scene;


    public MemberListNotify(final BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        super.xml = response.xml;
        setLogId(response.getLogId());

        baseMsgId = response.getLongHeader("s_basemsgid");

        uid = response.getLongHeader("uid");
        confType = response.getIntHeader("type");
        id = response.getLongHeader("id");
        cid = response.getLongHeader("cid");
        platform = response.getHeader("plat");
        final String sceneValue = response.getHeader("scene");
        // Unlike platform, which may stay null, a missing scene becomes "default"; an empty scene
        // string is kept as it is.
        scene = sceneValue == null ? "default" : sceneValue;

        if (super.xml != null) {
            create();
        }
    }

    private void create() {
        final XmlPullParser parser = Xml.newPullParser();
        final StringReader reader = new StringReader(super.xml);
        try {
            parser.setInput(reader);
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        // Every attribute except imid is stored as a raw string and is null when
                        // absent.
                        if ("member".equals(parser.getName())) {
                            member = new Participant();
                            member.imid = getAttrLong(parser, "imid");
                            member.lid = parser.getAttributeValue(null, "lid");
                            member.nickname = parser.getAttributeValue(null, "name");
                            member.phoneNumber = parser.getAttributeValue(null, "phone");
                            member.version = parser.getAttributeValue(null, "version");
                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.e("MultimediaJoinNotify", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }
}
