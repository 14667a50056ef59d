/*
 * Sends a device linkage event and shows the device's answer to it. When funcType is 1, it reports
 * the operation and shows a connecting countdown titled with the employee name for
 * DeviceLinkageLogic.imid. It then sends the event unchanged through NetManager. When funcType is
 * 2, it shows the device's own message, chosen by app locale: as a success on 200, or as a failure
 * with a cancel button otherwise.
 */
package com.baidu.hi.devicelinkage.operation;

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
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.squareup.otto.Subscribe;

import java.util.Locale;

/**
 * 入会操作
 */
public class MeetingInOperation extends BaseOperation {

    /**
     * One controller shared by the request, the response and onGetEmployeeEvent.
     */
    private final LinkageDialogController dialog = new LinkageDialogController(2);

    @Override
    public void execute(DeviceEventInfo linkageCommand) {
        // When offline, only a toast is shown, not the dialog, and nothing is reported or sent.
        if (!NetworkUtil.isConnected()) {
            MiscUtils.showToast(getString(R.string.alert_network_error));
            return;
        }
        long imid = DeviceLinkageLogic.imid;
        switch (linkageCommand.getFuncType()) {
            case 1:
                BusinessReport.reportOperation(2);
                String name = "";
                // A cached employee names the title at once; otherwise the title starts with an
                // empty name and a query lets the event handler fill it in.
                EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imid);
                if (employeeEntity != null) {
                    name = employeeEntity.getName();
                } else {
                    EappContactLogic.getInstance().queryEmployeeOfUid(imid, 0);
                }
                dialog.showCountdownDialog(HiApplication.context.getString(R.string.transfer_to_hibox_meeting_name, name),
                        "json/custom_bottom_dialog_mid_ani.json"
                        , 0
                        , getString(R.string.transfer_to_hibox_connecting));
                // The event is wrapped as received; its funcId and data are not changed here.
                DeviceEventCommand postRequest = new DeviceEventCommand(linkageCommand);
                NetManager.getInstance().sendCommand(postRequest);
                break;
            case 2:
                Locale locale = HiApplication.getLocale();
                String tip;
                // The message is chosen before the code is checked, so success and failure both
                // show the device's text. Only plain Chinese, or Chinese with the China region,
                // gets resMsg.
                if (Locale.CHINESE.equals(locale) || Locale.CHINA.equals(locale)) {
                    tip = linkageCommand.getResMsg();
                } else {
                    tip = linkageCommand.getResI18nMsg();
                }
                // Only 200 counts as success; every other code gets the failure dialog with a
                // cancel button.
                if (linkageCommand.getResCode() == 200) {
                    dialog.showSuccess(tip);
                } else {
                    dialog.showFailureWithLeftButton(tip, getString(R.string.cancel));
                }
                break;
        }
    }

    /**
     * Otto handler; the uid check keeps lookups for other employees from changing the title.
     */
    @Subscribe
    public void onGetEmployeeEvent(GetEmployeeEvent getEmployeeEvent) {
        LogUtil.d("BaseOperation: MeetingInOperation", "获取到盒子企业信息");
        EmployeeEntity employeeEntity = getEmployeeEvent.getEmployee();
        if (employeeEntity != null && employeeEntity.getUid() == DeviceLinkageLogic.imid) {
            dialog.updateTitle(HiApplication.context.getString(R.string.transfer_to_hibox_meeting_name, employeeEntity.getName()));
        }
    }

}
