/*
 * Pairs an agent id with an ims value through plain getters and setters.
 */
package com.baidu.hi.eapp.entity;

public class EappAgentEntity {

    private long agentId;
    private long ims;

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public void setIms(long ims) {
        this.ims = ims;
    }

    public long getAgentId() {
        return agentId;
    }

    public long getIms() {
        return ims;
    }

}
