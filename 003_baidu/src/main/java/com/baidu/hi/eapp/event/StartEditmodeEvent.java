package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 进入编辑模式: the app list is asked to enter its edit mode.
 */
public class StartEditmodeEvent extends BaseEvent {
}
