/*
 * An event with no payload; its type alone is the signal.
 */
package com.baidu.hi.beep.event;

import com.baidu.hi.BaseEvent;

public class RefreshEapp extends BaseEvent{
    public RefreshEapp(){
    }
}
