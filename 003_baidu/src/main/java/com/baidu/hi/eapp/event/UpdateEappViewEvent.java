/*
 * Event that carries only the agent id of the app whose views should redraw, fixed when it is
 * built.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 刷新应用视图: one app's data changed and the views showing it can redraw.
 */
public class UpdateEappViewEvent extends BaseEvent {
    private final long agentId;

    public UpdateEappViewEvent(final long agentId) {
        this.agentId = agentId;
    }

    public long getAgentId() {
        return agentId;
    }
}
