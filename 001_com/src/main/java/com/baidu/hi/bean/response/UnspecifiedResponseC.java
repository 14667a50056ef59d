/*
 * Copies eight header fields and the raw XML of a base response into a new instance, without
 * parsing the body or copying the log id.
 */
package com.baidu.hi.bean.response;

public class UnspecifiedResponseC extends BaseResponse {

    /**
     * Leaves the body unparsed in xml for callers to read.
     */
    public UnspecifiedResponseC(BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        super.xml = response.xml;
    }
}
