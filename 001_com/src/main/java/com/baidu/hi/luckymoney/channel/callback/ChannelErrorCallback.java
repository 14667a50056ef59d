package com.baidu.hi.luckymoney.channel.callback;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;

/**
 * 通道返回错误时的回调
 */
public interface ChannelErrorCallback {
    /**
     * 通道返回错误
     *
     * @param what        序号
     * @param channelCode 通道状态码
     * @param message     错误信息
     */
    void onChannelError(int what, LM_CHANNEL_CODE channelCode, String message);
}
