/*
 * Wraps one HTTP status and body string exactly as received, and parses the body's data array on
 * demand.
 */
package com.baidu.searchbox.aps.net.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin server's answer to a request: the HTTP status and the body, a JSON object whose "data"
 * array holds the answer's items.
 */
public class HttpResult {

    private final int statusCode;
    private final String content;

    public HttpResult(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }

    /**
     * @return the objects of the body's "data" array; empty when the body has none or is not JSON
     */
    public List<JSONObject> getDataList() {
        // Builds a new list on every call and skips entries of "data" that are not objects, so
        // {"data":[{"id":1},5,null]} yields one item. A body that is not a JSON object, or a
        // missing or non-array "data", gives an empty list.
        List<JSONObject> list = new ArrayList<>();
        if (content == null) {
            return list;
        }
        try {
            JSONArray data = new JSONObject(content).optJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    if (item != null) {
                        list.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            return list;
        }
        return list;
    }

    @Override
    public String toString() {
        // Includes the whole body, however long.
        return "HttpResult{statusCode=" + statusCode + ", content=" + content + "}";
    }
}
