/*
 * Wraps an already received base response: the constructor copies its header fields and XML body
 * into this object, and reads the s_basemsgid header once so subclasses can stamp that id on the
 * models they parse.
 */
package com.baidu.hi.luckymoney.channel.response2;

import com.baidu.hi.bean.response.BaseResponse;

abstract class BaseLuckyMoneyResponse extends BaseResponse {
    private final long baseMsgId;

    BaseLuckyMoneyResponse(BaseResponse baseResponse) {
        super();
        this.superCommand = baseResponse.superCommand;
        this.command = baseResponse.command;
        this.type = baseResponse.type;
        this.version = baseResponse.version;
        this.seq = baseResponse.seq;
        this.contentLength = baseResponse.contentLength;
        this.contentType = baseResponse.contentType;
        this.statusCode = baseResponse.statusCode;
        this.xml = baseResponse.xml;

        // 读取 s_basemsgid 字段
        baseMsgId = baseResponse.getLongHeader("s_basemsgid");
    }

    long getBaseMsgId() {
        return baseMsgId;
    }
}
