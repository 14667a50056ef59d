/*
 * Event that holds the response code of the department tree request, read through getCode.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 获取部门树完成: the corp's department tree request has been answered; 304 when it had not
 * changed.
 */
public class GetTreeDeptEvent extends BaseEvent {
    private final int code;

    public GetTreeDeptEvent() {
        // The form with no arguments uses code 0.
        this(0);
    }

    public GetTreeDeptEvent(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
