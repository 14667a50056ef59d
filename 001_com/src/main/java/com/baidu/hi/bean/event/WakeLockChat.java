/*
 * Event holding a single wake flag, which is false until setWake changes it.
 */
package com.baidu.hi.bean.event;

import com.baidu.hi.BaseEvent;

public class WakeLockChat extends BaseEvent {

    private boolean isWake;

    public boolean isWake() {
        return isWake;
    }

    public void setWake(boolean isWake) {
        this.isWake = isWake;
    }
}
