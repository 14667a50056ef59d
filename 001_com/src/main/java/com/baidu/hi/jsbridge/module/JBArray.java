/*
 * Read-only view of a JS bridge array. It offers indexed, typed getters over values that may be
 * nested arrays, maps or callbacks, and inherits convertJS from JsObject for its string form.
 */
package com.baidu.hi.jsbridge.module;

public interface JBArray extends JsObject {
    /**
     * 返回该数组的长度
     */
    int size();

    /**
     * 返回指定索引(index)位置的值，索引从0开始
     */
    Object get(int index);

    /**
     * 检查索引是否是空值
     */
    boolean isNull(int index);

    /**
     * 获取数组中索引位置的整型int值
     * 没有相应类型的值，会抛出异常
     */
    int getInt(int index);

    /**
     * 获取数组中索引位置的长整型long值
     * 没有相应类型的值，会抛出异常
     */
    long getLong(int index);

    /**
     * 获取数组中索引位置的双精度float值
     * 没有相应类型的值，会抛出异常
     */
    double getDouble(int index);

    /**
     * 获取数组中索引位置的布尔型boolean值
     * 没有相应类型的值，会抛出异常
     */
    boolean getBoolean(int index);

    /**
     * 获取数组中索引位置的字符串String值
     * 没有相应类型的值，会抛出异常
     */
    String getString(int index);

    /**
     * 获取数组中索引位置的数组JBArray类型值
     * 没有相应类型的值，会抛出异常
     */
    JBArray getArray(int index);

    /**
     * 获取数组中索引位置的键值对JBMap类型值
     * 没有相应类型的值，会抛出异常
     */
    JBMap getMap(int index);

    /**
     * Reads the element at index as a JBCallback, the handle native code uses to call into JS
     * through apply.
     */
    JBCallback getCallback(int index);

    /**
     * 返回索引位置的值的类型
     */
    @SuppressWarnings("WeakerAccess")
    int getType(int index);

    /**
     * 返回数组是否为空
     */
    boolean isEmpty();
}
