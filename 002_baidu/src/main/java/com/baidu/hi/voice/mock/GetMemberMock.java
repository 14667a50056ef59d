/*
 * Builds a canned get_member answer for a GetMemberCommand and hands it to the inherited
 * sendDelayedPacket, so a member list reply can be produced locally. The single instance comes
 * from getInstance because the constructor is private. No action holders are ever added, so
 * getActions returns an empty list and onActionChanged does nothing.
 */
package com.baidu.hi.voice.mock;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.utils.PacketSender;
import com.baidu.hi.utils.ActionHolder;
import com.baidu.hi.utils.ActionProvider;
import com.baidu.hi.voice.multimedia.GetMemberCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取成员列表模拟数据
 */

public class GetMemberMock extends PacketSender implements ActionProvider {
    /**
     * volatile lets threads that read the field outside the lock in getInstance see the fully
     * constructed instance that was written inside the synchronized block.
     */
    private static volatile GetMemberMock instance;
    private final List<ActionHolder> actions = new ArrayList<>();

    private GetMemberMock(){}

    public static GetMemberMock getInstance(){
        if(instance == null){
            synchronized (JoinAnswerMock.class){
                if(instance == null){
                    instance = new GetMemberMock();
                }
            }
        }
        return instance;
    }

    /**
     * 成员列表
     * @param request the request
     * @return the responce
     */
    private String buildMemberListMessage(GetMemberCommand request) {

        StringBuilder headBuilder = new StringBuilder();
        // The A status line echoes request.seq, which ties this answer to the request it replies
        // to. uid is the logged-in account, and type and id are copied from the request.
        headBuilder.append("multimedia 1.0 A ").append(request.seq).append("\r\n");
        headBuilder.append("method:get_member\r\n");
        headBuilder.append("uid:").append(AccountManager2.getInstance().getUid()).append("\r\n");
        headBuilder.append("cid:0\r\n");
        headBuilder.append("code:200\r\n");
        headBuilder.append("type:").append(request.confType).append("\r\n");
        headBuilder.append("id:").append(request.id).append("\r\n");
        headBuilder.append("status:0\r\n");
        headBuilder.append("timestamp:").append(123456789).append("\r\n");

        String clientType = "android";
        headBuilder.append("plat:").append(clientType).append("\r\n");
        headBuilder.append("content-type:text\r\n");

        String content = "<member_set>\r\n<member imid=\"123\" lid=\"MM\" name=\"MM\" />\r\n</member_set>";

        // content.length() counts Java chars, which is 69 for this fixed ASCII body. The blank
        // line that follows marks where the header ends and the body starts.
        headBuilder.append("content-length:").append(content.length()).append("\r\n\r\n");

        String head = headBuilder.toString();

        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append(head);
        xmlBuilder.append(content);

        return xmlBuilder.toString();
    }

    @Override
    public void onActionChanged(ActionHolder holder) {

    }

    public void sendMemberList(GetMemberCommand request) {
        String xml = buildMemberListMessage(request);
        sendDelayedPacket(xml);
    }

    @Override
    public List<ActionHolder> getActions() {
        return actions;
    }
}
