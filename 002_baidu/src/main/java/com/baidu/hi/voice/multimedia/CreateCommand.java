/*
 * Builds a multimedia "create" request that starts a call or conference. Each constructor stores
 * its arguments and then calls initParams, which turns them into request parameters. The
 * constructor used decides whether a call number, a caller or a member list is present. buildBody
 * returns an XML body only for type 0, holding the conference name and the members; every other
 * type sends no body. The static helpers give the full command names for the reply and for the
 * server notify.
 */
package com.baidu.hi.voice.multimedia;

import android.text.TextUtils;

import com.baidu.hi.xml.XmlSerializerImpl;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.Participant;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CreateCommand extends MultimediaRequest {
    private final int mediaType;
    private final int mediaDirection;
    private final int ring;
    private final int codecType;

    public final int type;
    public final long id;
    private final String confName;
    private String callNumber;
    /**
     * Sent only when type is 0; the two caller-based constructors leave it at 0.
     */
    public int orderConf;

    public List<Participant> members;

    public Participant caller;

    public CreateCommand(int mediaType, int mediaDirection, int codecType, int type, long imid,
                         String confName, Participant caller, int ring) {
        super("create");
        this.mediaType = mediaType;
        this.mediaDirection = mediaDirection;
        this.codecType = codecType;
        this.type = type;
        this.id = imid;
        this.confName = confName;
        this.ring = ring;
        this.caller = caller;
        // initParams must run after every field is assigned, because it reads them all; called
        // earlier, it would send 0 or null values.
        initParams();
    }

    public CreateCommand(int mediaType, int mediaDirection, int codecType, int type, long imid,
                         String confName, Participant caller, int ring, String callNumber) {
        super("create");
        this.mediaType = mediaType;
        this.mediaDirection = mediaDirection;
        this.codecType = codecType;
        this.type = type;
        this.id = imid;
        this.confName = confName;
        this.ring = ring;
        this.caller = caller;
        this.callNumber = callNumber;
        initParams();
    }

    public CreateCommand(int mediaType, int mediaDirection, int codecType, int type, long imid,
                         String confName, List<Participant> members, int ring,
                         int orderConf) {
        super("create");
        this.mediaType = mediaType;
        this.mediaDirection = mediaDirection;
        this.codecType = codecType;
        this.type = type;
        this.id = imid;
        this.confName = confName;
        this.members = members;
        this.ring = ring;
        this.orderConf = orderConf;
        initParams();
    }

    /**
     * Joins the inherited command prefix with ":create", so a reply can be matched to this request
     * by name.
     */
    public static String getCreateCommand() {
        return getCommand() + ":" + "create";
    }

    /**
     * Adds "_notify" to the create command name, giving the name the server uses for the matching
     * notification.
     */
    public static String getNotifyCommand() {
        return getCreateCommand() + "_notify";
    }

    private void initParams() {
        addParam("media_type", String.valueOf(mediaType));
        addParam("media_dire", String.valueOf(mediaDirection));
        addParam("codec_type", String.valueOf(codecType));
        addParam("type", String.valueOf(type));
        addParam("id", String.valueOf(id));
        addParam("ring", String.valueOf(ring));
        // A non-empty callNumber, from the second constructor only, adds call_type 2 together with
        // that number.
        if (!TextUtils.isEmpty(callNumber)) {
            addParam("call_type", "2");
            addParam("call_number", callNumber);
        }
        if (type == 0) {
            addParam("order_conf", String.valueOf(orderConf));
        }
        // This check runs after the callNumber check; an internal-user caller adds call_type 1
        // with the caller's phone number.
        if (caller != null && caller.isInternalUser()) {
            addParam("call_type", "1");
            addParam("call_number", caller.phoneNumber);
        }
    }

    @Override
    protected String buildBody() {
        // Type 1 requests send only parameters and no body.
        if (type == 1) {
            return null;
        }
        if (type == 0) {
            XmlSerializer serializer = new XmlSerializerImpl();
            StringWriter writer = new StringWriter();

            try {
                serializer.setOutput(writer);

                serializer.startTag(null, "create_multimedia");
                serializer.startTag(null, "media_info");
                serializer.attribute(null, "conf_name", confName);
                serializer.endTag(null, "media_info");

                // member_set is written only when members has entries. The two caller-based
                // constructors leave members null, so their type 0 body holds just media_info. For
                // example, members with imid 5 and 7, neither internal, give create_multimedia
                // containing media_info with conf_name, then member_set with two member elements
                // carrying imid 5 and 7.
                if (members != null && members.size() > 0) {
                    serializer.startTag(null, "member_set");
                    for (Participant member: members) {
                        serializer.startTag(null, "member");
                        serializer.attribute(null, "imid", String.valueOf(member.imid));
                        // Internal users also carry call_type 1 and their phone number on their
                        // member element.
                        if (member.isInternalUser()) {
                            serializer.attribute(null, "call_type", "1");
                            serializer.attribute(null, "call_number", member.phoneNumber);
                        }
                        serializer.endTag(null, "member");
                    }
                    serializer.endTag(null, "member_set");
                }

                serializer.endTag(null, "create_multimedia");
                serializer.endDocument();

            } catch (IllegalArgumentException | IOException | IllegalStateException e) {
                LogUtil.e("MultimediaCreateCommand", "", e);
            }

            return writer.toString();
        }

        return null;
    }
}
