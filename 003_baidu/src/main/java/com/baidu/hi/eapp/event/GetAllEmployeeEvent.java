package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 员工数据已更新: the stored employees changed and the lists showing them can reload.
 */
public class GetAllEmployeeEvent extends BaseEvent {
}
