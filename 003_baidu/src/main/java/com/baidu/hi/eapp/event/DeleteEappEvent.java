/*
 * Event whose agent id and two flags are filled through setters by the poster and read back by
 * subscribers; all of them default to 0 and false.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 删除应用: the user removed an app from the list (or changed its common flag).
 */
public class DeleteEappEvent extends BaseEvent {
    private long agentId;
    private boolean common;
    private boolean setCommonOperation;

    public long getAgentId() {
        return agentId;
    }

    public void setAgentId(final long agentId) {
        this.agentId = agentId;
    }

    public boolean isCommon() {
        return common;
    }

    public void setCommon(final boolean common) {
        this.common = common;
    }

    public boolean isSetCommonOperation() {
        return setCommonOperation;
    }

    public void setSetCommonOperation(final boolean setCommonOperation) {
        this.setCommonOperation = setCommonOperation;
    }

    @Override
    public String toString() {
        // For example, agentId 7 with common set gives DeleteEappEvent{agentId=7, common=true,
        // setCommonOperation=false}.
        return "DeleteEappEvent{agentId=" + agentId + ", common=" + common
                + ", setCommonOperation=" + setCommonOperation + '}';
    }
}
