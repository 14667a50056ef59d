/*
 * Holds an ims value and a puid as a plain pair of longs with getters and setters.
 */
package com.baidu.hi.eapp.entity;

public class PublicRefEntity {
    private long ims;
    private long puid;

    public long getIms() {
        return ims;
    }

    public long getPuid() {
        return puid;
    }

    public void setIms(long ims) {
        this.ims = ims;
    }

    public void setPuid(long puid) {
        this.puid = puid;
    }
}
