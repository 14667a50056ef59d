/*
 * Event that reports the upgrade state as one StatusEnum value, fixed at construction. A null
 * status is not rejected.
 */
package com.baidu.hi.bean.event;

import com.baidu.hi.BaseEvent;

public class UpgradeEvent extends BaseEvent {
    public enum StatusEnum {
        Default,
        Update,
        Downloading,
        Fail,
        StopByUser,
        SignError
    }
    public final StatusEnum status;

    public UpgradeEvent(StatusEnum status) {
        this.status = status;
    }
}
