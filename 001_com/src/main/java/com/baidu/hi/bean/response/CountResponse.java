/*
 * Copies a base response's header fields and its raw XML, and reads the integer count header once
 * at construction; the body is not parsed.
 */
package com.baidu.hi.bean.response;

public class CountResponse extends BaseResponse {

    /**
     * Fixed when the wrapper is built, taken from the "count" header and not from the body.
     */
    private final int count; // 数量

    public CountResponse(BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        super.xml = response.xml;
        // 获取count
        count = response.getIntHeader("count");
    }

    public int getCount() {
        return count;
    }
}
