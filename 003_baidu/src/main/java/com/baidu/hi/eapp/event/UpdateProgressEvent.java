/*
 * Event that carries an app's agent id with its download state and progress, all fixed when it is
 * built; the poster's numbers pass through unchanged.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 应用下载进度更新: an app's package download moved on.
 */
public class UpdateProgressEvent extends BaseEvent {
    private final long agentId;
    private final int state;
    private final int progress;

    public UpdateProgressEvent(final long agentId, final int state, final int progress) {
        this.agentId = agentId;
        this.state = state;
        this.progress = progress;
    }

    public long getAgentId() {
        return agentId;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }
}
