/*
 * Event whose response code is fixed when it is built and can only be read back through getCode.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 获取企业详情完成: posted with the response code once the corp detail request has been answered.
 */
public class GetCorpDetailEvent extends BaseEvent {
    private final int code;

    public GetCorpDetailEvent(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
