package com.baidu.hi.devicelinkage.operation;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.devicelinkage.LinkageDialog;
import com.baidu.hi.devicelinkage.manager.DeviceLinkageManager;
import com.baidu.hi.devicelinkage.entity.LinkageCommand;
import com.baidu.hi.devicelinkage.request.LinkageRequest;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.event.GetEmployeeEvent;
import com.baidu.hi.eapp.logic.CorpManager;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.ActivityStarter;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Locale;

/**
 * Sends a call-transfer command to the linked device (type 1) and shows the device's reply (type
 * 2) in a bottom dialog.
 */
public class CallPhoneOperation extends BaseOperation {

    private final LinkageDialog dialog = new LinkageDialog(5);

    @Override
    public void execute(LinkageCommand linkageCommand) {
        long imid = DeviceLinkageManager.imid;
        if (!NetworkUtil.isConnected()) {
            dialog.showError(getString(R.string.alert_network_error));
            return;
        }
        switch (linkageCommand.getType()) {
            case 1:
                BusinessReport.reportOperation(5);
                // Unless the trigger type is 5, this opens a page through an intent and sends
                // nothing; the command goes out only when the trigger type is 5.
                if (DeviceLinkageManager.triggerType != 5) {
                    new ActivityStarter.IntentBuilder(HiApplication.context)
                            .setAction("start_from_nfc_hibox_call")
                            .setPageCode(1)
                            .setRequestCode(100)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .start();
                } else {
                    // The title falls back to an empty name when the employee is not cached
                    // locally. fetchEmployee is asynchronous, and onGetEmployeeEvent fills in the
                    // title later.
                    String name = "";
                    EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imid);
                    if (employeeEntity != null) {
                        name = employeeEntity.getName();
                    } else {
                        CorpManager.getInstance().fetchEmployee(imid);
                    }
                    // The loading dialog is shown before the request is sent, so a fast reply
                    // never arrives before the dialog that should display it.
                    dialog.showLoading(getString(R.string.transfer_to_hibox_meeting_name, name), "json/custom_bottom_dialog_mid_ani.json", 0, getString(R.string.transfer_to_hibox_call));
                    List imids = DeviceLinkageManager.getInstance().getImids();
                    List phones = DeviceLinkageManager.getInstance().getPhones();
                    JSONObject jo = new JSONObject();
                    // Empty or null lists are left out of the payload entirely rather than sent as
                    // empty arrays. If both are empty, the data is "{}".
                    if (imids != null && !imids.isEmpty()) {
                        // The list is round-tripped through a JSON string so that its elements
                        // become fastjson values inside the object.
                        jo.put("imids", JSONArray.parseArray(JSON.toJSONString(imids)));
                    }
                    if (phones != null && !phones.isEmpty()) {
                        jo.put("phones", JSONArray.parseArray(JSON.toJSONString(phones)));
                    }
                    // This overwrites any data the incoming command already carried.
                    linkageCommand.setData(jo.toString());
                    LogUtil.d("BaseOperation: CallPhoneOperation", "entity: " + linkageCommand.toString());
                    LinkageRequest postRequest = new LinkageRequest(linkageCommand);
                    // No callback is attached; the result comes back later as a type 2 command to
                    // this same operation.
                    NetManager.getInstance().sendCommand(postRequest);
                }
                break;
            case 2:
                LogUtil.d("BaseOperation: CallPhoneOperation", "response entity:" + linkageCommand.toString());
                Locale locale = HiApplication.getLocale();
                switch (linkageCommand.getCode()) {
                    case 200:
                        dialog.showMessage(getString(R.string.transfer_to_hibox_connect_success));
                        break;
                    default:
                        // Only the exact locales zh and zh_CN pick the Chinese text. Others such
                        // as zh_TW fall back to the English message.
                        if (Locale.CHINESE.equals(locale) || Locale.CHINA.equals(locale)) {
                            dialog.showError(linkageCommand.getChineseMessage());
                        } else {
                            dialog.showError(linkageCommand.getEnglishMessage());
                        }
                        break;
                    // The default label sits above these cases, but Java still matches 10281 and
                    // 15002 by value, so the order does not matter.
                    case 10281:
                        dialog.showMessage(getString(R.string.transfer_to_hibox_call_partsuccess));
                        break;
                    // Unlike other failures, this code shows an alert that needs an OK button
                    // instead of a transient error.
                    case 15002:
                        if (Locale.CHINESE.equals(locale) || Locale.CHINA.equals(locale)) {
                            dialog.showAlert(linkageCommand.getChineseMessage(), getString(R.string.transfer_to_hibox_ok));
                        } else {
                            dialog.showAlert(linkageCommand.getEnglishMessage(), getString(R.string.transfer_to_hibox_ok));
                        }
                        break;
                }
                break;
        }
    }

    /**
     * This is an Otto bus handler. It only reacts while this operation is registered on the bus.
     */
    @Subscribe
    public void onGetEmployeeEvent(GetEmployeeEvent getEmployeeEvent) {
        LogUtil.d("BaseOperation: CallPhoneOperation", "获取到盒子企业信息");
        EmployeeEntity employeeEntity = getEmployeeEvent.getEmployee();
        // Fetch results for other users are ignored, so only the device's own employee record
        // updates the title.
        if (employeeEntity != null && employeeEntity.getUid() == DeviceLinkageManager.imid) {
            dialog.updateTitle(getString(R.string.transfer_to_hibox_meeting_name, employeeEntity.getName()));
        }
    }
}
