/*
 * Maps one JSON config object onto a new AppConfigItem, reading the short keys such as "package",
 * "auto_call", "black", "ver" and "desc" into the matching fields. The app list adapter calls it
 * once for each element of the stored config array.
 */
package com.baidu.browser.sailor.feature.appswitch;

import com.baidu.browser.core.util.BdLog;

import org.json.JSONObject;

/**
 * 解析json格式的配置数据
 */

public final class AppConfigParser {
    /**
     * 解析json配置数据
     * @param jsonObj json对象
     * <pre>
     *      {
     *          "name": "\u6dd8\u5b9d",
     *          "package": "com.taobao.taobao",
     *          "auto_call": "1",
     *          "priority": "1",
     *          "black": "0",
     *          "logo": "logo_link",
     *          "link": "download_link",
     *          "ver": "1.0.0.0",
     *          "desc": "\u4e0b\u8f7d\u5b89\u88c5"
     *      }
     * </pre>
     * @return AppConfigItem 配置对象
     */
    public static AppConfigItem parse(JSONObject jsonObj) {
        // A fresh item is returned on every path, so callers never get null.
        AppConfigItem item = new AppConfigItem();
        try {
            // An absent key becomes "" rather than null, so later string comparisons on that field
            // are safe.
            item.name = jsonObj.has("name") ? jsonObj.getString("name") : "";
            item.packageName = jsonObj.has("package") ? jsonObj.getString("package") : "";
            item.autoCall = jsonObj.has("auto_call") ? jsonObj.getString("auto_call") : "";
            item.priority = jsonObj.has("priority") ? jsonObj.getString("priority") : "";
            item.blackFlag = jsonObj.has("black") ? jsonObj.getString("black") : "";
            item.logo = jsonObj.has("logo") ? jsonObj.getString("logo") : "";
            item.link = jsonObj.has("link") ? jsonObj.getString("link") : "";
            item.version = jsonObj.has("ver") ? jsonObj.getString("ver") : "";
            item.description = jsonObj.has("desc") ? jsonObj.getString("desc") : "";
        } catch (Exception exception) {
            BdLog.e(exception.toString());
        }
        return item;
    }
}
