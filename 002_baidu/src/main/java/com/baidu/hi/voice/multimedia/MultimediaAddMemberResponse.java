/*
 * Turns a generic server response into the result of an add-member request. The constructor copies
 * the envelope fields and reads scene and type from headers, then calls create() when there is a
 * body. create() parses member entries only for two status codes, so getMembers returns null for
 * any other status or a missing body, and a list, possibly empty, otherwise.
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

/**
 * MultimediaAddMemberResponse.
 */
public class MultimediaAddMemberResponse extends BaseResponse {
    /**
     * From the scene header, or "default" when the header is absent.
     */
    public final String scene;

    private final int confType;

    /**
     * Null and empty differ: null means nothing was parsed, empty means a matching status with no
     * member tags.
     */
    private List<Participant> members = null;

    public MultimediaAddMemberResponse(BaseResponse response) {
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
        final String rawScene = response.getHeader("scene");
        this.scene = rawScene == null ? "default" : rawScene;
        this.confType = response.getIntHeader("type");

        if (xml != null) {
            create();
        }
    }

    private static final String MEMBER = "member";

    private static final String IMID = "imid";

    private static final String VERSION = "version";

    private static final String PHONE = "phone";

    private void create() {
        // Only the success and all-fail status codes lead to parsing; any other status returns
        // before members is allocated.
        if (statusCode != StausCode.ADD_PART_SUCCESS && statusCode != StausCode.VO_RESULT_ALL_FAIL) {
            return;
        }
        members = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        StringReader streamReader = new StringReader(super.xml);

        try {
            parser.setInput(streamReader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only member start tags are read, at any depth; each yields a Participant
                        // with imid, version, phone and state, but no lid or name.
                        if (MEMBER.equals(parser.getName())) {
                            Participant member = new Participant();
                            member.imid = getAttrLong(parser, IMID);
                            member.version = parser.getAttributeValue(null, VERSION);
                            member.phoneNumber = parser.getAttributeValue(null, PHONE);
                            member.setState(getAttrInt(parser, "state"));
                            members.add(member);
                        }
                        break;
                }

                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            LogUtil.e("MultiMediaAddMemberResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("MultiMediaAddMemberResponse", "", e);
        } finally {
            IoUtils.closeQuietly(streamReader);
        }

    }

    /**
     * Returns the field itself, so callers share the same list instance, or null in the cases
     * described above.
     */
    public List<Participant> getMembers() {
        return members;
    }

}
