/*
 * Default methods let SimpleFileResultNotify and other implementers override only the callback
 * they need.
 */
package com.baidu.hi.file.fileshare;

/**
 * 文件操作结果回调; both methods do nothing unless overridden.
 */
public interface FileResultNotify {

    default void onSuccess() {
    }

    /**
     * @param error 失败原因，可能为空
     */
    default void onError(String error) {
    }
}
