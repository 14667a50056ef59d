/*
 * Leaves the host's preset parsing empty, so the preset plugins' data is read with no host
 * additions.
 */
package com.baidu.searchbox.aps.center.callback.impl;

import com.baidu.searchbox.aps.center.callback.PresetCallback;

import org.json.JSONObject;

/**
 * Used when the host names no preset callback: the host adds nothing to the preset plugins' data.
 */
public class DefaultPresetCallback extends PresetCallback {

    @Override
    public void handleParsePresetInHost(String typeString, JSONObject value) {
    }
}
