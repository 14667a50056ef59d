/*
 * Reports how a plugin install ended; ExtraInfo turns a failure status code into the JSON string
 * passed as extraInfo and back again, so toString and parse form a round trip.
 */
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
        /**
         * Written and read under the JSON key "statusCode"; it stays 0 when never set.
         */
        public int statusCode;

        /**
         * @return the info that {@link #toString()} wrote, or null when extraInfo is not such JSON
         */
        public static ExtraInfo parse(String extraInfo) {
            if (extraInfo == null) {
                return null;
            }
            try {
                ExtraInfo info = new ExtraInfo();
                // getInt throws JSONException for malformed text or a missing key, so "{}" parses
                // to null, while {"statusCode":5} parses to an ExtraInfo with 5.
                info.statusCode = new JSONObject(extraInfo).getInt("statusCode");
                return info;
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public String toString() {
            try {
                return new JSONObject().put("statusCode", statusCode).toString();
            } catch (JSONException e) {
                // This is reached only if put rejects the value; the empty object then parses back
                // to null.
                return "{}";
            }
        }
    }
}
