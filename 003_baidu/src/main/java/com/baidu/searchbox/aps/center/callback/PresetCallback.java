/*
 * Base class for host code that parses preset plugin configuration; CenterCallbackController
 * creates the subclass named under META_DATA_NAME in the application meta-data.
 */
package com.baidu.searchbox.aps.center.callback;

import org.json.JSONObject;

/**
 * 负责解析预置插件配置文件的回调
 */
public abstract class PresetCallback {


    public static final String META_DATA_NAME = "aps.plugin.callback.preset";


    /**
     * 在Host中导出预置插件数据，默认不做任何处理
     */
    public void exportDataInHost() {

    }

    /**
     * 在Host中处理预置插件配置数据
     *
     * @param typeString 预置应用类型字串
     * @param value 预置插件数据
     */
    public abstract void handleParsePresetInHost(String typeString, JSONObject value);
}
