/*
 * Hands a string result from the native side unchanged to HiMap.sendResult, so the page receives
 * exactly the value given, including null.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.baidu.hi.webapp.utils.HiMap;
import com.baidu.hi.webapp.utils.HiValueCallback;

/**
 * 设置任务值的callback
 */
final class FileModuleSetStringCallback implements HiValueCallback<String> {

    /**
     * owner.
     */
    private final NativeFileModule owner;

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
    FileModuleSetStringCallback(final NativeFileModule owner, final HiMap hiMap) {
        this.owner = owner;
        this.hiMap = hiMap;
    }

    /**
     * @param result 参数
     */
    @Override
    public void call(String result) {
        // No JSON wrapper is added here, unlike the callbacks that reply through a JBCallback.
        hiMap.sendResult(result);
    }
}
