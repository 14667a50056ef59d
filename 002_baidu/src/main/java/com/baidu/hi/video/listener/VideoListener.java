package com.baidu.hi.video.listener;

import com.baidu.hi.entity.ChatMessage2;

/**
 * des: 视频传输监听
 */
public interface VideoListener {
    /**
     * @param message 消息
     */
    void onCreated(ChatMessage2 message);

    /**
     * @param message 消息
     */
    void onUpdated(ChatMessage2 message);

    /**
     * @param message 消息
     */
    void onDeleted(ChatMessage2 message);
}
