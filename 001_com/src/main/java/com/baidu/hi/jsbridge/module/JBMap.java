package com.baidu.hi.jsbridge.module;

import java.util.Set;

/**
 * jsbridge的接口,用于native与js交互的传参
 * 此处传递的参数是一个类json的数据结构，即对象或者map<string, object>
 */
public interface JBMap extends JsObject {

    /**
     * 是否有key
     * @param key key
     * @return 是否有key
     */
    boolean hasKey(String key);

    /**
     * @return 返回Key集合
     */
    Set<String> keySet();

    /**
     * 返回指定key对应的值
     *
     * @param key @see hasKey;
     */
    Object get(String key);

    /**
     * 检查key是否是NULL;
     *
     * @param key @see hasKey;
     */
    boolean isNull(String key);

    /**
     * 检查key对应的value的类型是否是int(Integer)
     * 如果不是，将抛出异常。
     *
     * @param key @see hasKey;
     */
    int getInt(String key);

    /**
     * 检查key对应的value的类型是否是long(Long)
     * 如果不是，将抛出异常。
     *
     * @param key @see hasKey;
     */
    long getLong(String key);

    /**
     * 检查key对应的value的类型是否是double(Double)
     * 如果不是，将抛出异常。
     *
     * @param key @see hasKey;
     */
    public double getDouble(String key);

    /**
     * 检查key对应的value的类型是否是boolean(Boolean)
     * 如果不是，将抛出异常。
     *
     * @param key @see hasKey;
     */
    public boolean getBoolean(String key);

    /**
     * 检查key对应的value的类型是否是String
     * 如果不是，将抛出异常。
     *
     * @param key @see hasKey;
     */
    public String getString(String key);

    /**
     * 检查key对应的value的类型是否是JBArray
     * 如果不是，将抛出异常。
     *
     * @param key @see hasKey;
     */
    public JBArray getJBArray(String key);

    /**
     * 检查key对应的value的类型是否是JBMap
     * 如果不是，将抛出异常。
     *
     * @param key @see hasKey;
     */
    public JBMap getJBMap(String key);

    /**
     * Returns the JS function stored under this key as a native callback; apply is annotated for
     * the UI thread.
     */
    @SuppressWarnings("unused")
    public JBCallback getCallback(String key);

    /**
     * 返回JsMap是否为空
     */
    @SuppressWarnings("unused")
    boolean isEmpty();
}
