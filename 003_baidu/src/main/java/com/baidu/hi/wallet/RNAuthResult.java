/*
 * An immutable pair holding the code and message from one authentication callback; both are set in
 * the constructor and never change.
 */
package com.baidu.hi.wallet;

/**
 * The wallet's answer to a real-name authentication request: its result code (0 when passed) and
 * message.
 */
public class RNAuthResult {
    private final int resultCode;
    private final String message;

    public RNAuthResult(int resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
