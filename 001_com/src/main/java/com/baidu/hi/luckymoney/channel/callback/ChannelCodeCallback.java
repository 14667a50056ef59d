package com.baidu.hi.luckymoney.channel.callback;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;

/**
 * 通道状态码回调
 */
public interface ChannelCodeCallback extends ChannelErrorCallback {

    /**
     * @param index 序号
     * @param channelCode 通道状态码
     */
    void onChannelCode(int index, LM_CHANNEL_CODE channelCode);
}
