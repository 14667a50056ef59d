/*
 * Turns a generic server response into an add-member notification. The constructor copies the
 * envelope fields, reads the call identifiers and scene from headers, and, only when an XML body
 * is present, calls create() to fill inviter, members and peers. create() walks the body with a
 * pull parser and builds a Participant from each inviter, member or peer start tag. Peer filtering
 * compares against whatever inviter has been parsed so far, so the order of tags in the body
 * affects the result.
 */
package com.baidu.hi.voice.multimedia;

import android.util.Xml;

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

/**
 * 添加成员通知。
 */

public class MultimediaAddMemberNotify extends BaseResponse {

    /**
     * Taken from the scene header; when that header is absent the value is "default".
     */
    public final String scene;

    public final long uid;

    public final long cid;

    public final String sessionId;

    public final long id;

    public final long baseMsgId;

    public final int confType;

    private final String platform;

    /**
     * Null until an inviter start tag is parsed; a later inviter tag replaces the Participant
     * built from an earlier one.
     */
    public Participant inviter;

    /**
     * Stays null when xml is null, because only create() allocates peers and members.
     */
    public List<Participant> peers;

    /**
     * Null when there is no body; the field initializer runs before the constructor body, so the
     * list created in create() is not overwritten.
     */
    public List<Participant> members = null;

    public MultimediaAddMemberNotify(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        this.setLogId(response.getLogId());
        // All header fields are assigned before create() runs; parsing reads platform, so calling
        // create() earlier would see it unset.
        this.baseMsgId = response.getLongHeader("s_basemsgid");
        this.uid = response.getLongHeader("uid");
        this.confType = response.getIntHeader("type");
        this.id = response.getLongHeader("id");
        this.cid = response.getLongHeader("cid");
        this.platform = response.getHeader("plat");
        this.sessionId = response.getHeader("sid");
        this.scene = response.getHeader("scene") == null ?
                "default" : response.getHeader("scene");

        // With a null body create() is skipped, and inviter, members and peers all stay null.
        if (xml != null) {
            create();
        }
    }

    private static final String PHONE = "phone";

    private static final String VERSION = "version";

    private static final String IMID = "imid";

    private static final String LID = "lid";

    private static final String PEER = "peer";

    private static final String MEMBER = "member";

    private static final String INVITER = "inviter";

    private static final String NAME = "name";

    /**
     * Walks the events until END_DOCUMENT and reacts only to START_TAG, matching tag names at any
     * nesting depth. Attributes are read by name, and getAttributeValue yields null for one that
     * is missing. Both lists are allocated before parsing starts, so they are non-null even when
     * the body has no matching tags or fails to parse.
     */
    private void create() {
        members = new ArrayList<Participant>();
        peers = new ArrayList<Participant>();

        XmlPullParser parser = Xml.newPullParser();
        StringReader streamReader = new StringReader(xml);

        try {
            parser.setInput(streamReader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // The three name checks are independent; because the names differ, one tag
                        // produces at most one Participant.
                        if (INVITER.equals(parser.getName())) {
                            inviter = new Participant();
                            inviter.imid = getAttrLong(parser, IMID);
                            inviter.lid = parser.getAttributeValue(null, LID);
                            inviter.nickname = parser.getAttributeValue(null, NAME);
                            inviter.phoneNumber = parser.getAttributeValue(null, PHONE);
                            inviter.pinyin = platform;
                            inviter.version = parser.getAttributeValue(null, VERSION);
                        }
                        if (MEMBER.equals(parser.getName())) {
                            Participant member = new Participant();
                            member.imid = getAttrLong(parser, IMID);
                            member.lid = parser.getAttributeValue(null, LID);
                            member.nickname = parser.getAttributeValue(null, NAME);
                            // Unlike the inviter, members and peers also carry a state taken from
                            // the state attribute.
                            member.setState(getAttrInt(parser, "state"));
                            member.phoneNumber = parser.getAttributeValue(null, PHONE);
                            member.version = parser.getAttributeValue(null, VERSION);
                            members.add(member);
                        }
                        if (PEER.equals(parser.getName())) {
                            Participant peer = new Participant();
                            peer.imid = getAttrLong(parser, IMID);
                            peer.lid = parser.getAttributeValue(null, LID);
                            peer.nickname = parser.getAttributeValue(null, NAME);
                            peer.setState(getAttrInt(parser, "state"));
                            peer.phoneNumber = parser.getAttributeValue(null, PHONE);
                            peer.version = parser.getAttributeValue(null, VERSION);
                            // 邀请者本人不计入对端列表
                            if (inviter == null || peer.imid != inviter.imid) {
                                peers.add(peer);
                            }
                        }
                        break;
                }

                // Every other event type, such as END_TAG or TEXT, falls through to here and is
                // skipped.
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            LogUtil.e("MultimediaAddMemberNotify", "", e);
        } catch (IOException e) {
            LogUtil.e("MultimediaAddMemberNotify", "", e);
        } finally {
            // Closes the reader on success and failure alike.
            IoUtils.closeQuietly(streamReader);
        }
    }

}
