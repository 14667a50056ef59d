package com.baidu.hi.bean.event;

import com.baidu.hi.BaseEvent;

/**
 * 更新本地cookie
 */
public class RefreshCookieEvent extends BaseEvent {
}
