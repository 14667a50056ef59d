/*
 * Re-types a generic response for static-config-list replies and keeps the xml unparsed.
 */
package com.baidu.hi.bean.response;

/**
 * Copies header fields, xml and logId from the source response; responseHead is not copied.
 */
public class GetStaticConfigListResponse extends BaseResponse {
    public GetStaticConfigListResponse(BaseResponse response) {
        // The base constructor runs first, so the copies below overwrite any default values it
        // sets.
        super();
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        // The xml is kept exactly as received; nothing in this class reads it.
        this.xml = response.xml;
        setLogId(response.getLogId());
    }
}
