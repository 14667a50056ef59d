/*
 * Holds the message and the sender uid that subclasses assign, turns them into routing params in
 * addParams, and sends the message text as the request body. Subclasses decide when addParams
 * runs, which has to be after both fields are filled.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.entity.ChatMessage2;

/**
 * 发送消息命令（msg_request、tmsg_request）的基类：消息的路由信息作为参数，消息内容作为命令体.
 */
public abstract class MessageRequestCommand extends MsgCommand {
    /**
     * 发送的消息
     */
    protected ChatMessage2 chatInformation;
    /**
     * 发送者 uid
     */
    protected String uid;

    protected MessageRequestCommand(final String method, final String version) {
        super(method, version);
    }

    /**
     * Adds the routing params; chatInformation and uid must be set before. Group (2) and topic (6)
     * messages are addressed to the group id, all others to the opposite user.
     */
    protected void addParams() {
        // Throws NullPointerException if chatInformation is still null; uid fills both uid and
        // from, and to is always the chat id, whatever the message type.
        addParam("type", String.valueOf(chatInformation.getMsgType()));
        addParam("uid", uid);
        addParam("from", uid);
        addParam("to", String.valueOf(chatInformation.getChatId()));
    }

    public ChatMessage2 getChatInformation() {
        return chatInformation;
    }

    /**
     * @return 消息内容，没有消息时为 null
     */
    protected String buildMessageBody() {
        return chatInformation == null ? null : chatInformation.getMsgBody();
    }

    /**
     * The body is the raw message text, not xml built here; with no message the request has no
     * body.
     */
    @Override
    protected String buildContent() {
        return buildMessageBody();
    }
}
