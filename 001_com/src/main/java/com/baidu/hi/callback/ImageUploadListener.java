package com.baidu.hi.callback;

import com.baidu.hi.entity.ChatMessage2;

/**
 * 上传图片回调
 */
public interface ImageUploadListener {
    /**
     * 发送消息
     * @param msgSend 消息实体
     */
    void onUploadMessage(ChatMessage2 msgSend);

    /**
     * 上传失败回调处理
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    void onUploadError(int errCode, String errMsg);
}
