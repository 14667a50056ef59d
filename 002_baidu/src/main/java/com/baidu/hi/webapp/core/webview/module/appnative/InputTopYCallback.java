/*
 * Reports a top-Y value to the page as the event {"top_y": value} through HiMap.sendEvent, rather
 * than as a request result.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.webapp.utils.HiMap;
import com.baidu.hi.webapp.utils.HiValueCallback;

/**
 * topY回调
 */
final class InputTopYCallback implements HiValueCallback {

    /**
     * owner.
     */
    private final NativeInputModule owner;

    /**
     * hiMap
     */
    private final HiMap hiMap;

    /**
     * constructor.
     *
     * @param owner
     * @param hiMap
     */
    InputTopYCallback(final NativeInputModule owner, final HiMap hiMap) {
        this.owner = owner;
        this.hiMap = hiMap;
    }

    /**
     * @param input 参数
     */
    @Override
    public void call(Object input) {
        // The untyped input must be a non-null Integer because the cast unboxes it; any other type
        // throws ClassCastException.
        int topY = (int)input;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("top_y", topY);
        hiMap.sendEvent(jsonObject);
    }
}
