package com.baidu.hi.luckymoney.channel.callback;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.model.CertificationResult;

/**
 * 实名认证回调
 */
public interface CertificationCallback extends ChannelErrorCallback {

    /**
     * 实名认证结果
     *
     * @param index             序号
     * @param channelCode       状态码
     * @param certificationInfo 认证信息
     */
    void onCertificationResult(int index, LM_CHANNEL_CODE channelCode, CertificationResult certificationInfo);

    /**
     * 实名认证错误
     *
     * @param index       序号
     * @param channelCode 状态码
     */
    void onCertificationError(int index, LM_CHANNEL_CODE channelCode);
}
