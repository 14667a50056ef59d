/*
 * Mocks the server side of call cancellation using multimedia text packets: CRLF-separated header
 * lines after a "multimedia 1.0 A|N <seq>" start line. The "cancel_call" action makes
 * onActionChanged push an unsolicited cancel_notify. handleCancelRequest answers a client cancel
 * request with a 200 "A" packet, then follows it with the same cancel_notify. Both builders read
 * the current call from CallInteractor2, so they only work while a call exists. Every packet goes
 * through sendDelayedPacket inherited from PacketSender.
 */
package com.baidu.hi.voice.mock;

import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.ActionHolder;
import com.baidu.hi.utils.ActionProvider;
import com.baidu.hi.utils.MockServer;
import com.baidu.hi.utils.PacketSender;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.multimedia.MultimediaCancelRequest;
import com.baidu.hi.voice.utils.VoiceContactResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消呼叫
 *
 */
public class CancelCallMock extends PacketSender implements ActionProvider {

    /**
     * 发送取消呼叫通知
     */
    private final static int ACTION_CANCEL_NOTIFY = 1;

    private static volatile CancelCallMock sInstance;

    /**
     * Selects the reply mode for handleCancelRequest; no method in this class reassigns it, so the
     * answer-plus-notify path is the one taken.
     */
    private int action = ACTION_CANCEL_NOTIFY;

    private final List<ActionHolder> actions;

    /**
     * One ActionHolder per triggerable action; the action string here must match the one tested in
     * onActionChanged.
     */
    private CancelCallMock() {
        actions = new ArrayList<>();

        ActionHolder notifyActionHolder = new ActionHolder();
        notifyActionHolder.setListener(this);
        notifyActionHolder.setAction("cancel_call");
        actions.add(notifyActionHolder);
    }

    public static CancelCallMock getInstance() {
        if (null == sInstance) {
            synchronized (CancelCallMock.class) {
                if (null == sInstance) {
                    sInstance = new CancelCallMock();
                }
            }
        }

        return sInstance;
    }

    /**
     * Builds an unsolicited "N" (notify) packet with a fresh seq from NetManager. It needs a
     * current call and throws a NullPointerException if there is none.
     */
    private String buildCancelNotifyXml() {
        VoiceCall voiceCall = CallInteractor2.getInstance().getCurrentCall();
        long imid;
        Participant participant;

        // A double call takes the incoming party as the peer, any other call takes the main peer;
        // the uid and plat lines both come from that same participant.
        if (!voiceCall.isDoubleCall()) {
            imid = voiceCall.getMainPeer().imid;
            participant = voiceCall.getMainPeer();
        } else {
            imid = voiceCall.getIncomingParty().imid;
            participant = voiceCall.getIncomingParty();
        }

        StringBuilder stringBuilder = new StringBuilder();
        return stringBuilder.append("multimedia 1.0 N ")
                .append(NetManager.nextSequenceId()).append("\r\n")
                .append("method:").append("cancel_notify").append("\r\n")
                .append("uid:").append(imid).append("\r\n")
                .append("s_basemsgid:").append(MockServer.nextRequestId()).append("\r\n")
                .append("type:").append(voiceCall.getType().value()).append("\r\n")
                .append("cid:").append(voiceCall.getCid()).append("\r\n")
                .append("id:").append(voiceCall.getId()).append("\r\n")
                .append("plat:").append(participant.pinyin).append("\r\n")
                .toString();
    }

    /**
     * Builds a 200 "A" answer that reuses request.seq on the start line, with this user's imid in
     * uid and the peer's pinyin in plat.
     */
    private String buildCancelAnswerXml(MultimediaCancelRequest request) {
        Participant self = VoiceContactResolver.getInstance().getCurrentUser();
        VoiceCall voiceCall = CallInteractor2.getInstance().getCurrentCall();
        Participant caller;

        if (!voiceCall.isDoubleCall()) {
            caller = voiceCall.getMainPeer();
        } else {
            caller = voiceCall.getIncomingParty();
        }

        // A missing peer stops the reply with a RuntimeException instead of writing "null" into
        // the plat line.
        if (null == caller) {
            throw new RuntimeException("prepareCancelAnswerXml200-> caller is null");
        }

        StringBuilder stringBuilder = new StringBuilder();
        return stringBuilder.append("multimedia 1.0 A ")
                .append(request.seq).append("\r\n")
                .append("method:").append("cancel").append("\r\n")
                .append("code:").append(200).append("\r\n")
                .append("cid:").append(123).append("\r\n")
                .append("type:").append(voiceCall.getType().value()).append("\r\n")
                .append("plat:").append(caller.pinyin).append("\r\n")
                .append("uid:").append(self.imid).append("\r\n")
                .toString();
    }

    /**
     * Content starts as "" rather than null, so an unrecognized action skips sending instead of
     * failing on isEmpty.
     */
    @Override
    public void onActionChanged(ActionHolder actionHolder) {
        String content = "";

        if (actionHolder.getAction().equals("cancel_call")) {
            content = buildCancelNotifyXml();
        }

        if (!content.isEmpty()) {
            sendDelayedPacket(content);
        }
    }

    @Override
    public List<ActionHolder> getActions() {
        return actions;
    }

    /**
     * Sends the answer first and the notify second, so the answer to the client's request goes out
     * before the unsolicited notify.
     */
    public void handleCancelRequest(MultimediaCancelRequest request) {
        String content = null;

        switch (action) {
            case ACTION_CANCEL_NOTIFY:
                content = buildCancelAnswerXml(request);
                break;
        }

        // Reached when action matches no switch case; the method throws instead of sending a null
        // packet.
        if (null == content) {
            throw new RuntimeException("mock create answer xml is null");
        }

        sendDelayedPacket(content);

        if (action == ACTION_CANCEL_NOTIFY) {
            sendDelayedPacket(buildCancelNotifyXml());
        }
    }
}
