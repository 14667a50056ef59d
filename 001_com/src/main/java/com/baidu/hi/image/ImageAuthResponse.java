/*
 * Holds an image auth reply: a session id, a time value and a result code. The public constructor
 * fills all three, the package-private one sets only the result and leaves sessionId and time at
 * zero, and toString prints them for logs.
 */
package com.baidu.hi.image;

public class ImageAuthResponse {

    public long sessionId;
    private int time;
    public final int result;

    public ImageAuthResponse(long id, int secs, int res) {
        sessionId = id;
        time = secs;
        result = res;
    }

    ImageAuthResponse(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "RESPImageAuth{" +
                "sessionId=" + sessionId +
                ", nTime=" + time +
                ", nResult=" + result +
                '}';
    }
}
