package com.baidu.hi.jsbridge.module;

/**
 * 键值对实体类
 */
public interface WritableJBMap extends JBMap {

    /**
     * 向jbMap里放空值
     */
    @SuppressWarnings("unused")
    void putNull(String key);

    /**
     * 向jbMap里放int值
     */
    @SuppressWarnings("SameParameterValue")
    void putInt(String key, int value);

    /**
     * 向jbMap里放long值
     */
    @SuppressWarnings("SameParameterValue")
    void putLong(String key, long value);

    /**
     * 向jbMap里放double值
     */
    @SuppressWarnings("SameParameterValue")
    void putDouble(String key, double value);

    /**
     * 向jbMap里放boolean(Boolean)值
     */
    @SuppressWarnings("SameParameterValue")
    void putBoolean(String key, boolean value);

    /**
     * 向jbMap里放String值
     */
    @SuppressWarnings("SameParameterValue")
    void putString(String key, String value);

    /**
     * 向jbMap里放jbArray值
     */
    @SuppressWarnings("SameParameterValue")
    void putArray(String key, WritableJBArray jbArray);

    /**
     * 向jbMap里放一个jbMap值
     */
    @SuppressWarnings("SameParameterValue")
    void putMap(String key, WritableJBMap jbMap);

    /**
     * 向jbMap里放一个回调
     */
    @SuppressWarnings("unused")
    void putCallback(String key, JBCallback callback);

    /**
     * 创建键值对辅助类
     */
    class Create extends WritableMapFactory {
    }
}
