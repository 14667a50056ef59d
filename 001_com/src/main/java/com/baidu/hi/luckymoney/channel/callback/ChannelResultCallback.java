package com.baidu.hi.luckymoney.channel.callback;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;

/**
 * 通道结果回调
 */
public interface ChannelResultCallback extends ChannelErrorCallback {
    /**
     * 通道返回结果
     *
     * @param index       序号
     * @param channelCode 通道状态码
     */
    void onChannelResult(int index, LM_CHANNEL_CODE channelCode);
}
