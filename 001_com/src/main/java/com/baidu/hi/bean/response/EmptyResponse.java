/*
 * Copies the header fields and body of a generic response. The create step that runs for a
 * non-null body is empty, so nothing is parsed and no other state is added.
 */
package com.baidu.hi.bean.response;

public class EmptyResponse extends BaseResponse {

    public EmptyResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        
        xml = response.xml;
        if (xml != null) {
            create();
        }
    }

    private void create() {
        
    }
}
