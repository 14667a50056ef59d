/*
 * Holds an ims value and a uid for one request, through plain accessors.
 */
package com.baidu.hi.eapp.entity;

public class EmployeeRequest {
    private long ims;
    private long uid;

    public long getIms() {
        return ims;
    }

    public long getUid() {
        return uid;
    }

    public void setIms(long ims) {
        this.ims = ims;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

}
