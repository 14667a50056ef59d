/*
 * Checked exception that carries a final status integer chosen at construction, alongside a
 * message, a cause or both. The status cannot change afterwards and is read back through
 * getFinalStatus.
 */
package com.baidu.hi.exception;

public class StopRequestException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int mFinalStatus;

    public StopRequestException(int finalStatus, String message) {
        super(message);
        mFinalStatus = finalStatus;
    }

    public StopRequestException(int finalStatus, String message, Throwable throwable) {
        super(message, throwable);
        mFinalStatus = finalStatus;
    }

    public StopRequestException(int finalStatus, Throwable throwable) {
        super(throwable);
        mFinalStatus = finalStatus;
    }

    public int getFinalStatus() {
        return mFinalStatus;
    }
}
