/*
 * Fakes the server's replies to a PSTN create request. sendAnswer chooses by the integer action
 * field. Action 1 sends a create_pstn success answer followed by a create_pstn_notify, the error
 * actions send a header-only answer with one status code, and action 41 sends an all-fail answer
 * with a one-member body. The builders read the current call from CallInteractor2 and the current
 * user from VoiceContactResolver. Answers echo request.seq, the notify draws fresh ids, and cid,
 * relay_id and the from and to fields are fixed literals.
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

public class MockPstnResponder extends PacketSender implements ActionProvider {

    /**
     * volatile lets the unlocked check in getInstance safely see a fully built instance.
     */
    private static volatile MockPstnResponder instance;

    private MockPstnResponder() {
    }

    public static MockPstnResponder getInstance() {

        // Outer check skips the lock after creation; the inner one, under the class lock, keeps
        // two racing threads from building two instances.
        if (MockPstnResponder.instance == null) {
            synchronized (MockPstnResponder.class) {
                if (MockPstnResponder.instance == null) {
                    MockPstnResponder.instance = new MockPstnResponder();
                }
            }
        }

        return MockPstnResponder.instance;
    }

    /**
     * Reply selector, starting at 1 for success; 21 to 27 and 42 to 45 choose an error code and 41
     * the all-fail answer.
     */
    private int action = 1;
    /**
     * getActions returns this list object itself, so changes made by a caller affect this
     * responder.
     */
    private final List<ActionHolder> events = new ArrayList<>();

    @Override
    public void onActionChanged(ActionHolder holder) {
    }

    @Override
    public List<ActionHolder> getActions() {
        return this.events;
    }

    /**
     * Sends exactly one answer, then a notify only for action 1. An action with no case leaves xml
     * null and throws before anything is sent.
     */
    public void sendAnswer(CreateCommand request) {

        String xml = null;

        switch (action) {
            case 1:
                xml = buildPstnAnswer(request);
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
                // The CreateCommand is passed where a MultimediaRequest is expected; only its seq
                // is read.
                xml = buildErrorAnswer(request);
                break;
            case 41:
                xml = buildAllFailAnswer(request);
                break;
        }

        if (xml == null) {
            throw new RuntimeException("mock create answer xml is null");
        }

        sendDelayedPacket(xml);

        if (action == 1) {
            sendDelayedPacket(buildPstnNotify(request));
        }

    }

    /**
     * Same action-to-code table as the create responder's error answer, with the method line
     * create; no body or content-length follows, and an action outside the table writes no code
     * line.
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

        // type and id come from the current call, so without one getType throws
        // NullPointerException.
        xml.append("type:").append(conf.getType().value()).append("\r\n");

        xml.append("id:").append(conf.getId());

        return xml.toString();
    }

    /**
     * Code 200 answer for method create_pstn. Only seq comes from the request; uid is the current
     * user and type the current call's. cid, relay_id, order_conf and the from, to and type fields
     * are fixed literals.
     */
    private String buildPstnAnswer(CreateCommand request) {

        Participant me = VoiceContactResolver.getInstance().getCurrentUser();

        VoiceCall conf = CallInteractor2.getInstance().getCurrentCall();

        StringBuilder builder = new StringBuilder();
        builder.append("multimedia 1.0 A ").append(request.seq).append("\r\n");
        builder.append("method:create_pstn\r\n");
        builder.append("cid:127622\r\n");
        builder.append("code:200\r\n");
        builder.append("from:+86 10 55500100\r\n");
        builder.append("from_type:0\r\n");
        builder.append("order_conf:0\r\n");
        builder.append("plat:").append("android").append("\r\n");
        builder.append("relay_id:72916\r\n");
        builder.append("to:+86 13800001111\r\n");
        builder.append("to_type:1\r\n");
        builder.append("type:").append(conf.getType().value()).append("\r\n");
        builder.append("uid:").append(me.imid).append("\r\n");
        return builder.toString();
    }

    /**
     * Notify for a PSTN call; only request.caller is used, so it assumes a single callee and
     * fails on a null one.
     */
    private String buildPstnNotify(CreateCommand request) {

        // The inviter in the body and the uid header are both the current user.
        Participant inviter = VoiceContactResolver.getInstance().getCurrentUser();

        VoiceCall conf = CallInteractor2.getInstance().getCurrentCall();

        StringBuilder xml = new StringBuilder();
        xml.append("<conference>\r\n");
        xml.append("    <inviter imid=\"").append(inviter.imid).append("\" lid=\"").append(inviter.lid).append("\" name=\"").append(inviter.nickname).append("\" />\r\n");
        xml.append("    <member_set>\r\n");

        Participant member = request.caller;
        xml.append("        <member imid=\"").append(member.imid).append("\" lid=\"").append(member.lid).append("\" name=\"").append(member.nickname).append("\" state=\"0\" />\r\n");

        xml.append("    </member_set>\r\n");
        xml.append("</conference>");

        String body = xml.toString();

        StringBuilder builder = new StringBuilder();
        // A notify uses N and a fresh NetManager sequence id rather than the request's seq.
        builder.append("multimedia 1.0 N ").append(NetManager.nextSequenceId()).append("\r\n");

        builder.append("method:create_pstn_notify\r\n");
        builder.append("uid:").append(inviter.imid).append("\r\n");
        builder.append("type:").append(conf.getType().value()).append("\r\n");
        builder.append("id:").append(conf.getId()).append("\r\n");
        // Same cid literal as buildPstnAnswer, so the notify's cid matches the one in the answer.
        builder.append("cid:127622\r\n");
        builder.append("from:+86 10 55500100\r\n");
        builder.append("from_type:0\r\n");
        builder.append("to:+86 13800001111\r\n");
        builder.append("to_type:1\r\n");
        builder.append("ring:1\r\n");
        builder.append("plat:").append("android").append("\r\n");
        builder.append("s_basemsgid:").append(MockServer.nextRequestId()).append("\r\n");

        builder.append("content-type:text\r\n");
        // content-length counts the body's chars; the \r\n\r\n that follows ends this line and
        // adds the blank line before the body.
        builder.append("content-length:").append(body.length());

        // empty line tag's
        builder.append("\r\n\r\n");

        return builder.toString() + body;
    }

    // ALL Fail
    private String buildAllFailAnswer(CreateCommand request) {

        // All-fail answer for action 41, listing only request.caller at state 1 under
        // VO_RESULT_ALL_FAIL. With caller imid 7 the body is 14 + 35 + 13 characters, so
        // content-length:62. A null caller throws NullPointerException when its imid is read.
        VoiceCall conf = CallInteractor2.getInstance().getCurrentCall();

        StringBuilder xml = new StringBuilder();
        xml.append("<member_set>\r\n");
        Participant member = request.caller;
        xml.append("    <member imid=\"").append(member.imid).append("\" state=\"1\" />\r\n");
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
        packetBuilder.append("content-length:").append(body.length());

        packetBuilder.append("\r\n\r\n");

        return packetBuilder.toString() + body;
    }

}
