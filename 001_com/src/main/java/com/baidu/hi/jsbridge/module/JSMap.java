/*
 * Implements JsFunction so that an event value can be delivered through call, which builds a
 * WritableMapFactory and hands it to the subclass's onBridgeCalled. put flattens maps and JSON
 * object text to one level; any other value becomes a single data entry.
 */
package com.baidu.hi.jsbridge.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.webapp.utils.JsFunction;

import java.util.Map;

/**
 * A page event listener that receives the event's values as a {@link JBMap}: a JSON object
 * (as text or map) gives its top-level keys; any other value is put under "data".
 */
public abstract class JSMap implements JsFunction<Object> {

    public abstract void onBridgeCalled(JBMap param);

    @Override
    public void call(Object value) {
        WritableMapFactory map = new WritableMapFactory();
        // Stays null for values that are neither a map nor text parsing to a JSON object, which
        // sends them to the data case.
        Map<?, ?> values = null;
        if (value instanceof Map) {
            values = (Map<?, ?>) value;
        } else if (value instanceof String) {
            try {
                // Text such as "hello" fails to parse and is caught, and text that parses to null
                // also falls through. Example: "hello" gives {data: "hello"}.
                values = JSON.parseObject((String) value);
            } catch (Exception e) {
                values = null;
            }
        }
        if (values == null) {
            if (value == null) {
                map.putNull("data");
            } else {
                // Non-text values keep their JSON form as a string, so 42 gives data "42".
                map.putString("data", value instanceof String ? (String) value : JSON.toJSONString(value));
            }
        } else {
            for (Map.Entry<?, ?> entry : values.entrySet()) {
                // Keys of any type are turned into strings.
                put(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        onBridgeCalled(map);
    }

    private static void put(WritableMapFactory map, String key, Object v) {
        if (v == null) {
            map.putNull(key);
        } else if (v instanceof Boolean) {
            map.putBoolean(key, (Boolean) v);
        } else if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            map.putLong(key, ((Number) v).longValue());
        } else if (v instanceof Number) {
            map.putDouble(key, ((Number) v).doubleValue());
        } else if (v instanceof String) {
            map.putString(key, (String) v);
        } else {
            // Nested objects and lists are kept as their JSON text rather than as nested maps, so
            // {"a":{"b":1}} gives key a the string {"b":1}.
            map.putString(key, v instanceof JSONObject ? ((JSONObject) v).toJSONString() : JSON.toJSONString(v));
        }
    }
}
