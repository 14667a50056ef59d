package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 全部员工获取完成: every page of the corp's employees has been fetched.
 */
public class GetAllEmployeeFinishEvent extends BaseEvent {
}
