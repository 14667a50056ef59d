/*
 * Thrown by the BOS request classes when a null progress listener is passed; because it extends
 * NullPointerException, existing NullPointerException handlers catch it too.
 */
package com.baidu.hi.file.bos;

/**
 * 设置的listener为null时会抛出此异常
 */
public class BOSNullPointerException extends NullPointerException {
    private static final long serialVersionUID = 4415930588047866147L;

    public BOSNullPointerException(String message) {
        super(message);
    }
}
