/*
 * Event carrying a file task ID and an integer result code.
 */
package com.baidu.hi.group.otto;

import com.baidu.hi.BaseEvent;

public class AppFileDoneEvent extends BaseEvent {
    public String fileTaskID;
    public int    code;
}
