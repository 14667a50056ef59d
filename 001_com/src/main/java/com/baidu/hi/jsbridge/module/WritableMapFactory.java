/*
 * Keeps put values in one insertion-ordered map and reads them back by key, checking the stored
 * class through typed, as WritableArrayFactory does by index. convertJS writes the keys in put
 * order, with each value written by WritableArrayFactory.toJs.
 */
package com.baidu.hi.jsbridge.module;

import com.baidu.hi.jsbridge.common.JBArgumentErrorException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The map the JS bridge passes between native code and pages: keys to null, numbers, booleans,
 * strings, nested maps and arrays, and callbacks into the page. A getter for a value of another type
 * throws {@link JBArgumentErrorException}.
 */
public class WritableMapFactory implements WritableJBMap {

    /**
     * Putting an existing key replaces its value but keeps its place in the order.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    @Override
    public Set<String> keySet() {
        // Returns the map's own key view, not a copy, so removing a key through it removes the
        // entry.
        return values.keySet();
    }

    @Override
    public Object get(String key) {
        // A missing key and a key put as null both give null; hasKey tells them apart.
        return values.get(key);
    }

    @Override
    public boolean isNull(String key) {
        // Also true for a missing key.
        return values.get(key) == null;
    }

    @Override
    public int getInt(String key) {
        // A missing or null key throws JBArgumentErrorException instead of giving 0, and a Double
        // is narrowed, so 2.9 gives 2.
        return typed(key, Number.class).intValue();
    }

    @Override
    public long getLong(String key) {
        return typed(key, Number.class).longValue();
    }

    @Override
    public double getDouble(String key) {
        return typed(key, Number.class).doubleValue();
    }

    @Override
    public boolean getBoolean(String key) {
        return typed(key, Boolean.class);
    }

    @Override
    public String getString(String key) {
        Object value = values.get(key);
        // The object getters return null for a missing or null key, but throw for a value of
        // another type, such as a number read with getString.
        return value == null ? null : typed(key, String.class);
    }

    @Override
    public JBArray getJBArray(String key) {
        Object value = values.get(key);
        return value == null ? null : typed(key, JBArray.class);
    }

    @Override
    public JBMap getJBMap(String key) {
        Object value = values.get(key);
        return value == null ? null : typed(key, JBMap.class);
    }

    @Override
    public JBCallback getCallback(String key) {
        Object value = values.get(key);
        return value == null ? null : typed(key, JBCallback.class);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, WritableJBArray jbArray) {
        values.put(key, jbArray);
    }

    @Override
    public void putMap(String key, WritableJBMap jbMap) {
        values.put(key, jbMap);
    }

    @Override
    public void putCallback(String key, JBCallback callback) {
        values.put(key, callback);
    }

    /**
     * @return the map as a JS object literal; a callback, which cannot go back to the page, is null
     */
    @Override
    public String convertJS() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            // Keys are written as JSON strings, so quotes inside a key are escaped. Example:
            // putInt("a",1) then putCallback("f",cb) gives {"a":1,"f":null}.
            sb.append(com.alibaba.fastjson.JSON.toJSONString(entry.getKey())).append(':')
                    .append(WritableArrayFactory.toJs(entry.getValue()));
        }
        return sb.append('}').toString();
    }

    @Override
    public String toString() {
        return convertJS();
    }

    private <T> T typed(String key, Class<T> type) {
        Object value = values.get(key);
        // Null never passes isInstance, which is why the primitive getters throw on a missing key.
        if (!type.isInstance(value)) {
            throw new JBArgumentErrorException("value of " + key + " is not " + type.getSimpleName() + ": " + value);
        }
        return type.cast(value);
    }
}
