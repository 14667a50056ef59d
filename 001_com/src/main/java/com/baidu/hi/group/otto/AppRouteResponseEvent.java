/*
 * Event carrying a response data string and its integer sequence number.
 */
package com.baidu.hi.group.otto;

import com.baidu.hi.BaseEvent;

public class AppRouteResponseEvent extends BaseEvent {
    public String data;
    public int    seq;
}
