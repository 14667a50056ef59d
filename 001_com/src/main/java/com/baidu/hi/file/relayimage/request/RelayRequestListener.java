package com.baidu.hi.file.relayimage.request;

import com.baidu.hi.cache.ImageResult;
import com.baidu.hi.entity.ChatMessage2;

/**
 * 飞鹰请求监听接口.
 */
public interface RelayRequestListener {
    /**
     * 请求图片返回时回调.
     *
     * @param imageResult 请求返回的图片
     */
    void onImage(final ImageResult imageResult);

    /**
     * 请求出错时回调.
     */
    void onError(final int error, final String tips);

    /**
     * 返回聊天信息时回调.
     */
    void onChatInformation(final ChatMessage2 chatInformation);
}
