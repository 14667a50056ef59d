package com.baidu.hi.jsbridge.common;

/**
 * 输入框callback
 */
public interface IPromptResult {
    /**
     * 回调
     * @param jsMsg 信息串
     */
    void confirm(String jsMsg);
}
