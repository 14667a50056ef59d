/*
 * Answers a client reject request and simulates reject notifications, building multimedia packets
 * that the inherited sendDelayedPacket sends. sendRejectAnswer sends the answer and then a
 * reject_notify for this device. The single action holder lets onActionChanged send the same
 * notification as if the user had rejected from another client. Both notification paths read the
 * current call and the current user, so a current call must exist.
 */
package com.baidu.hi.voice.mock;

import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.PacketSender;
import com.baidu.hi.utils.ActionHolder;
import com.baidu.hi.utils.ActionProvider;
import com.baidu.hi.utils.MockServer;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.multimedia.MultimediaRejectRequest;
import com.baidu.hi.voice.utils.VoiceContactResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * 拒绝接口的模拟数据
 */

public class RejectMock extends PacketSender implements ActionProvider {
    private static volatile RejectMock instance;

    private final List<ActionHolder> actions = new ArrayList<>();

    /**
     * The one holder's action string must equal the literal checked in onActionChanged, otherwise
     * firing it sends nothing.
     */
    private RejectMock() {
        ActionHolder holder = new ActionHolder();
        holder.setListener(this);
        holder.setAction("reject_by_self_other_client");
        actions.add(holder);
    }

    public static RejectMock getInstance() {
        if (instance == null) {
            synchronized (RejectMock.class) {
                if (instance == null) {
                    instance = new RejectMock();
                }
            }
        }
        return instance;
    }

    /**
     * 拒绝回应
     */
    private String buildRejectAnswerMessage(MultimediaRejectRequest request) {
        // The answer is header-only. It echoes seq, type and cid from the request and always
        // reports code 200.
        StringBuilder headBuilder = new StringBuilder();
        headBuilder.append("multimedia 1.0 A ").append(request.seq).append("\r\n");
        headBuilder.append("method:reject\r\n");
        headBuilder.append("type:").append(request.type).append("\r\n");
        headBuilder.append("cid:").append(request.cid).append("\r\n");
        headBuilder.append("code:200");

        return headBuilder.toString();
    }

    /**
     * 拒绝通知，拒接的时候需要通知到当前登录的其他端
     * @param isForMe 是否为本机（android）拒接时的通知，否则模拟自己在其他端（mac）拒接
     */
    private String buildRejectNotifyMessage(boolean isForMe) {
        VoiceCall call = CallInteractor2.getInstance().getCurrentCall();
        Participant user = VoiceContactResolver.getInstance().getCurrentUser();

        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append("<reject_notify>\r\n");
        // Unlike join_notify, the member element carries only the imid.
        xmlBuilder.append("    <member imid=\"").append(user.imid).append("\" />\r\n");
        xmlBuilder.append("</reject_notify>");

        String content = xmlBuilder.toString();

        StringBuilder packetBuilder = new StringBuilder();
        packetBuilder.append("multimedia 1.0 N ").append(NetManager.nextSequenceId()).append("\r\n");
        packetBuilder.append("method:reject_notify\r\n");
        packetBuilder.append("uid:").append(user.imid).append("\r\n");
        packetBuilder.append("s_basemsgid:").append(MockServer.nextRequestId()).append("\r\n");
        packetBuilder.append("type:").append(call.getType().value()).append("\r\n");
        packetBuilder.append("cid:").append(call.getCid()).append("\r\n");
        packetBuilder.append("id:").append(call.getId()).append("\r\n");

        if (isForMe) {
            packetBuilder.append("plat:").append("android").append("\r\n");
        } else {
            String clientType = "mac";
            packetBuilder.append("plat:").append(clientType).append("\r\n");
        }
        // reason is fixed at 1 for both the local variant and the other-client variant.
        packetBuilder.append("reason:1").append("\r\n");
        packetBuilder.append("content-type:text\r\n");
        packetBuilder.append("content-length:").append(content.length()).append("\r\n\r\n");

        String head = packetBuilder.toString();

        return head + content;
    }

    @Override
    public void onActionChanged(ActionHolder holder) {
        // Any other action name leaves xml empty, and the isEmpty check skips sending.
        String xml = "";
        if (holder.getAction().equals("reject_by_self_other_client")) {
            xml = buildRejectNotifyMessage(false);
        }
        if (!xml.isEmpty()) {
            sendDelayedPacket(xml);
        }
    }

    public void sendRejectAnswer(MultimediaRejectRequest request) {
        String xml = buildRejectAnswerMessage(request);
        sendDelayedPacket(xml);

        // The notification is built after the answer has been handed off, and it always carries
        // plat android, marking the reject as made on this device.
        xml = buildRejectNotifyMessage(true);
        sendDelayedPacket(xml);
    }

    @Override
    public List<ActionHolder> getActions() {
        return actions;
    }
}
