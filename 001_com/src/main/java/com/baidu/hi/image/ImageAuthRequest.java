/*
 * Builds the image-auth request payload. With command id 3, getBytes serializes the session id,
 * token, one encrypt byte and a twelve-byte reserve, in that order; with any other id it returns
 * the token array itself. The token-only constructor leaves the reserve unset, so serialize
 * allocates it on first use, and both constructors end up writing the same zeroed twelve bytes.
 */
package com.baidu.hi.image;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 获取图片token 请求的Entity
 * "RQSTImageAuth"
 */
class ImageAuthRequest {
    private long sessionId;
    private byte[] reverse;
    private final byte[] token;
    /**
     * A single zero byte that no shown code changes; it sits between the token and the reserve in
     * the serialized form.
     */
    private final byte[] encrypt = new byte[1];

    public ImageAuthRequest(long sessionId, byte[] token) {
        this.sessionId = sessionId;
        this.token = token;
        reverse = new byte[12];
    }

    public ImageAuthRequest(byte[] token) {
        this.token = token;
    }

    public byte[] getBytes(short c2cConSeqId) {
        if (c2cConSeqId == 3) {
            return serialize();
        } else {
            return token;
        }
    }


    private byte[] serialize() {
        // Needed for the token-only constructor, which never allocates reverse; without this,
        // dos.write(null) would throw a NullPointerException.
        if (null == reverse) {
            reverse = new byte[12];
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.write(ToastUtil.longToBytes(sessionId));
            dos.write(token);
            dos.write(encrypt);
            dos.write(reverse);
            dos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            LogUtil.e("RQSTImageAuth", "", e);
        } finally {
            try {
                dos.close();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when a write failed, so callers get null rather than a partial array.
        return null;
    }

    @Override
    public String toString() {
        return "RQSTImageAuth{" +
                "sessionId=" + sessionId +
                ", token=" + Arrays.toString(token) +
                ", encrypt=" + Arrays.toString(encrypt) +
                ", reverse=" + Arrays.toString(reverse) +
                '}';
    }
}
