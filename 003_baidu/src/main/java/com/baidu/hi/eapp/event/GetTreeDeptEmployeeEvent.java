package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 获取部门员工完成: a page of a department's employees has been answered.
 */
public class GetTreeDeptEmployeeEvent extends BaseEvent {
    private final int code;
    private final long deptId;
    /** The employees still waiting for their contact data, -1 when the request failed. */
    private final int count;
    /** The contact data of the page's employees is still being queried. */
    private boolean waitingContactQuery;

    public GetTreeDeptEmployeeEvent(final int code, final long deptId, final int count) {
        this.code = code;
        this.deptId = deptId;
        this.count = count;
    }

    public int getCode() {
        return code;
    }

    public long getDeptId() {
        return deptId;
    }

    public int getCount() {
        return count;
    }

    public boolean isWaitingContactQuery() {
        return waitingContactQuery;
    }

    public void setWaitingContactQuery(final boolean waitingContactQuery) {
        this.waitingContactQuery = waitingContactQuery;
    }
}
