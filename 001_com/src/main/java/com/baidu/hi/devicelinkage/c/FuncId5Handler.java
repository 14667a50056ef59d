/*
 * Fills the call request with the selected people's imids from DeviceLinkageLogic and maps the
 * box's answer codes to dialogs.
 */
package com.baidu.hi.devicelinkage.c;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.email.R;

import java.util.List;

/**
 * funcId 5: the box calls the chosen people; the request carries their imids.
 */
class FuncId5Handler extends DeviceRequestHandler {

    FuncId5Handler() {
        super(5);
    }

    @Override
    int getWaitingText() {
        return R.string.transfer_to_hibox_call;
    }

    @Override
    void prepare(DeviceEventInfo deviceEvent) {
        List<Long> imids = DeviceLinkageLogic.getInstance().getUserIds();
        JSONObject data = new JSONObject();
        // With a null or empty list the data is an empty JSON object with no imids key, and it is
        // still sent.
        if (imids != null && !imids.isEmpty()) {
            JSONArray array = new JSONArray();
            array.addAll(imids);
            data.put("imids", array);
        }
        deviceEvent.setData(data.toString());
    }

    /**
     * 200 is a call to everybody, 10281 a call to some of them; 15002 is shown for the user to
     * confirm, any other code as a failure.
     */
    @Override
    void onAnswer(DeviceEventInfo deviceEvent, String msg) {
        switch (deviceEvent.getResCode()) {
            case 200:
                // Both success cases show a local string, not the box's msg; only 15002 and the
                // other failures show msg.
                resultDialog.showSuccess(getString(R.string.transfer_to_hibox_connect_success));
                break;
            case 10281:
                resultDialog.showSuccess(getString(R.string.transfer_to_hibox_call_partsuccess));
                break;
            case 15002:
                // 15002 keeps a button labelled with the confirm text; the default case shows no
                // button.
                resultDialog.showFailureWithLeftButton(msg, getString(R.string.transfer_to_hibox_ok));
                break;
            default:
                resultDialog.showFailure(msg);
                break;
        }
    }
}
