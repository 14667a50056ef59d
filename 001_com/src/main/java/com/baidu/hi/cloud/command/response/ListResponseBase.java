/*
 * Common base for parsed list responses: copies each header field of a raw BaseResponse into the
 * new object, then gives subclasses shared fields to fill while parsing the body.
 */
package com.baidu.hi.cloud.command.response;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.cloud.command.Command;
import com.baidu.hi.cloud.entity.CloudEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:列表服务响应基类
 */
public abstract class ListResponseBase extends BaseResponse {

    ListResponseBase(BaseResponse resp) {
        this.superCommand = resp.superCommand;
        this.command = resp.command;
        this.type = resp.type;
        this.version = resp.version;
        this.seq = resp.seq;
        this.contentLength = resp.contentLength;
        this.contentType = resp.contentType;
        this.statusCode = resp.statusCode;
        this.xml = resp.xml;
        this.setLogId(resp.getLogId());

        // The status code is mapped to the command-level status only for type "A" responses;
        // otherwise listStatusCode stays null. A null type throws here.
        if (this.type.equals("A")) {
            this.listStatusCode = Command.StatusCode.parse(resp.statusCode.getValue());
        }
    }

    /**
     * Public fields read and written directly; subclasses overwrite them from the list element
     * during parsing.
     */
    public String listType;
    public String localFlag;
    public String timestamp;
    public String sequence;
    /**
     * Final and created empty, so subclasses append parsed entities to it and callers never see
     * null.
     */
    public final List<CloudEntity> items = new ArrayList<CloudEntity>();
    public final List<CloudEntity> pendingItems = new ArrayList<CloudEntity>();

    /**
     * Among these responses, filled only by ListSyncResponse from the list element's mode
     * attribute.
     */
    public Command.Mode mode;
    public Command.StatusCode listStatusCode;
}
