/*
 * Sends the cast request through the base flow with the casting wait text, then loads the casting
 * app's details on a 200 answer.
 */
package com.baidu.hi.devicelinkage.c;

import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.email.R;

/**
 * funcId 4: casts this screen to the box. When the box agrees, its answer data is the url to open
 * in the casting app, which TransferCallback opens once the app's details are loaded.
 */
class HiboxTransferHandler extends DeviceRequestHandler {

    HiboxTransferHandler() {
        super(4);
    }

    @Override
    int getWaitingText() {
        return R.string.transfer_to_hibox_casting;
    }

    @Override
    void onAnswer(DeviceEventInfo deviceEvent, String msg) {
        if (deviceEvent.getResCode() == 200) {
            // The app is picked by DeviceLinkageLogic.agentId, and the answer's data travels to
            // TransferCallback; the dialog is not changed here.
            EappLogic.getInstance().getEappDetail(DeviceLinkageLogic.agentId,
                    new TransferCallback(this, deviceEvent.getData()));
        } else {
            resultDialog.showFailure(msg);
        }
    }
}
