/*
 * Event that reports one answered page for a department. code, deptId and count are fixed when it
 * is built; the waiting flag alone can be changed later by the poster.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 获取部门员工完成: a page of a department's employees has been answered.
 */
public class GetTreeDeptEmployeeEvent extends BaseEvent {
    private final int code;
    private final long deptId;
    /**
     * Employees the department holds on the server, collected over all pages; -1 on the events
     * posted per returned contact, 0 when the tree is unchanged or the request failed.
     */
    private final int count;
    /** The contact data of the page's employees is still being queried. */
    private boolean waitingContactQuery;

    /**
     * waitingContactQuery is not a constructor argument; it stays false unless
     * setWaitingContactQuery is called afterwards.
     */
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

    /**
     * Returns the count field under another name; it can be -1 or 0 as well as a real total.
     */
    public int getRealCountEmp() {
        return count;
    }

    public boolean isWaitingContactQuery() {
        return waitingContactQuery;
    }

    public void setWaitingContactQuery(final boolean waitingContactQuery) {
        this.waitingContactQuery = waitingContactQuery;
    }
}
