package com.baidu.searchbox.aps.center.install.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Told how an install ended.
 */
public interface PluginInstallCallback {

    /**
     * @param packageName the plugin
     * @param result      the outcome code
     * @param extraInfo   more about it, as the JSON of {@link ExtraInfo}, or null
     */
    void onResult(String packageName, int result, String extraInfo);

    /**
     * More about an install's outcome: the status code of why it failed.
     */
    class ExtraInfo {
        public int statusCode;

        @Override
        public String toString() {
            try {
                return new JSONObject().put("statusCode", statusCode).toString();
            } catch (JSONException e) {
                return "{}";
            }
        }
    }
}
