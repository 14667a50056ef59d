/*
 * Shows the box's function list in the result dialog when the box answers with one.
 */
package com.baidu.hi.devicelinkage.c;

import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;
import com.baidu.hi.devicelinkage.entity.EventFuncEntity;
import com.baidu.hi.email.R;

import java.util.ArrayList;
import java.util.List;

/**
 * funcId 7: asks the box what it can do and lists its functions for the user to pick.
 */
class FuncId7Handler extends DeviceRequestHandler {

    FuncId7Handler() {
        super(7);
    }

    @Override
    void onAnswer(DeviceEventInfo deviceEvent, String msg) {
        List<EventFuncEntity> functions = deviceEvent.getFuncEntities();
        // A 200 with a null or empty list still counts as a failure and shows msg.
        if (deviceEvent.getResCode() == 200 && functions != null && !functions.isEmpty()) {
            resultDialog.showListDialog(getString(R.string.transfer_to_hibox_meeting_name, getDeviceName()),
                    getString(R.string.transfer_to_hibox_list_title), new ArrayList<>(functions));
        } else {
            resultDialog.showFailure(msg);
        }
    }
}
