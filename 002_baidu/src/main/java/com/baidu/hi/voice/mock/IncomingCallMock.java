/*
 * Builds create_notify packets that announce an incoming call and sends them with the inherited
 * sendDelayedPacket. The constructor registers three action holders with this object as their
 * listener. When one fires, onActionChanged picks a builder by its action name. The double and
 * multi builders share buildConferenceMessage, which looks up the inviter from inviterUid and, for
 * a multi-party call, the members of topicId through VoiceContactResolver.
 */
package com.baidu.hi.voice.mock;

import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.PacketSender;
import com.baidu.hi.utils.ActionHolder;
import com.baidu.hi.utils.ActionProvider;
import com.baidu.hi.utils.MockServer;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.utils.VoiceContactResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Incoming Call Mock数据
 */

public class IncomingCallMock extends PacketSender implements ActionProvider {
    private static volatile IncomingCallMock instance;
    private final List<ActionHolder> actions = new ArrayList<>();

    /**
     * Both fields are read on every conference build. inviterUid decides who appears as inviter,
     * and topicId decides which member list is loaded and which id a multi-party packet carries.
     */
    private long inviterUid;
    private long topicId;

    /**
     * Each holder carries one action name and points back to this object. getActions returns them
     * in this order, and onActionChanged switches on the same three strings.
     */
    private IncomingCallMock() {
        ActionHolder holder = new ActionHolder();
        holder.setListener(this);
        holder.setAction("double_incoming_call");
        actions.add(holder);

        holder = new ActionHolder();
        holder.setListener(this);
        holder.setAction("multi_incoming_call");
        actions.add(holder);

        holder = new ActionHolder();
        holder.setListener(this);
        holder.setAction("add_member_incoming_call");
        actions.add(holder);
    }

    public static IncomingCallMock getInstance() {
        if (instance == null) {
            synchronized (IncomingCallMock.class) {
                if (instance == null) {
                    instance = new IncomingCallMock();
                }
            }
        }
        return instance;
    }

    private String buildDoubleIncomingMessage() {
        return buildConferenceMessage(true);
    }

    private String buildMultiIncomingMessage() {
        return buildConferenceMessage(false);
    }

    private String buildAddMemberIncomingMessage() {
        return " ";
    }

    /**
     * doubleIncoming chooses the call shape. With true, member_set holds only the current user,
     * and the packet gets type:1 and an id equal to that user's imid. With false, member_set lists
     * every contact loaded for topicId, and the packet gets type:0 and an id equal to topicId.
     */
    private String buildConferenceMessage(boolean doubleIncoming) {
        Participant inviter = VoiceContactResolver.getInstance().findContact(inviterUid);
        // An inviter that cannot be found stops the build with a RuntimeException, so no packet is
        // produced for that uid.
        if (inviter == null) {
            throw new RuntimeException("get conference member error by uid: " + inviterUid);
        }

        Participant self = VoiceContactResolver.getInstance().getCurrentUser();

        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append("<conference>\r\n");
        xmlBuilder.append("    <inviter imid=\"").append(inviter.imid).append("\" lid=\"").append(inviter.lid)
                .append("\" name=\"").append(inviter.nickname).append("\" />\r\n");
        xmlBuilder.append("    <member_set>\r\n");
        if (doubleIncoming) {
            xmlBuilder.append("        <member imid=\"").append(self.imid).append("\" lid=\"").append(self.lid)
                    .append("\" name=\"").append(self.nickname).append("\" state=\"0\" />\r\n");
        } else {
            List<Participant> members = VoiceContactResolver.getInstance().loadMemberContacts(topicId);
            // An empty member list still yields an empty member_set element between its opening
            // and closing tags.
            for (Participant member : members) {
                xmlBuilder.append("        <member imid=\"").append(member.imid).append("\" lid=\"").append(member.lid)
                        .append("\" name=\"").append(member.nickname).append("\" state=\"0\" />\r\n");
            }
        }
        xmlBuilder.append("    </member_set>\r\n");
        xmlBuilder.append("</conference>");

        String xml = xmlBuilder.toString();

        StringBuilder packetBuilder = new StringBuilder();
        // N notifications take a fresh sequence id and a new s_basemsgid instead of echoing a
        // request. uid is the inviter's imid, so the packet reads as sent by the inviter.
        packetBuilder.append("multimedia 1.0 N ").append(NetManager.nextSequenceId()).append("\r\n");
        packetBuilder.append("method:create_notify\r\n");
        packetBuilder.append("uid:").append(inviter.imid).append("\r\n");
        packetBuilder.append("s_basemsgid:").append(MockServer.nextRequestId()).append("\r\n");
        if (doubleIncoming) {
            packetBuilder.append("type:1\r\n");
            packetBuilder.append("id:").append(self.imid).append("\r\n");
        } else {
            packetBuilder.append("type:0\r\n");
            packetBuilder.append("id:").append(topicId).append("\r\n");
        }
        packetBuilder.append("cid:12345\r\n");
        packetBuilder.append("ring:1\r\n");
        packetBuilder.append("plat:mac\r\n");
        packetBuilder.append("content-type:text\r\n");
        // The length is taken from the finished XML body and counts Java chars, not encoded bytes.
        packetBuilder.append("content-length:").append(xml.length()).append("\r\n\r\n");
        packetBuilder.append(xml);

        return packetBuilder.toString();
    }

    @Override
    public void onActionChanged(ActionHolder holder) {
        LogUtil.d("MockIncoming", "action: " + holder.getAction());
        String xml = "";
        switch (holder.getAction()) {
            case "double_incoming_call":
                xml = buildDoubleIncomingMessage();
                break;
            case "multi_incoming_call":
                xml = buildMultiIncomingMessage();
                break;
            case "add_member_incoming_call":
                xml = buildAddMemberIncomingMessage();
                break;
        }
        // An action name outside the three cases leaves xml empty, and this check then skips
        // sending.
        if (!xml.isEmpty()) {
            sendDelayedPacket(xml);
        }
    }

    @Override
    public List<ActionHolder> getActions() {
        return actions;
    }
}
