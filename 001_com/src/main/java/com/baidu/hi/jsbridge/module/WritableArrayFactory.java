/*
 * Stores pushed values in order in one list and reads them back by index, checking each read
 * against the stored value's class through typed. Number pushes keep their boxed kind (Integer,
 * Long or Double), while every numeric getter accepts any of them. convertJS writes the whole
 * array, recursing into stored JsObjects, and toString returns the same text.
 */
package com.baidu.hi.jsbridge.module;

import com.baidu.hi.jsbridge.common.JBArgumentErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * The array the JS bridge passes between native code and pages, holding the same kinds of values
 * as {@link WritableMapFactory}. A getter for a value of another type throws
 * {@link JBArgumentErrorException}.
 */
public class WritableArrayFactory implements WritableJBArray {

    /**
     * Codes returned by getType; a stored value of any class not matched there also reports
     * TYPE_NULL.
     */
    public static final int TYPE_NULL = 0;
    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_NUMBER = 2;
    public static final int TYPE_STRING = 3;
    public static final int TYPE_MAP = 4;
    public static final int TYPE_ARRAY = 5;
    public static final int TYPE_CALLBACK = 6;

    /**
     * Pushed maps, arrays and callbacks are stored as the same instances, so changes made to them
     * after pushing show here too.
     */
    private final List<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public Object get(int index) {
        // An index out of range throws from the list, as it does in every getter.
        return values.get(index);
    }

    @Override
    public boolean isNull(int index) {
        return values.get(index) == null;
    }

    @Override
    public int getInt(int index) {
        // Any stored number works and is narrowed by intValue, so 2.9 gives 2 and a long beyond
        // int range wraps; a null element throws JBArgumentErrorException rather than giving 0.
        return typed(index, Number.class).intValue();
    }

    @Override
    public long getLong(int index) {
        return typed(index, Number.class).longValue();
    }

    @Override
    public double getDouble(int index) {
        return typed(index, Number.class).doubleValue();
    }

    @Override
    public boolean getBoolean(int index) {
        // A null element throws, since null is no Boolean.
        return typed(index, Boolean.class);
    }

    @Override
    public String getString(int index) {
        // Unlike the primitive getters, the object getters return null for a null element.
        return values.get(index) == null ? null : typed(index, String.class);
    }

    @Override
    public JBArray getArray(int index) {
        return values.get(index) == null ? null : typed(index, JBArray.class);
    }

    @Override
    public JBMap getMap(int index) {
        return values.get(index) == null ? null : typed(index, JBMap.class);
    }

    @Override
    public JBCallback getCallback(int index) {
        return values.get(index) == null ? null : typed(index, JBCallback.class);
    }

    @Override
    public int getType(int index) {
        // The order of these checks decides the code for a value that matches more than one type;
        // a null element gives TYPE_NULL.
        Object value = values.get(index);
        if (value instanceof Boolean) {
            return TYPE_BOOLEAN;
        } else if (value instanceof Number) {
            return TYPE_NUMBER;
        } else if (value instanceof String) {
            return TYPE_STRING;
        } else if (value instanceof JBMap) {
            return TYPE_MAP;
        } else if (value instanceof JBArray) {
            return TYPE_ARRAY;
        } else if (value instanceof JBCallback) {
            return TYPE_CALLBACK;
        }
        return TYPE_NULL;
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public void pushNull() {
        values.add(null);
    }

    @Override
    public void pushInt(int value) {
        values.add(value);
    }

    @Override
    public void pushLong(long value) {
        values.add(value);
    }

    @Override
    public void pushDouble(double value) {
        values.add(value);
    }

    @Override
    public void pushBoolean(boolean value) {
        values.add(value);
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public void pushArray(WritableJBArray jbArray) {
        values.add(jbArray);
    }

    @Override
    public void pushMap(WritableJBMap jbMap) {
        values.add(jbMap);
    }

    @Override
    public void pushCallback(JBCallback callback) {
        values.add(callback);
    }

    /**
     * @return the array as a JS array literal; a callback, which cannot go back to the page, is null
     */
    @Override
    public String convertJS() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(toJs(values.get(i)));
        }
        return sb.append(']').toString();
    }

    @Override
    public String toString() {
        return convertJS();
    }

    static String toJs(Object value) {
        // Shared with WritableMapFactory. Nulls and callbacks both become null, JsObjects write
        // their own literal, and other values go through fastjson, so strings are quoted and
        // escaped. Example: [1,"a",callback] gives [1,"a",null].
        if (value == null || value instanceof JBCallback) {
            return "null";
        }
        if (value instanceof JsObject) {
            return ((JsObject) value).convertJS();
        }
        return com.alibaba.fastjson.JSON.toJSONString(value);
    }

    private <T> T typed(int index, Class<T> type) {
        Object value = values.get(index);
        // Class.isInstance is false for null, so a null element fails every typed read.
        if (!type.isInstance(value)) {
            throw new JBArgumentErrorException("item " + index + " is not " + type.getSimpleName() + ": " + value);
        }
        return type.cast(value);
    }
}
