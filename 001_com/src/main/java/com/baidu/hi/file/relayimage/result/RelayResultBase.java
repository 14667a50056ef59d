/*
 * Holds the chat message a relay request produced; the constructor is package-private, so results
 * can only be built by subclasses in this package.
 */
package com.baidu.hi.file.relayimage.result;

import com.baidu.hi.entity.ChatMessage2;

/**
 * 图片请求结果基类.
 */
public abstract class RelayResultBase {
    /**
     * IM服务端返回的聊天信息.
     */
    private ChatMessage2 chatInformation;

    RelayResultBase(final ChatMessage2 chatInformation) {
        this.chatInformation = chatInformation;
    }

    /**
     * 获取服务端返回的聊天信息.
     *
     * @return the chat information.
     */
    public ChatMessage2 getChatInformation() {
        return chatInformation;
    }
}
