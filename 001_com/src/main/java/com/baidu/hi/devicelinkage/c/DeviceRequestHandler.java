/*
 * Runs the shared flow for a request to the linked box and for the box's answer. handle drops both
 * when offline. For a request it reports the operation, opens a countdown dialog naming the box,
 * lets the subclass fill the event in prepare and sends it. For an answer it picks the message for
 * the locale and passes it to onAnswer. Subclasses override getWaitingText, prepare and onAnswer,
 * and each shows its results on its own resultDialog.
 */
package com.baidu.hi.devicelinkage.c;

import com.baidu.hi.HiApplication;
import com.baidu.hi.devicelinkage.LinkageDialogController;
import com.baidu.hi.devicelinkage.command.DeviceEventCommand;
import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.email.R;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.ToastUtil;

import java.util.Locale;

/**
 * A function the linked box carries out for this user. funcType 1 is the user's request: it is
 * reported, a waiting bubble names the box, and the event goes to the server; funcType 2 is the
 * box's answer, shown by onAnswer.
 */
abstract class DeviceRequestHandler extends BaseDeviceHandler {

    /**
     * Built with the state each subclass passes, which in these handlers equals its funcId.
     */
    final LinkageDialogController resultDialog;

    DeviceRequestHandler(int dialogState) {
        resultDialog = new LinkageDialogController(dialogState);
    }

    /** the text of the waiting bubble's cancel button */
    int getWaitingText() {
        return R.string.transfer_to_hibox_connecting;
    }

    /** fills what the request carries before it is sent */
    void prepare(DeviceEventInfo deviceEvent) {
    }

    /** Code 200 shows the box's message as a success; any other code as a failure to cancel. */
    void onAnswer(DeviceEventInfo deviceEvent, String msg) {
        if (deviceEvent.getResCode() == 200) {
            resultDialog.showSuccess(msg);
        } else {
            resultDialog.showFailureWithLeftButton(msg, getString(R.string.cancel));
        }
    }

    @Override
    public void handle(DeviceEventInfo deviceEvent) {
        // Checked before the switch, so an answer that arrives while offline is dropped with only
        // a toast.
        if (!NetworkUtil2.isConnected()) {
            ToastUtil.showToast(getString(R.string.alert_network_error));
            return;
        }
        switch (deviceEvent.getFuncType()) {
            case 1:
                BusinessReport.reportOperation(deviceEvent.getFuncId());
                resultDialog.showCountdownDialog(getString(R.string.transfer_to_hibox_meeting_name, getDeviceName()),
                        "json/custom_bottom_dialog_mid_ani.json", 0, getString(getWaitingText()));
                // prepare runs after the dialog opens and before sendCommand, so data it sets on
                // the event goes out with the command.
                prepare(deviceEvent);
                NetManager.getInstance().sendCommand(new DeviceEventCommand(deviceEvent));
                break;
            case 2:
                onAnswer(deviceEvent, getMessage(deviceEvent));
                break;
            default:
                break;
        }
    }

    /** the box's employee name, empty while it is unknown */
    String getDeviceName() {
        EmployeeEntity employee = ContactManager.getInstance().getEmployee(DeviceLinkageLogic.imid);
        return employee == null ? "" : employee.getName();
    }

    /** Chinese, either language only or China, reads resMsg; every other locale the i18n one. */
    String getMessage(DeviceEventInfo deviceEvent) {
        Locale locale = HiApplication.getLocale();
        // Locale.equals compares language and country, so zh and zh_CN read resMsg while zh_TW or
        // en_US read the i18n message.
        if (Locale.CHINESE.equals(locale) || Locale.CHINA.equals(locale)) {
            return deviceEvent.getResMsg();
        }
        return deviceEvent.getResI18nMsg();
    }
}
