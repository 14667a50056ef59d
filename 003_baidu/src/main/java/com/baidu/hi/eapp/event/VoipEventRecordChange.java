package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 通话记录有变化: posted when the call records changed and the record screens should reload.
 */
public class VoipEventRecordChange extends BaseEvent {
}
