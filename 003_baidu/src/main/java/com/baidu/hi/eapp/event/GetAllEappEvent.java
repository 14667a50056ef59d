package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 应用数据已更新: the stored apps changed and the app lists can reload.
 */
public class GetAllEappEvent extends BaseEvent {
}
