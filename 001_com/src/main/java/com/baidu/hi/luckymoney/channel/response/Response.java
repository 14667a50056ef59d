/*
 * Defines a parsed reply by its channel status code and by a name that BaseResponse uses to tag
 * its log output.
 */
package com.baidu.hi.luckymoney.channel.response;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;

public interface Response {

    LM_CHANNEL_CODE getCode();

    String getResponseName();
}
