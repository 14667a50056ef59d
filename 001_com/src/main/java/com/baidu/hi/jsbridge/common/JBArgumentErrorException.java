package com.baidu.hi.jsbridge.common;

/**
 * js参数异常
 */
public class JBArgumentErrorException extends RuntimeException {

    /**
     * 参数异常信息
     * @param detailMessage 异常信息
     */
    public JBArgumentErrorException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * 返回信息
     * @return 原异常信息
     */
    @Override
    public String toString() {
        // Returns only the message, so the text shown for this error carries no exception class
        // name prefix.
        return getMessage();
    }
}
