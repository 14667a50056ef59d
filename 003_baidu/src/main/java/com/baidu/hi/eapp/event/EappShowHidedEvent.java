/*
 * Event filled through setters with the app's agent id and the show and success flags; these
 * default to 0 and false. toString prints all three for logs.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 应用显示/隐藏: an edit of an app's visibility started (show) or ended (success when it was
 * applied, for the app of agentId).
 */
public class EappShowHidedEvent extends BaseEvent {
    private long agentId;
    private boolean show;
    private boolean success;

    public long getAgentId() {
        return agentId;
    }

    public void setAgentId(final long agentId) {
        this.agentId = agentId;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(final boolean show) {
        this.show = show;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(final boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        // For example, a finished edit that was applied gives EappShowHidedEvent{agentId=12,
        // show=false, success=true}.
        return "EappShowHidedEvent{agentId=" + agentId + ", show=" + show + ", success=" + success + '}';
    }
}
