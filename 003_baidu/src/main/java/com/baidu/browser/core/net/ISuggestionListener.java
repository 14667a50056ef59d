package com.baidu.browser.core.net;

/**
 * 用法:
 * 调用start之后等receive，下次不想要这次结果的时候就不要setSuggestionListener了
 *
 */
public interface ISuggestionListener {

    /**
     * 收到建议数据
     * @param cb 收到的数据
     */
    public void onSuggestionReceived(byte[] cb);

}
