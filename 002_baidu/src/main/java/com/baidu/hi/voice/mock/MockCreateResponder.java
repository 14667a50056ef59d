/*
 * Builds fake server replies to a multimedia create request and sends them back through the
 * inherited sendDelayedPacket. sendAnswer uses the integer action field to pick the reply shape.
 * It builds one text packet whose header lines end in \r\n, sends it, and for some actions then
 * queues a create_notify. Every builder reads the current call from CallInteractor2, and the
 * inviter or uid comes from the current user in VoiceContactResolver, so a call must be current
 * before sendAnswer runs. Answers echo request.seq, while notifies take fresh ids from NetManager
 * and MockServer.
 */
package com.baidu.hi.voice.mock;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.ActionHolder;
import com.baidu.hi.utils.ActionProvider;
import com.baidu.hi.utils.MockServer;
import com.baidu.hi.utils.PacketSender;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.multimedia.MultimediaRequest;
import com.baidu.hi.voice.multimedia.CreateCommand;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.utils.VoiceContactResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance per process; the action value it holds decides the reply and is read again
 * inside several builders, so the same action must stay set for a whole sendAnswer call.
 */
public class MockCreateResponder extends PacketSender implements ActionProvider {

    /**
     * volatile makes a thread that sees a non-null instance in the unlocked check also see it
     * fully constructed; the double-checked locking in getInstance relies on this.
     */
    private static volatile MockCreateResponder instance;

    private MockCreateResponder() {
    }

    public static MockCreateResponder getInstance() {

        // The outer check avoids locking once the instance exists; the inner check, under the
        // class lock, stops two threads that both saw null from each creating an instance.
        if (MockCreateResponder.instance == null) {
            synchronized (MockCreateResponder.class) {
                if (MockCreateResponder.instance == null) {
                    MockCreateResponder.instance = new MockCreateResponder();
                }
            }
        }

        return MockCreateResponder.instance;
    }

    /**
     * Reply selector, starting at 1. Actions 1 and 4 give a success answer plus a plain notify,
     * and 2 and 5 give a member-list answer plus a notify with states. Actions 41 and 61 give an
     * all-fail member-set answer, and 21 to 27 and 42 to 45 give a header-only error answer.
     */
    private int action = 1;
    /**
     * getActions hands out this same list object, not a copy, so a caller that changes it changes
     * this responder's list.
     */
    private final List<ActionHolder> events = new ArrayList<>();

    @Override
    public void onActionChanged(ActionHolder holder) {

    }

    /**
     * Builds exactly one answer and sends it, then queues a notify only for actions 1, 2, 4 and 5,
     * always after the answer. For example, action 2 sends buildMemberListAnswer then
     * buildConferenceNotifyWithState, while action 41 sends only the member-set answer.
     */
    public void sendAnswer(CreateCommand request) {

        String xml = null;

        switch (action) {
            case 1:
            case 4:
                xml = buildCallAnswer(request);
                break;
            case 2:
            case 5:
                xml = buildMemberListAnswer(request);
                break;
            case 3:
                // Action 3 builds nothing, so it reaches the null check below and throws, as does
                // any action value with no case here.
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 42:
            case 43:
            case 44:
            case 45:
                // buildErrorAnswer reads only seq from the request; the type and id it writes come
                // from the current call.
                xml = buildErrorAnswer((MultimediaRequest) request);
                break;

            case 41:
            case 61:
                // buildMemberSetAnswer casts the argument back to CreateCommand to reach type,
                // caller and members; that holds because sendAnswer only accepts a CreateCommand.
                xml = buildMemberSetAnswer((MultimediaRequest) request);
                break;

        }

        // An action with no reply shape ends here with a RuntimeException before anything is sent,
        // so no notify goes out either.
        if (xml == null) {
            throw new RuntimeException("mock create answer xml is null");
        }

        sendDelayedPacket(xml);

        // Only the success actions follow up with the plain create_notify; buildConferenceNotify
        // lists request.caller for action 1 and request.members for action 4.
        if (action == 1 || action == 4) {
            sendDelayedPacket(buildConferenceNotify(request));
        }

        // The member-list actions follow up with the notify whose member states match the ones
        // written in buildMemberListAnswer.
        if (action == 2 || action == 5) {
            sendDelayedPacket(buildConferenceNotifyWithState(request));
        }

    }

    @Override
    public List<ActionHolder> getActions() {
        return this.events;
    }

    /**
     * Header-only failure answer with no body or content-length. The code line is chosen from
     * action, and each of 21 to 27 and 42 to 45 maps to one value. If reached with any other
     * action, no code line is written at all.
     */
    private String buildErrorAnswer(MultimediaRequest request) {

        VoiceCall conf = CallInteractor2.getInstance().getCurrentCall();
        StringBuilder xml = new StringBuilder();
        xml.append("multimedia 1.0 A ").append(request.seq).append("\r\n");
        xml.append("method:create\r\n");

        if (action == 21) {
            xml.append("code:").append(StausCode.PROTOCOL_ERROR.getValue()).append("\r\n");
        } else if (action == 22) {
            xml.append("code:").append(StausCode.VO_RESULT_LOGIC_PRO_FAIL.getValue()).append("\r\n");
        } else if (action == 23) {
            xml.append("code:").append(StausCode.VO_RESULT_FORBIDDEN_CREATE.getValue()).append("\r\n");
        } else if (action == 24) {
            xml.append("code:").append(StausCode.SERVER_TIMEOUT.getValue()).append("\r\n");
        } else if (action == 25) {
            xml.append("code:").append(StausCode.VO_RESULT_VOCOSERVER_FAIL.getValue()).append("\r\n");
        } else if (action == 26) {
            xml.append("code:").append(StausCode.SERVER_ERROR.getValue()).append("\r\n");
        } else if (action == 27) {
            xml.append("code:").append(888).append("\r\n");
        } else if (action == 42) {
            xml.append("code:").append(StausCode.VO_RESULT_NO_PHONE_NUMBER.getValue()).append("\r\n");
        } else if (action == 43) {
            xml.append("code:").append(StausCode.VO_RESULT_NUMBER_ERROR.getValue()).append("\r\n");
        } else if (action == 44) {
            xml.append("code:").append(StausCode.VO_RESULT_NUMBER_FORBIDDEN_DAIL.getValue()).append("\r\n");
        } else if (action == 45) {
            xml.append("code:").append(StausCode.VO_RESULT_NUMBER_FORBIDDEN_INTERNATIONAL.getValue()).append("\r\n");
        }


        // type and id come from the current call rather than the request, so with no current call
        // getType throws NullPointerException here.
        xml.append("type:").append(conf.getType().value()).append("\r\n");

        xml.append("id:").append(conf.getId());

        return xml.toString();
    }

    /**
     * Success answer with code 200. seq, order_conf and id are echoed from the request, uid is the
     * current user's imid, type is the current call's, and cid and relay_id are fixed literals.
     */
    private String buildCallAnswer(CreateCommand request) {

        Participant me = VoiceContactResolver.getInstance().getCurrentUser();

        final VoiceCall conf = CallInteractor2.getInstance().getCurrentCall();

        StringBuilder builder = new StringBuilder();
        builder.append("multimedia 1.0 A ").append(request.seq).append("\r\n");
        builder.append("method:create\r\n");
        builder.append("code:200\r\n");
        builder.append("cid:123\r\n");
        builder.append("type:").append(conf.getType().value()).append("\r\n");
        builder.append("relay_id:12345\r\n");
        builder.append("order_conf:").append(request.orderConf).append("\r\n");
        builder.append("id:").append(request.id).append("\r\n");
        builder.append("uid:").append(me.imid).append("\r\n");
        builder.append("plat:").append("android").append("\r\n");
        return builder.toString();
    }

    /**
     * All-fail create answer for actions 41 and 61: a member_set body with every invitee at state
     * 1, sent under VO_RESULT_ALL_FAIL with content-length. For one member with imid 7 the body is
     * 14 + 35 + 13 characters, so the header reads content-length:62.
     */
    private String buildMemberSetAnswer(MultimediaRequest request) {

        VoiceCall conf = CallInteractor2.getInstance().getCurrentCall();

        StringBuilder xml = new StringBuilder();
        xml.append("<member_set>\r\n");

        CreateCommand temp = (CreateCommand) request;
        // Type 1 means a single participant in request.caller; any other type reads the
        // participants list.
        if (temp.type == 1) {
            Participant member = temp.caller;
            xml.append("    <member imid=\"").append(member.imid).append("\" state=\"1\" />\r\n");
        } else {
            for (Participant member : temp.members) {
                xml.append("    <member imid=\"").append(member.imid).append("\" state=\"1\" />\r\n");
            }
        }
        xml.append("</member_set>");


        String body = xml.toString();

        StringBuilder packetBuilder = new StringBuilder();

        // header
        packetBuilder.append("multimedia 1.0 A ").append(request.seq).append("\r\n");
        packetBuilder.append("method:create\r\n");
        packetBuilder.append("code:").append(StausCode.VO_RESULT_ALL_FAIL.getValue()).append("\r\n");
        packetBuilder.append("type:").append(conf.getType().value()).append("\r\n");
        packetBuilder.append("id:").append(conf.getId()).append("\r\n");
        packetBuilder.append("content-type:text\r\n");
        // String.length counts UTF-16 chars, which equals the byte count only while every imid in
        // the body is ASCII.
        packetBuilder.append("content-length:").append(body.length());
        // The content-length line has no line ending of its own; these four characters end it and
        // add the blank line that separates the headers from the body.
        packetBuilder.append("\r\n\r\n");
        return packetBuilder.toString() + body;
    }



    /**
     * Answer with code 281 and a member_set body. Action 2 lists only request.caller, at state 3.
     * Action 5 lists request.members, the first at state 1 and the rest at 0, so [A, B, C] becomes
     * A=1, B=0, C=0. An empty list gives an empty member_set.
     */
    private String buildMemberListAnswer(CreateCommand request) {

        VoiceCall conf = CallInteractor2.getInstance().getCurrentCall();

        StringBuilder xml = new StringBuilder();
        xml.append("<member_set>\r\n");
        if (action == 2) {
            xml.append("    <member imid=\"").append(request.caller.imid).append("\" state=\"3\" />\r\n");
        } else {
            List<Participant> members = request.members;
            for (int i = 0; i < members.size(); i++) {
                if (i == 0)
                    xml.append("    <member imid=\"").append(members.get(i).imid).append("\" state=\"1\" />\r\n");
                else
                    xml.append("    <member imid=\"").append(members.get(i).imid).append("\" state=\"0\" />\r\n");
            }
        }
        xml.append("</member_set>");
        String body = xml.toString();
        StringBuilder builder = new StringBuilder();
        // header
        builder.append("multimedia 1.0 A ").append(request.seq).append("\r\n");
        builder.append("method:create\r\n");
        builder.append("code:281\r\n");
        builder.append("type:").append(conf.getType().value()).append("\r\n");
        builder.append("cid:123\r\n");
        builder.append("relay_id:12345\r\n");
        builder.append("order_conf:").append(request.orderConf).append("\r\n");
        builder.append("content-type:text\r\n");
        builder.append("content-length:").append(body.length());

        // terminator
        builder.append("\r\n\r\n");

        return builder.toString() + body;
    }


    /**
     * Server-initiated create_notify with inviter "me": action 1 lists request.caller, other
     * actions list request.members, all with state 0.
     */
    private String buildConferenceNotify(CreateCommand request) {

        // The inviter in the body and the uid header are both this current user, not anyone taken
        // from the request.
        Participant inviter = VoiceContactResolver.getInstance().getCurrentUser();

        VoiceCall conf = CallInteractor2.getInstance().getCurrentCall();

        StringBuilder xml = new StringBuilder();
        xml.append("<conference>\r\n");
        xml.append("    <inviter imid=\"").append(inviter.imid).append("\" lid=\"")
                .append(inviter.lid).append("\" name=\"").append(inviter.nickname).append("\" />\r\n");
        xml.append("    <member_set>\r\n");

        if (action == 1) {
            Participant member = request.caller;
            xml.append("        <member imid=\"")
                    .append(member.imid).append("\" lid=\"").append(member.lid)
                    .append("\" name=\"").append(member.nickname).append("\" state=\"0\" />\r\n");
        } else {
            for (Participant member : request.members) {
                xml.append("        <member imid=\"").append(member.imid).append("\" lid=\"")
                        .append(member.lid).append("\" name=\"").append(member.nickname).append("\" state=\"0\" />\r\n");

            }
        }

        xml.append("    </member_set>\r\n");
        xml.append("</conference>");

        String body = xml.toString();

        // xml header
        StringBuilder packetBuilder = new StringBuilder();
        // A notify uses N and a fresh sequence id from NetManager instead of echoing request.seq
        // as the answers do.
        packetBuilder.append("multimedia 1.0 N ").append(NetManager.nextSequenceId()).append("\r\n");

        packetBuilder.append("method:create_notify\r\n");
        packetBuilder.append("uid:").append(inviter.imid).append("\r\n");
        packetBuilder.append("type:").append(conf.getType().value()).append("\r\n");
        packetBuilder.append("id:").append(conf.getId()).append("\r\n");
        packetBuilder.append("cid:123\r\n");
        packetBuilder.append("ring:1\r\n");
        // Each notify draws its own s_basemsgid from MockServer at build time.
        packetBuilder.append("s_basemsgid:").append(MockServer.nextRequestId()).append("\r\n");
        packetBuilder.append("content-type:text\r\n");
        packetBuilder.append("content-length:").append(body.length());

        // empty line tag's
        packetBuilder.append("\r\n\r\n");

        return packetBuilder.toString() + body;
    }

    /**
     * create_notify for actions 2 and 5, using the same member states as buildMemberListAnswer.
     * Action 2 sends request.caller with lid, name and state 3. Action 5 sends request.members by
     * imid only, the first at state 1 and the rest at 0. The header fields match
     * buildConferenceNotify.
     */
    private String buildConferenceNotifyWithState(CreateCommand request) {

        Participant inviter = VoiceContactResolver.getInstance().getCurrentUser();

        VoiceCall conf = CallInteractor2.getInstance().getCurrentCall();

        StringBuilder xml = new StringBuilder();
        xml.append("<conference>\r\n");
        xml.append("    <inviter imid=\"").append(inviter.imid).append("\" lid=\"").append(inviter.lid).append("\" name=\"").append(inviter.nickname).append("\" />\r\n");
        xml.append("    <member_set>\r\n");

        if (action == 2) {
            Participant member = request.caller;;
            xml.append("        <member imid=\"").append(member.imid).append("\" lid=\"").append(member.lid).append("\" name=\"").append(member.nickname).append("\" state=\"3\" />\r\n");
        } else {
            List<Participant> members = request.members;
            for (int i = 0; i < members.size(); i++) {
                if (i == 0) {
                    xml.append("    <member imid=\"").append(members.get(i).imid).append("\" state=\"1\" />\r\n");
                } else {
                    xml.append("    <member imid=\"").append(members.get(i).imid).append("\" state=\"0\" />\r\n");
                }
            }
        }

        xml.append("    </member_set>\r\n");
        xml.append("</conference>");

        String body = xml.toString();

        // xml header
        StringBuilder builder = new StringBuilder();
        builder.append("multimedia 1.0 N ").append(NetManager.nextSequenceId()).append("\r\n");

        builder.append("method:create_notify\r\n");
        builder.append("uid:").append(inviter.imid).append("\r\n");
        builder.append("type:").append(conf.getType().value()).append("\r\n");
        builder.append("id:").append(conf.getId()).append("\r\n");
        builder.append("cid:123\r\n");
        builder.append("ring:1\r\n");
        builder.append("s_basemsgid:").append(MockServer.nextRequestId()).append("\r\n");

        builder.append("content-type:text\r\n");
        builder.append("content-length:").append(body.length());

        // empty line tag's
        builder.append("\r\n\r\n");

        return builder.toString() + body;
    }

}
