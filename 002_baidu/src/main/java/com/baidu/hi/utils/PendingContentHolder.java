/*
 * Keeps one pending string in a lazily created singleton. start marks the connection ready,
 * hasContent reports whether something can be taken, and getContent hands it over once; all three
 * lock on the holder, so threads see the same state.
 */
package com.baidu.hi.utils;

/**
 * 未确认的缓存数据：核心服务还没连上时留下的待发内容，连上后取出发送一次
 */
public class PendingContentHolder {

    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built holder.
     */
    private static volatile PendingContentHolder instance;

    private String content;
    private boolean started;

    public static PendingContentHolder getInstance() {
        if (instance == null) {
            synchronized (PendingContentHolder.class) {
                if (instance == null) {
                    instance = new PendingContentHolder();
                }
            }
        }
        return instance;
    }

    /**
     * 连接建立后开始取用
     */
    public synchronized void start() {
        started = true;
    }

    public synchronized boolean hasContent() {
        // Before start is called this is false even when content is held; an empty string also
        // counts as nothing.
        return started && content != null && content.length() > 0;
    }

    /**
     * 取出待发内容；取出后不再保留
     */
    public synchronized String getContent() {
        String result = content;
        // Clearing here makes a second call return null, so the content is sent only once.
        content = null;
        return result;
    }
}
