/*
 * Copies a packet's header fields and builds a chat message from that same packet, then marks the
 * message synced.
 */
package com.baidu.hi.bean.response;

import com.baidu.hi.entity.ChatMessage;

public class ChatSyncResponse extends BaseResponse {
    public final ChatMessage chatEntity = new ChatMessage();

    public ChatSyncResponse(BaseResponse src) {
        superCommand = src.superCommand;
        command = src.command;
        type = src.type;
        version = src.version;
        seq = src.seq;
        contentLength = src.contentLength;
        contentType = src.contentType;
        statusCode = src.statusCode;
        xml = src.xml;
        chatEntity.fillFromResponse(src);
        // This runs after the fill, so it overrides anything the fill stored in the flag.
        chatEntity.isSynced = true;
    }
}
