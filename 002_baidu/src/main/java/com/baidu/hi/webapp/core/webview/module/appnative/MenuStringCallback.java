/*
 * Forwards a string result from the native menu to the page unchanged via HiMap.sendResult. It
 * works the same way as InputStringCallback and FileModuleSetStringCallback.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.baidu.hi.webapp.utils.HiMap;
import com.baidu.hi.webapp.utils.HiValueCallback;

/**
 * 设置menu值的callback
 */

final class MenuStringCallback  implements HiValueCallback<String> {

    /**
     * owner.
     */
    private final NativeMenuModule owner;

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
    MenuStringCallback(final NativeMenuModule owner, final HiMap hiMap) {
        this.owner = owner;
        this.hiMap = hiMap;
    }

    /**
     * @param input 参数
     */
    @Override
    public void call(String input) {
        // A null input is sent as is.
        hiMap.sendResult(input);
    }
}
