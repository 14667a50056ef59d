/*
 * Wraps the reply to a user set request, which carries only a status code. The constructor copies
 * every base field and the body text from the parsed reply.
 */
package com.baidu.hi.bean.response;

/**
 * user:set 的返回：只带状态码，没有需要解析的内容.
 */
public class UserSetResponse extends BaseResponse {

    public UserSetResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        // The log id goes through its accessors, unlike the fields above.
        this.setLogId(response.getLogId());
    }
}
