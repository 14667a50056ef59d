/*
 * Sends a message as a tmsg_request, version 1.4. The second constructor also attaches
 * verification data taken from a VerifyResponse.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.entity.ChatMessage2;

/**
 * tmsg_request 消息请求命令.
 *
 */

public class TmsgRequestCommand extends MessageRequestCommand {
    public TmsgRequestCommand(final String uid, final ChatMessage2 chatInformation) {
        super("tmsg_request", "1.4");
        this.chatInformation = chatInformation;
        this.uid = uid;
        addParams();
    }

    /**
     * 带验证信息的请求消息.
     *
     * @param uid             账号
     * @param chatInformation 会话
     * @param verifyResponse  验证返回信息
     */
    public TmsgRequestCommand(final String uid, final ChatMessage2 chatInformation, VerifyResponse verifyResponse) {
        super("tmsg_request", "1.4");
        this.chatInformation = chatInformation;
        this.uid = uid;
        addParams();
        // The verification parameters are added after the standard ones. verifyResponse must be
        // non-null, since its fields are read directly.
        addParam("v_url", verifyResponse.vUrl);
        addParam("v_time", verifyResponse.vTime);
        addParam("v_period", verifyResponse.vPeriod);
        addParam("v_code", verifyResponse.vCode);
    }

    public static String getTmsgRequestKey() {
        return getCommand() + ":" + "tmsg_request";
    }
}
