/*
 * Event carrying an unread contacts count, which is zero unless the poster sets it.
 */
package com.baidu.hi.group.otto;

import com.baidu.hi.BaseEvent;

public class AppContactsEvent extends BaseEvent {
    public int contactsUnreadCount = 0;
}
