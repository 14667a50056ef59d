package com.baidu.hi.bean.event;

import com.baidu.hi.BaseEvent;

/**
 * 全局搜索页UI数量变化Event
 *
 */
public class GlobalSearchUiCountChangeEvent extends BaseEvent {
}
