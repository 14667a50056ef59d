/*
 * Routes each device event to a handler chosen by its func id, and creates a new handler for every
 * event.
 */
package com.baidu.hi.devicelinkage.c;

import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;

public class DeviceEventManager {

    public DeviceEventManager() {
    }

    public void dispatch(DeviceEventInfo deviceEvent) {
        BaseDeviceHandler handler;
        int funcId = deviceEvent.getFuncId();
        // Ids 2 to 7 have their own handlers; any other id, including 0 and 1, goes to
        // ActionResultHandler, which then branches on the func type.
        switch (funcId) {
            case 2:
                handler = new FuncId2Handler();
                break;
            case 3:
                handler = new FuncId3Handler();
                break;
            case 4:
                handler = new HiboxTransferHandler();
                break;
            case 5:
                handler = new FuncId5Handler();
                break;
            case 6:
                handler = new FuncId6Handler();
                break;
            case 7:
                handler = new FuncId7Handler();
                break;
            default:
                handler = new ActionResultHandler();
                break;
        }
        handler.handle(deviceEvent);
    }
}
