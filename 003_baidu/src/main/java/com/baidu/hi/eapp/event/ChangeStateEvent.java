/*
 * Immutable event that names the app by agentId and carries its new state as a raw int, both fixed
 * when the event is made.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 应用状态改变: an app's install/download state changed.
 */
public class ChangeStateEvent extends BaseEvent {
    private final long agentId;
    private final int state;

    public ChangeStateEvent(final long agentId, final int state) {
        this.agentId = agentId;
        this.state = state;
    }

    public long getAngentId() {
        return agentId;
    }

    public int getState() {
        return state;
    }
}
