/*
 * Event whose three values are public final fields, read directly without getters.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 应用未读数更新: the unread count of an app (by agent id and app agent id) changed.
 */
public class UpdateUnreadCountEvent extends BaseEvent {
    public final long agentId;
    public final long appAgentId;
    public final int unreadCount;

    public UpdateUnreadCountEvent(final long agentId, final long appAgentId, final int unreadCount) {
        this.agentId = agentId;
        this.appAgentId = appAgentId;
        this.unreadCount = unreadCount;
    }

    @Override
    public String toString() {
        // Prints all fields, for example UpdateUnreadCountEvent{agentId=5, appAgentId=9,
        // unreadCount=2}.
        return "UpdateUnreadCountEvent{agentId=" + agentId + ", appAgentId=" + appAgentId
                + ", unreadCount=" + unreadCount + '}';
    }
}
