package com.baidu.hi.bean.event;

import com.baidu.hi.BaseEvent;

/**
 * 个人资料修改超时event
 */
public class PersonalDataEditTimeoutEvent extends BaseEvent {

}
