/*
 * Answers a client join request and simulates other parties joining the current call, building
 * multimedia packets that the inherited sendDelayedPacket sends. sendJoinAnswer is the request
 * path: the action field picks either a success answer, followed by a join_notify for this device,
 * or one of eight error answers. The three action holders route to onActionChanged, which emits a
 * join_notify for the user on another client, for the outgoing party of a two-party call, or for
 * the callee field. Every builder dereferences CallInteractor2's current call, so one must exist
 * before any of them runs.
 */
package com.baidu.hi.voice.mock;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.PacketSender;
import com.baidu.hi.utils.ActionHolder;
import com.baidu.hi.utils.ActionProvider;
import com.baidu.hi.utils.MockServer;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.multimedia.MultimediaRequest;
import com.baidu.hi.voice.utils.VoiceContactResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * 呼叫答复模拟数据
 */

public class JoinAnswerMock extends PacketSender implements ActionProvider {
    private static volatile JoinAnswerMock instance;
    private final List<ActionHolder> actions = new ArrayList<>();

    // 模拟的接听结果：1 - 接听成功，21 ~ 28 - 接听失败（对应不同的错误码）
    private int action = 1;
    /**
     * callee is the member announced by the multi_accept_by_peer action. buildMultiAcceptMessage
     * throws when it is null.
     */
    private Participant callee;

    /**
     * Holders are added in a fixed order. Their action strings must match the cases in
     * onActionChanged, or firing them sends nothing.
     */
    private JoinAnswerMock() {
        ActionHolder holder = new ActionHolder();
        holder.setListener(this);
        holder.setAction("accept_by_self_other_client");
        actions.add(holder);

        holder = new ActionHolder();
        holder.setListener(this);
        holder.setAction("double_accept_by_peer");
        actions.add(holder);

        holder = new ActionHolder();
        holder.setListener(this);
        holder.setAction("multi_accept_by_peer");
        actions.add(holder);
    }

    /**
     * The first null check skips the lock once the instance exists. The second check inside the
     * lock stops two racing threads from each constructing an instance.
     */
    public static JoinAnswerMock getInstance() {
        if (instance == null) {
            synchronized (JoinAnswerMock.class) {
                if (instance == null) {
                    instance = new JoinAnswerMock();
                }
            }
        }
        return instance;
    }

    /**
     * 生成别人接听我的通知
     */
    private String buildDoubleAcceptMessage() {
        // The announced member is the call's outgoing party. When there is none, a
        // RuntimeException ends the build before any text is produced.
        VoiceCall call = CallInteractor2.getInstance().getCurrentCall();
        Participant member = call.getOutgoingParty();
        if (member == null) {
            throw new RuntimeException("callee is null");
        }

        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append("<join_notify>\r\n");
        xmlBuilder.append("    <member imid=\"").append(member.imid).append("\" lid=\"").append(member.lid)
                .append("\" name=\"").append(member.nickname).append("\" />\r\n");
        xmlBuilder.append("</join_notify>");

        String content = xmlBuilder.toString();

        StringBuilder packetBuilder = new StringBuilder();
        packetBuilder.append("multimedia 1.0 N ").append(NetManager.nextSequenceId()).append("\r\n");
        packetBuilder.append("method:join_notify\r\n");
        // uid is the joining member's imid, so the notification reads as sent by that member, and
        // plat is mac.
        packetBuilder.append("uid:").append(member.imid).append("\r\n");
        packetBuilder.append("s_basemsgid:").append(MockServer.nextRequestId()).append("\r\n");
        packetBuilder.append("type:").append(call.getType().value()).append("\r\n");
        packetBuilder.append("cid:").append(call.getCid()).append("\r\n");
        packetBuilder.append("id:").append(call.getId()).append("\r\n");

        String clientType = "mac";
        packetBuilder.append("plat:").append(clientType).append("\r\n");
        packetBuilder.append("keepalive:0").append("\r\n");
        packetBuilder.append("content-type:text\r\n");
        // The header ends with a blank line, and content-length is the char count of the body that
        // follows, so head and body can be split apart.
        packetBuilder.append("content-length:").append(content.length()).append("\r\n\r\n");

        String head = packetBuilder.toString();

        return head + content;
    }

    /**
     * 生成呼叫成功的响应
     */
    private String buildJoinSuccessMessage(MultimediaRequest request) {
        // The success answer echoes request.seq with code 200 and the call's type and cid.
        // relay_id and keepalive are fixed values, and the packet has no body, so no
        // content-length is written.
        VoiceCall call = CallInteractor2.getInstance().getCurrentCall();

        StringBuilder builder = new StringBuilder();
        builder.append("multimedia 1.0 A ").append(request.seq).append("\r\n");
        builder.append("method:join\r\n");
        builder.append("code:200\r\n");
        builder.append("type:").append(call.getType().value()).append("\r\n");
        builder.append("cid:").append(call.getCid()).append("\r\n");
        builder.append("relay_id:").append("123").append("\r\n");
        builder.append("keepalive:0").append("\r\n");

        return builder.toString();
    }

    /**
     * 生成呼叫失败的响应
     */
    private String buildJoinErrorMessage(MultimediaRequest request) {
        // Each action from 21 to 27 maps to one StausCode value, and 28 maps to a literal code.
        // For example, action 24 writes the value of VO_RESULT_FORBIDDEN_JOIN as the code.
        VoiceCall call = CallInteractor2.getInstance().getCurrentCall();

        StringBuilder builder = new StringBuilder();
        builder.append("multimedia 1.0 A ").append(request.seq).append("\r\n");
        builder.append("method:join\r\n");
        if (action == 21) {
            builder.append("code:").append(StausCode.PROTOCOL_ERROR.getValue()).append("\r\n");
        } else if (action == 22) {
            builder.append("code:").append(StausCode.VO_RESULT_LOGIC_PRO_FAIL.getValue()).append("\r\n");
        } else if (action == 23) {
            builder.append("code:").append(StausCode.VO_RESULT_MEETING_RELEASE.getValue()).append("\r\n");
        } else if (action == 24) {
            builder.append("code:").append(StausCode.VO_RESULT_FORBIDDEN_JOIN.getValue()).append("\r\n");
        } else if (action == 25) {
            builder.append("code:").append(StausCode.SERVER_TIMEOUT.getValue()).append("\r\n");
        } else if (action == 26) {
            builder.append("code:").append(StausCode.VO_RESULT_VOCOSERVER_FAIL.getValue()).append("\r\n");
        } else if (action == 27) {
            builder.append("code:").append(StausCode.SERVER_ERROR.getValue()).append("\r\n");
        } else if (action == 28) {
            builder.append("code:").append(888).append("\r\n");
        }
        builder.append("type:").append(call.getType().value());

        return builder.toString();
    }

    /**
     * isForMe picks the plat header: true gives android for a join made on this device, and false
     * gives mac for the same account joining from another client. In both cases the member and the
     * uid are the current user.
     */
    private String buildJoinNotifyMessage(boolean isForMe) {
        VoiceCall call = CallInteractor2.getInstance().getCurrentCall();
        Participant user = VoiceContactResolver.getInstance().getCurrentUser();

        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append("<join_notify>\r\n");
        xmlBuilder.append("    <member imid=\"").append(user.imid).append("\" lid=\"").append(user.lid)
                .append("\" name=\"").append(user.nickname).append("\" />\r\n");
        xmlBuilder.append("</join_notify>");

        String content = xmlBuilder.toString();

        StringBuilder packetBuilder = new StringBuilder();
        packetBuilder.append("multimedia 1.0 N ").append(NetManager.nextSequenceId()).append("\r\n");
        packetBuilder.append("method:join_notify\r\n");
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
        packetBuilder.append("keepalive:0").append("\r\n");
        packetBuilder.append("content-type:text\r\n");
        packetBuilder.append("content-length:").append(content.length()).append("\r\n\r\n");

        String head = packetBuilder.toString();

        return head + content;
    }

    /**
     * 生成别人接听我的通知
     */
    private String buildMultiAcceptMessage(Participant member) {
        // Builds the same packet shape as buildDoubleAcceptMessage, but the member is passed in.
        // When this is reached from onActionChanged, that member is the callee field.
        VoiceCall call = CallInteractor2.getInstance().getCurrentCall();
        if (member == null) {
            throw new RuntimeException("callee is null");
        }

        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append("<join_notify>\r\n");
        xmlBuilder.append("    <member imid=\"").append(member.imid).append("\" lid=\"").append(member.lid)
                .append("\" name=\"").append(member.nickname).append("\" />\r\n");
        xmlBuilder.append("</join_notify>");

        String content = xmlBuilder.toString();

        StringBuilder packetBuilder = new StringBuilder();
        packetBuilder.append("multimedia 1.0 N ").append(NetManager.nextSequenceId()).append("\r\n");
        packetBuilder.append("method:join_notify\r\n");
        packetBuilder.append("uid:").append(member.imid).append("\r\n");
        packetBuilder.append("s_basemsgid:").append(MockServer.nextRequestId()).append("\r\n");
        packetBuilder.append("type:").append(call.getType().value()).append("\r\n");
        packetBuilder.append("cid:").append(call.getCid()).append("\r\n");
        packetBuilder.append("id:").append(call.getId()).append("\r\n");

        String clientType = "mac";
        packetBuilder.append("plat:").append(clientType).append("\r\n");
        packetBuilder.append("keepalive:0").append("\r\n");
        packetBuilder.append("content-type:text\r\n");
        packetBuilder.append("content-length:").append(content.length()).append("\r\n\r\n");

        String head = packetBuilder.toString();

        return head + content;
    }

    @Override
    public void onActionChanged(ActionHolder holder) {
        // An unmatched action name keeps xml empty, and nothing is sent.
        // accept_by_self_other_client passes false, so its notification carries plat mac.
        String xml = "";
        switch (holder.getAction()) {
            case "accept_by_self_other_client":
                xml = buildJoinNotifyMessage(false);
                break;
            case "double_accept_by_peer":
                xml = buildDoubleAcceptMessage();
                break;
            case "multi_accept_by_peer":
                xml = buildMultiAcceptMessage(callee);
                break;
        }
        if (!xml.isEmpty()) {
            sendDelayedPacket(xml);
        }
    }

    @Override
    public List<ActionHolder> getActions() {
        return actions;
    }

    public void sendJoinAnswer(MultimediaRequest request) {
        // xml starts as null, so an action value outside 1 and 21 to 28 is caught below and raises
        // a RuntimeException instead of silently sending nothing.
        String xml = null;
        switch (action) {
            case 1: // 呼叫成功
                xml = buildJoinSuccessMessage(request);
                break;
            case 21: case 22: case 23: case 24: case 25: case 26: case 27: case 28:
                xml = buildJoinErrorMessage(request);
                break;
        }
        if (xml == null) {
            throw new RuntimeException("mock join answer xml is null");
        }

        // The answer is handed to sendDelayedPacket before the join notification is built.
        sendDelayedPacket(xml);

        // Only a successful join is followed by a join_notify for this device with plat android.
        // Error answers send nothing more.
        if (action == 1) {
            xml = buildJoinNotifyMessage(true);
            sendDelayedPacket(xml);
        }
    }
}
