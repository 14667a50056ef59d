package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 收起会议记录面板: posted when a page of the conference record panel is done (joined or
 * dismissed) and the voice bar should hide the panel.
 */
public class VoipEventCancelPanel extends BaseEvent {
}
