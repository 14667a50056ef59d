/*
 * Payload-free change notifications, except onUnreadCountChanged, which names the app agent and
 * its new count.
 */
package com.baidu.hi.listener;

/**
 * "我"页面关心的变化：名片、显示名、企业信息、动态通知、应用未读数.
 */
public interface MeViewObserver {
    void onUserCardRefresh();

    void onDisplayNameChanged();

    void onCorpInfoChanged();

    void onDynamicNotificationChanged();

    void onUnreadCountChanged(long appAgentId, int unreadCount);
}
