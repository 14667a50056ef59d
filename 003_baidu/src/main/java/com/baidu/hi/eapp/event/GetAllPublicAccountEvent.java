package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 公众号数据已更新: the stored public accounts changed and their lists can reload.
 */
public class GetAllPublicAccountEvent extends BaseEvent {
}
