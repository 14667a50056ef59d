package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 关闭所有轻应用页面: asks every open web app page to close.
 */
public class CloseAllHiAppEvent extends BaseEvent {
}
