/*
 * Fakes the server side of leaving a multimedia call. sendLeave answers a leave request with code
 * 200 and then sends a leave_notify naming the current user, both carrying the request's type, id,
 * cid and reason. Apart from that, three ActionHolders with this object as listener carry action
 * strings. onActionChanged switches on those strings to build a peer-side leave_notify from the
 * current call or from the in-call conference set. Every packet goes out through the inherited
 * sendDelayedPacket.
 */
package com.baidu.hi.voice.mock;

import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.ActionHolder;
import com.baidu.hi.utils.ActionProvider;
import com.baidu.hi.utils.MockServer;
import com.baidu.hi.utils.PacketSender;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.multimedia.LeaveRequest;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.utils.VoiceContactResolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MockLeaveResponder extends PacketSender implements ActionProvider {

    private static volatile MockLeaveResponder instance;

    /**
     * events is declared further down, but instance field initializers run before the constructor
     * body, so the list already exists here. Each holder gets this responder as its listener and
     * one action string that onActionChanged switches on.
     */
    private MockLeaveResponder() {

        ActionHolder doubleHangup = new ActionHolder();
        doubleHangup.setListener(this);
        doubleHangup.setAction("double_hangup_by_peer");
        events.add(doubleHangup);

        ActionHolder multiHangup = new ActionHolder();
        multiHangup.setListener(this);
        multiHangup.setAction("multi_hangup_by_peer");
        events.add(multiHangup);

        ActionHolder callOver = new ActionHolder();
        callOver.setListener(this);
        callOver.setAction("multi_call_over");
        events.add(callOver);
    }

    /**
     * Same double-checked locking as the other responders, so the constructor, and with it the
     * adding of the three holders, runs once.
     */
    public static MockLeaveResponder getInstance() {

        if (MockLeaveResponder.instance == null) {
            synchronized (MockLeaveResponder.class) {
                if (MockLeaveResponder.instance == null) {
                    MockLeaveResponder.instance = new MockLeaveResponder();
                }
            }
        }

        return MockLeaveResponder.instance;
    }

    private final List<ActionHolder> events = new ArrayList<>();

    @Override
    public List<ActionHolder> getActions() {
        return events;
    }

    // sends the leave notify matching the chosen action
    @Override
    public void onActionChanged(ActionHolder holder) {
        // Starting from an empty string means an action string not matched below sends nothing; a
        // null action throws NullPointerException from the string switch.
        String notify = "";
        switch (holder.getAction()) {
            case "double_hangup_by_peer":
                notify = buildHangupNotify();
                break;
            case "multi_hangup_by_peer":
                // Both multi-party cases pass the conference field as the peer whose imid becomes
                // the uid header.
                notify = buildPeerHangupNotify(conference);
                break;
            case "multi_call_over":
                notify = buildCallOverNotify(conference);
                break;
        }

        if (!notify.isEmpty()) {
            sendDelayedPacket(notify);
        }
    }

    /**
     * Participant written as uid by the multi_hangup_by_peer and multi_call_over notifies.
     */
    private Participant conference;

    /**
     * The answer is queued before the notify; the answer echoes request.seq while the notify takes
     * a fresh sequence id.
     */
    public void sendLeave(LeaveRequest request) {
        sendDelayedPacket(buildLeaveAnswer(request));
        sendDelayedPacket(buildLeaveNotify(request));
    }

    /**
     * leave_notify for a one-to-one call ended from the other side. uid is the current call's main
     * peer, alive_num is 1, and type, id and cid are read from the current call.
     */
    private String buildHangupNotify() {

        final VoiceCall call = CallInteractor2.getInstance().getCurrentCall();

        StringBuilder xml = new StringBuilder();
        xml.append("multimedia 1.0 N ").append(NetManager.nextSequenceId()).append("\r\n");
        xml.append("method:leave_notify\r\n");
        xml.append("uid:").append(call.getMainPeer().imid).append("\r\n");
        xml.append("s_basemsgid:").append(MockServer.nextRequestId()).append("\r\n");
        xml.append("type:").append(call.getType().value()).append("\r\n");
        xml.append("id:").append(call.getId()).append("\r\n");
        xml.append("cid:").append(call.getCid()).append("\r\n");
        xml.append("alive_num:").append(1).append("\r\n");
        xml.append("reason:").append(1).append("\r\n");
        xml.append("plat:mac\r\n");
        xml.append("keepalive:0\r\n");

        return xml.toString();
    }

    /**
     * Code 200 answer that copies the request's type, id, cid and reason back unchanged, under the
     * request's own seq.
     */
    private String buildLeaveAnswer(LeaveRequest request) {

        StringBuilder xml = new StringBuilder();
        xml.append("multimedia 1.0 A ").append(request.seq).append("\r\n");
        xml.append("method:leave\r\n");
        xml.append("code:200\r\n");
        xml.append("type:").append(request.type).append("\r\n");
        xml.append("id:").append(request.id).append("\r\n");
        xml.append("cid:").append(request.cid).append("\r\n");
        xml.append("reason:").append(request.reason).append("\r\n");
        xml.append("plat:").append("android").append("\r\n");
        xml.append("keepalive:0").append("\r\n");

        return xml.toString();
    }

    /**
     * uid is the current user, so this notify reports the local user's own leave, with the reason
     * the request carried.
     */
    private String buildLeaveNotify(LeaveRequest request) {

        Participant inviter = VoiceContactResolver.getInstance().getCurrentUser();

        StringBuilder xml = new StringBuilder();
        xml.append("multimedia 1.0 N ").append(NetManager.nextSequenceId()).append("\r\n");
        xml.append("method:leave_notify\r\n");
        xml.append("uid:").append(inviter.imid).append("\r\n");
        xml.append("s_basemsgid:").append(MockServer.nextRequestId()).append("\r\n");
        xml.append("type:").append(request.type).append("\r\n");
        xml.append("id:").append(request.id).append("\r\n");
        xml.append("cid:").append(request.cid).append("\r\n");
        xml.append("alive_num:").append(1).append("\r\n");
        xml.append("reason:").append(request.reason).append("\r\n");
        xml.append("plat:").append("android").append("\r\n");
        xml.append("keepalive:0").append("\r\n");

        return xml.toString();
    }


    /**
     * Same fields as buildHangupNotify except that uid is the given peer instead of the call's
     * main peer.
     */
    private String buildPeerHangupNotify(Participant peer) {

        final VoiceCall call = CallInteractor2.getInstance().getCurrentCall();

        StringBuilder xml = new StringBuilder();
        xml.append("multimedia 1.0 N ").append(NetManager.nextSequenceId()).append("\r\n");
        xml.append("method:leave_notify\r\n");
        xml.append("uid:").append(peer.imid).append("\r\n");
        xml.append("s_basemsgid:").append(MockServer.nextRequestId()).append("\r\n");
        xml.append("type:").append(call.getType().value()).append("\r\n");
        xml.append("id:").append(call.getId()).append("\r\n");
        xml.append("cid:").append(call.getCid()).append("\r\n");
        xml.append("alive_num:").append(1).append("\r\n");
        xml.append("reason:").append(1).append("\r\n");
        xml.append("plat:mac\r\n");
        xml.append("keepalive:0\r\n");
        return xml.toString();
    }

    /**
     * Ends a multi-party call with alive_num 0 and a fixed type 0. id and cid come from a
     * conference in the in-call set rather than from the current call.
     */
    private String buildCallOverNotify(Participant peer) {

        HashSet<Conference> confs = CallInteractor2.getInstance().getInteractor().getInCallTopics();

        Conference conf = null;

        // the last conference in the set is used
        for (Conference temp : confs) {
            // Each pass overwrites conf. HashSet iteration order is not insertion order, so with
            // several conferences the one kept is not necessarily the newest. An empty set leaves
            // conf null and throws below.
            conf = temp;
        }

        if (conf == null) {
            throw new RuntimeException("conf is null");
        }

        StringBuilder xml = new StringBuilder();
        xml.append("multimedia 1.0 N ").append(NetManager.nextSequenceId()).append("\r\n");
        xml.append("method:leave_notify\r\n");
        xml.append("uid:").append(peer.imid).append("\r\n");
        xml.append("s_basemsgid:").append(MockServer.nextRequestId()).append("\r\n");
        xml.append("type:0\r\n");
        xml.append("id:").append(conf.id).append("\r\n");
        xml.append("cid:").append(conf.cid).append("\r\n");
        xml.append("alive_num:").append(0).append("\r\n");
        xml.append("reason:").append(1).append("\r\n");
        xml.append("plat:mac\r\n");
        xml.append("keepalive:0\r\n");
        return xml.toString();
    }
}
