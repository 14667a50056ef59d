/*
 * Holds one shared flag: a gesture handler sets it and the long press code reads it; it stays set
 * until cleared.
 */
package com.baidu.hi.utils;

/**
 * Swallows long presses on chat messages while set, so a press that another gesture already
 * handles shows no message menu.
 */
public final class LongClickInterceptor {

    private static final LongClickInterceptor INSTANCE = new LongClickInterceptor();

    /**
     * volatile, so a value set on one thread is seen by the next read on any other.
     */
    private volatile boolean intercept;

    private LongClickInterceptor() {
    }

    public static LongClickInterceptor getInstance() {
        return INSTANCE;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public boolean shouldIntercept() {
        return intercept;
    }
}
