/*
 * Wraps a command packet for sending: getBytes joins the packet's encoded header and encoded body
 * into one array, and getAuthKey returns the packet's describe() text.
 */
package com.baidu.hi.attachment.request;

import android.support.annotation.NonNull;

import com.baidu.hi.attachment.AttachmentsBaseCommand;

public class AttachmentsAuthenticationRequest {

    private final AttachmentsBaseCommand packet;

    public AttachmentsAuthenticationRequest(AttachmentsBaseCommand packet) {
        this.packet = packet;
    }

    /**
     * 获取数据包字节
     *
     * @return 数据包字节
     */
    @NonNull
    public byte[] getBytes() {
        byte[] header = packet.encode();
        byte[] body = packet.encodeBody();
        // The header comes first and the body follows it. For example, a 10-byte header and a
        // 6-byte body give a 16-byte array whose body starts at index 10.
        byte[] packetBytes = new byte[header.length + body.length];
        System.arraycopy(header, 0, packetBytes, 0, header.length);
        System.arraycopy(body, 0, packetBytes, header.length, body.length);
        return packetBytes;
    }

    public String getAuthKey() {
        return packet.describe();
    }
}
