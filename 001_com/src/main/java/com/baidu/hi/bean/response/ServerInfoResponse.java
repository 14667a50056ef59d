/*
 * Adapts a parsed BaseResponse to the simpler Response shape. It keeps only the sequence number,
 * the status code and the raw binary body.
 */
package com.baidu.hi.bean.response;

/**
 * Reply to AttachmentInfoCommand: the address of the attachment server, as binary data of a
 * 4-byte token, a 4-byte IPv4 address and a 2-byte port.
 */
public class ServerInfoResponse extends Response {

    public ServerInfoResponse(BaseResponse response) {
        seq = response.seq;
        status = response.statusCode;
        // The array is shared with the source response, not copied.
        data = response.body;
    }
}
