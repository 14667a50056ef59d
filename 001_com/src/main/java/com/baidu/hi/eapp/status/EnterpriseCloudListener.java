package com.baidu.hi.eapp.status;

import com.baidu.hi.entity.BoothCard;
import com.baidu.hi.entity.ChatMessage2;

/**
 * 作用：文件上传下载状态管理
 */
public interface EnterpriseCloudListener {

    /**
     * 当网络文件处于传输状态的回调
     * @param status 当前状态值
     * @param successful 成功的数量
     * @param amount 总数
     */
    void onResult(String msgId, int status, int successful, int amount);

    /**
     * Reports a message id with its message type.
     */
    void onMessage(int msgId, int msgType);

    /**
     * 文件上传下载状态回调
     */
    void onFileStatus(ChatMessage2 appEntity, BoothCard boothCard);
}
