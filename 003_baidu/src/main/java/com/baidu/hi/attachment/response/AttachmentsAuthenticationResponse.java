/*
 * Turns a generic parsed reply into an authentication reply. The header fields come from an
 * AttachmentsResponse built by AttachmentsResponse.parse. parse then reads the body in wire order:
 * a session id (long), a heartbeat time (int), an encryption flag byte and a result byte. An
 * IOException is only logged, and the object is still returned, so any field not reached keeps its
 * zero or false default.
 */
package com.baidu.hi.attachment.response;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class AttachmentsAuthenticationResponse extends AttachmentsResponse {

    public long sessionId;

    public int heartbeatTime;

    private boolean encrypted;

    public int result;

    /**
     * Copies only the header fields. The body is not kept here because parse reads it straight
     * from the source reply.
     */
    private AttachmentsAuthenticationResponse(AttachmentsResponse attachmentsResponse){
        this.version = attachmentsResponse.version;
        this.serverType = attachmentsResponse.serverType;
        this.checkByte = attachmentsResponse.checkByte;
        this.sourceId = attachmentsResponse.sourceId;
        this.uid = attachmentsResponse.uid;
        this.busyFlag = attachmentsResponse.busyFlag;
        this.speedLimit = attachmentsResponse.speedLimit;
    }

    public static AttachmentsAuthenticationResponse parse(AttachmentsResponse attachmentsResponse) {
        // A null input gives null rather than an empty reply object.
        if (attachmentsResponse == null) {
            return null;
        }
        AttachmentsAuthenticationResponse response = new AttachmentsAuthenticationResponse(attachmentsResponse);
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(attachmentsResponse.body));
        try {
            response.sessionId = MiscUtils.readLong(dis);
            response.heartbeatTime = MiscUtils.readInt(dis);
            // Only a byte equal to 1 sets encrypted; 0 or any other value gives false.
            response.encrypted = dis.readByte() == 1;
            // The byte is sign-extended into the int, so a wire value of 0xFF becomes -1.
            response.result = dis.readByte();

        } catch (IOException e) {
            LogUtil.e("AttachmentsAuthenticationResponse", "getAttachmentsAuthenticationResponse", e);
        }finally {
            try {
                dis.close();
            } catch (IOException e) {
                LogUtil.e("AttachmentsAuthenticationResponse", "finally getAttachmentsAuthenticationResponse", e);
            }
        }
        return response;
    }

    @Override
    public String toString() {
        return "AttachmentsAuthenticationResponse[" +
                "version=" + version +
                ", serverType=" + serverType +
                ", checkByte=" + checkByte +
                ", soureId=" + sourceId +
                ", uid=" + uid +
                ", busyFlag=" + busyFlag +
                ", speedLimit=" + speedLimit +
                ", sessionId=" + sessionId +
                ", hbTime=" + heartbeatTime +
                ", isEncript=" + encrypted +
                ", result=" + result +
                ']';
    }
}
