/*
 * Event that carries the appid it was created for, fixed at construction.
 */
package com.baidu.hi.bean.event;

import com.baidu.hi.BaseEvent;

public class PostNotificationEvent extends BaseEvent {

    public final long appid;

    public PostNotificationEvent(long appid) {
        this.appid = appid;
    }
}
