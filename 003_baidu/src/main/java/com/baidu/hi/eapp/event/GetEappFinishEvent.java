package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 应用列表获取完成: the app list request has ended, and what follows the login can run.
 */
public class GetEappFinishEvent extends BaseEvent {
    /** Whether the caches are to be built at once after the apps are in. */
    public boolean quicklyDoCache;
}
