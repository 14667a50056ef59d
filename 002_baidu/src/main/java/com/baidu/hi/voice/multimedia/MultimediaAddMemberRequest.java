/*
 * Builds the add_member command that asks for members to be added to a call. The constructor
 * stores the call identifiers and member list, turns the transfer flag into a scene, and registers
 * them as parameters after the base class's uid and plat; buildBody later serializes the members
 * into an XML body.
 */
package com.baidu.hi.voice.multimedia;

import android.util.Xml;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.Participant;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 添加成员请求。
 */
public class MultimediaAddMemberRequest extends MultimediaRequest {

    private final String sessionId;

    public final List<Participant> members;

    private final long id;

    private final long cid;

    private final String scene;

    private final int type;

    public MultimediaAddMemberRequest(int type, long id, long cid, String sessionId,
                                      List<Participant> members, boolean isTransfer) {
        super("add_member");
        this.type = type;
        this.id = id;
        this.cid = cid;
        this.sessionId = sessionId;
        // A transfer call is sent with scene "transfer"; every other call uses "default".
        this.scene = isTransfer ? "transfer" : "default";
        this.members = members;
        // Must run after the assignments above, since it reads those fields.
        addCommonParams();
    }

    /**
     * Yields "multimedia:add_member"; the notify variant appends "_notify", giving
     * "multimedia:add_member_notify".
     */
    public static String getAddMemberCommand() {
        return MultimediaRequest.getCommand() + ":" + "add_member";
    }

    public static String getAddMemberNotifyCommand() {
        return getAddMemberCommand() + "_notify";
    }

    private void addCommonParams() {
        addParam("type", String.valueOf(type));
        addParam("id", String.valueOf(id));
        addParam("cid", String.valueOf(cid));
        addParam("scene", scene);
        addParam("sid", sessionId);
    }

    /**
     * 获取xml字符串。
     *
     * @return xml字符串
     */
    @Override
    protected String buildBody() {
        final String MEMBER = "member";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "add_member");

            // A null member list produces an add_member element with no children.
            if (members != null) {
                for (Participant member : members) {
                    serializer.startTag(null, MEMBER);
                    serializer.attribute(null, "imid", String.valueOf(member.imid));
                    // Internal users also get call_type 1 and their phoneNumber as call_number;
                    // other members are sent with imid only.
                    if (member.isInternalUser()) {

                        serializer.attribute(null, "call_type", String.valueOf(1));
                        serializer.attribute(null, "call_number", member.phoneNumber);
                    }
                    serializer.endTag(null, MEMBER);
                }
            }

            serializer.endTag(null, "add_member");
            // endDocument closes any open tags and flushes the serializer, which has to happen
            // before the writer's text is read.
            serializer.endDocument();
        } catch (IllegalArgumentException e) {
            LogUtil.e("MultimediaAddMemberRequest", "", e);
        } catch (IOException e) {
            LogUtil.e("MultimediaAddMemberRequest", "", e);
        } catch (IllegalStateException e) {
            LogUtil.e("MultimediaAddMemberRequest", "", e);
        }
        return writer.toString();
    }

}
