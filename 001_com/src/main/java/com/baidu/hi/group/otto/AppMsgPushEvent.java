/*
 * Event carrying one pushed app message together with an unread count.
 */
package com.baidu.hi.group.otto;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.group.app.model.AppMessage;

public class AppMsgPushEvent extends BaseEvent {
    public AppMessage appPushMsg;
    public int        unreadCount;
}
