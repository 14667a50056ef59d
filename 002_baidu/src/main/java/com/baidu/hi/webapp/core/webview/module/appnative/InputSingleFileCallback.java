/*
 * Returns the path picked in a single-file choice to the page through HiMap.sendResult.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.baidu.hi.webapp.utils.HiMap;
import com.baidu.hi.webapp.utils.HiValueCallback;

import java.util.List;

/**
 * 单选文件回调
 */

final class InputSingleFileCallback implements HiValueCallback<List<String>> {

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
    InputSingleFileCallback(final NativeInputModule owner, final HiMap hiMap) {
        this.owner = owner;
        this.hiMap = hiMap;
    }

    /**
     * @param input 参数
     */
    @Override
    public void call(List<String> input) {
        // Only a list with exactly one entry is answered; null, empty or multi-entry lists send
        // nothing, so the page gets no result.
        if (input != null && input.size() == 1) {
            String path = input.get(0);
            hiMap.sendResult(path);
        }
    }
}
