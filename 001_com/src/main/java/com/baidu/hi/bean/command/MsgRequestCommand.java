/*
 * Sends a chat message as a msg_request, version 1.4, assigning the inherited uid and message
 * before addParams() runs.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.entity.ChatMessage2;

/**
 * msg_request 消息请求命令.
 *
 */

public class MsgRequestCommand extends MessageRequestCommand {
    public MsgRequestCommand(final String uid, final ChatMessage2 chatInformation) {
        super("msg_request", "1.4");
        this.chatInformation = chatInformation;
        this.uid = uid;
        addParams();
    }
    public static String getMsgRequestKey() {
        return getCommand() + ":" + "msg_request";
    }
}
