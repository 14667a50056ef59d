/*
 * Unchecked NullPointerException subtype for null values met during a file transfer, with an
 * optional message.
 */
package com.baidu.hi.file.transaction;

/**
 * 此类是定义于传输过程中抛出的空指针异常。
 * 这不是一个检查型异常。
 */
public class FileTransactionNullPointerException extends NullPointerException {
    /**
     * 构造函数
     */
    public FileTransactionNullPointerException() {
    }

    /**
     * 构造函数
     * @param message
     * 是空指针异常的提醒或者信息的说明。
     */
    public FileTransactionNullPointerException(final String message) {
        super(message);
    }


    /** 串行化版本 */
    private static final long serialVersionUID = -1915278605239572062L;

}
