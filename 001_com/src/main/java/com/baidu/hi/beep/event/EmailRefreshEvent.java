/*
 * An event carrying one request code, fixed at construction and read back unchanged.
 */
package com.baidu.hi.beep.event;

import com.baidu.hi.BaseEvent;

public class EmailRefreshEvent extends BaseEvent {


    private final int requestCode;

    public EmailRefreshEvent(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
