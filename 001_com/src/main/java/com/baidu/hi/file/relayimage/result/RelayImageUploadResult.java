/*
 * Upload result that only passes the server's chat message up to RelayResultBase and adds no
 * fields of its own.
 */
package com.baidu.hi.file.relayimage.result;

import com.baidu.hi.entity.ChatMessage2;

/**
 * 图片上传结果.
 */
public class RelayImageUploadResult extends RelayResultBase {

    /**
     * 使用传入的值对本类进行初始化.
     *
     * @param chatInformation IM服务端返回的聊天信息
     */
    public RelayImageUploadResult(final ChatMessage2 chatInformation) {
        super(chatInformation);
    }
}
