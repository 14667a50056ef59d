package com.baidu.hi.jsbridge.module;

/**
 * 数组实体类
 */
public interface WritableJBArray extends JBArray {

    /**
     * 放置空值
     */
    void pushNull();

    /**
     * 放置一个int值
     */
    void pushInt(int value);

    /**
     * 放置一个long值
     */
    void pushLong(long value);

    /**
     * 放置一个double值
     */
    void pushDouble(double value);

    /**
     * 放置一个boolean(Boolean)值
     */
    void pushBoolean(boolean value);

    /**
     * 放置一个String值
     */
    void pushString(String value);

    /**
     * 放置一个jbArray值
     */
    void pushArray(WritableJBArray jbArray);

    /**
     * 放置一个jbMap值
     */
    void pushMap(WritableJBMap jbMap);

    /**
     * 放置一个回调
     */
    void pushCallback(JBCallback callback);

    /**
     * 创建数组辅助类
     */
    @SuppressWarnings("WeakerAccess")
    class Create extends WritableArrayFactory {
    }
}
