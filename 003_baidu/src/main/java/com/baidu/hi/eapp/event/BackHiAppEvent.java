package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 轻应用页面后退: the web app page was asked to go back.
 */
public class BackHiAppEvent extends BaseEvent {
}
