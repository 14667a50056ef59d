/*
 * Contract for handling one parsed device event.
 */
package com.baidu.hi.devicelinkage.c;

import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;

interface DeviceEventHandler {
    void handle(DeviceEventInfo deviceEvent);
}
