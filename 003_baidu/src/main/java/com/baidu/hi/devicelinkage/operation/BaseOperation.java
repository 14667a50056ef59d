/*
 * Base of the linkage operations. The constructor registers every subclass instance on the
 * application's bus, execute carries out a command, and the getString helpers read resources from
 * the application context.
 */
package com.baidu.hi.devicelinkage.operation;

import com.baidu.hi.HiApplication;
import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;

/**
 * One operation the linked box carries out: type 1 of the event is the user's request, type 2 the
 * box's answer. An operation is registered on the bus when it is made, so its subscribers hear the
 * employee it asked for.
 */
public abstract class BaseOperation {

    BaseOperation() {
        HiApplication.getInstance().registerBus(this);
    }

    public abstract void execute(DeviceEventInfo linkageCommand);

    /**
     * The string is resolved through HiApplication.context, so no Activity is needed.
     */
    String getString(int resId) {
        return HiApplication.context.getResources().getString(resId);
    }

    String getString(int resId, Object... formatArgs) {
        return HiApplication.context.getResources().getString(resId, formatArgs);
    }
}
