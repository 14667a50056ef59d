/*
 * A runnable transfer that can also report its tag, cancel and release.
 */
package com.baidu.hi.file.transaction;

/**
 * 文件传输事务
 */
public interface Transaction extends Runnable {

    /**
     * Frees what the transaction holds.
     */
    void release();

    String getTag();

    void cancelAll() throws Exception;
}
