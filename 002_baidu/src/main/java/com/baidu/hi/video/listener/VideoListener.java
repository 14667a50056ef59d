package com.baidu.hi.video.listener;

import com.baidu.hi.entity.ChatMessage;

/**
 * des: 视频传输监听
 */
public interface VideoListener {
    /**
     * @param message 消息
     */
    void onCreated(ChatMessage message);

    /**
     * @param message 消息
     */
    void onUpdated(ChatMessage message);

    /**
     * @param message 消息
     */
    void onDeleted(ChatMessage message);
}
