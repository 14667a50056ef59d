/*
 * Handles a device linkage event in two phases, chosen by its funcType: 1 builds and sends a
 * request, 2 reads the response code. When a request arrives and DeviceLinkageLogic.transferState
 * is not 5, it only opens the contact picker. When transferState is 5, it shows a countdown dialog
 * titled with the employee name for DeviceLinkageLogic.imid, then sends the stored user ids and
 * names to the device as JSON through NetManager. A response picks a success or failure dialog by
 * resCode, and the failure text follows the app locale. The dialog is shared by both phases and by
 * onGetEmployeeEvent, which retitles it once a missing name arrives.
 */
package com.baidu.hi.devicelinkage.operation;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.devicelinkage.LinkageDialogController;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;
import com.baidu.hi.devicelinkage.command.DeviceEventCommand;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.event.GetEmployeeEvent;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Locale;

public class CallPhoneOperation extends BaseOperation {

    /**
     * One controller serves the countdown, the result and the retitle calls, so a response or a
     * late employee name updates the same dialog the request opened.
     */
    private final LinkageDialogController dialog = new LinkageDialogController(5);

    @Override
    public void execute(DeviceEventInfo linkageCommand) {
        // Read once here; onGetEmployeeEvent reads the static field again when its event arrives.
        long imid = DeviceLinkageLogic.imid;
        // When offline, the failure dialog is shown and nothing is reported or sent, whatever the
        // funcType.
        if (!NetworkUtil.isConnected()) {
            dialog.showFailure(getString(R.string.alert_network_error));
            return;
        }
        switch (linkageCommand.getFuncType()) {
            case 1:
                BusinessReport.reportOperation(5);
                // Any transferState other than 5 only starts the contact picker with select type 1
                // and request code 100; this branch sends no command to the device.
                if (DeviceLinkageLogic.transferState != 5) {
                    // The contact select screen; started from the application context, it
                    // gets FLAG_ACTIVITY_NEW_TASK.
                    new IntentUtil.IntentBuilder(HiApplication.context)
                            .setStartFrom("start_from_nfc_hibox_call")
                            .setSelectType(1)
                            .setRequestCode(100)
                            .start();
                } else {
                    String name = "";
                    // A cached employee gives the title name at once; otherwise the title is
                    // formatted with an empty name and a query is issued, so the event handler
                    // below can fill the name in.
                    EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imid);
                    if (employeeEntity != null) {
                        name = employeeEntity.getName();
                    } else {
                        EappContactLogic.getInstance().queryEmployeeOfUid(imid, 0);
                    }
                    dialog.showCountdownDialog(getString(R.string.transfer_to_hibox_meeting_name, name), "json/custom_bottom_dialog_mid_ani.json", 0, getString(R.string.transfer_to_hibox_call));
                    List imids = DeviceLinkageLogic.getInstance().getUserIds();
                    List phones = DeviceLinkageLogic.getInstance().getUserNames();
                    JSONObject jo = new JSONObject();
                    if (imids != null && !imids.isEmpty()) {
                        // Serializing and reparsing turns the raw List into a JSONArray, and a
                        // null or empty list leaves its key out, so ids [101, 102] with no names
                        // give the data {"imids":[101,102]}.
                        jo.put("imids", JSONArray.parseArray(JSON.toJSONString(imids)));
                    }
                    if (phones != null && !phones.isEmpty()) {
                        jo.put("phones", JSONArray.parseArray(JSON.toJSONString(phones)));
                    }
                    // The JSON replaces whatever data the incoming event carried before the event
                    // is wrapped and sent; the funcId is left as received.
                    linkageCommand.setData(jo.toString());
                    LogUtil.d("BaseOperation: CallPhoneOperation", "entity: " + linkageCommand.toString());
                    DeviceEventCommand postRequest = new DeviceEventCommand(linkageCommand);
                    NetManager.getInstance().sendCommand(postRequest);
                }
                break;
            case 2:
                LogUtil.d("BaseOperation: CallPhoneOperation", "response entity:" + linkageCommand.toString());
                Locale locale = HiApplication.getLocale();
                // Case labels match by value whatever their order, so 10281 and 15002 still reach
                // their own branches although default is listed first; default takes every other
                // code.
                switch (linkageCommand.getResCode()) {
                    case 200:
                        dialog.showSuccess(getString(R.string.transfer_to_hibox_connect_success));
                        break;
                    default:
                        // Locale.equals is exact: only plain Chinese, or Chinese with the China
                        // region, gets resMsg; a locale such as Chinese with the Taiwan region
                        // gets resI18nMsg.
                        if (Locale.CHINESE.equals(locale) || Locale.CHINA.equals(locale)) {
                            dialog.showFailure(linkageCommand.getResMsg());
                        } else {
                            dialog.showFailure(linkageCommand.getResI18nMsg());
                        }
                        break;
                    case 10281:
                        // This code shows a success dialog with its own string, not the
                        // connect-success text.
                        dialog.showSuccess(getString(R.string.transfer_to_hibox_call_partsuccess));
                        break;
                    case 15002:
                        // This code shows the device's failure message with an extra left button
                        // labelled with the ok string.
                        if (Locale.CHINESE.equals(locale) || Locale.CHINA.equals(locale)) {
                            dialog.showFailureWithLeftButton(linkageCommand.getResMsg(), getString(R.string.transfer_to_hibox_ok));
                        } else {
                            dialog.showFailureWithLeftButton(linkageCommand.getResI18nMsg(), getString(R.string.transfer_to_hibox_ok));
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Otto handler; the uid check drops events for other employees, so only a lookup for the
     * current DeviceLinkageLogic.imid replaces the empty name in the title.
     */
    @Subscribe
    public void onGetEmployeeEvent(GetEmployeeEvent getEmployeeEvent) {
        LogUtil.d("BaseOperation: CallPhoneOperation", "获取到盒子企业信息");
        EmployeeEntity employeeEntity = getEmployeeEvent.getEmployee();
        if (employeeEntity != null && employeeEntity.getUid() == DeviceLinkageLogic.imid) {
            dialog.updateTitle(getString(R.string.transfer_to_hibox_meeting_name, employeeEntity.getName()));
        }
    }
}
