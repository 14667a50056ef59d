package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 处理登录后的eapp数据: posted when the login result is in and the apps can be loaded.
 */
public class ProcessEappAfterLoginEvent extends BaseEvent {
}
