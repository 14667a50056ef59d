/*
 * Sends a device linkage event and shows the device's answer to it. When funcType is 1, it reports
 * the operation and shows a connecting countdown titled with the employee name for
 * DeviceLinkageLogic.imid. It then sends the event as received through NetManager. When funcType
 * is 2, it shows the device's message in the app's language: as a success for 200, or as a failure
 * with a cancel button for any other code.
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

public class MeetingOutOperation extends BaseOperation {

    /**
     * Shared by both phases and by onGetEmployeeEvent, so each update lands on the dialog the
     * request opened.
     */
    private final LinkageDialogController dialog = new LinkageDialogController(3);

    @Override
    public void execute(DeviceEventInfo linkageCommand) {
        // When offline, a toast replaces the dialog, and the method returns before anything is
        // reported or sent.
        if (!NetworkUtil.isConnected()) {
            MiscUtils.showToast(getString(R.string.alert_network_error));
            return;
        }
        long imid = DeviceLinkageLogic.imid;
        switch (linkageCommand.getFuncType()) {
            case 1:
                BusinessReport.reportOperation(3);
                String name = "";
                // Without a cached employee, the title is formatted with an empty name, and a
                // query is issued so the handler below can supply it.
                EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imid);
                if (employeeEntity != null) {
                    name = employeeEntity.getName();
                } else {
                    EappContactLogic.getInstance().queryEmployeeOfUid(imid, 0);
                }
                dialog.showCountdownDialog(getString(R.string.transfer_to_hibox_meeting_name, name), "json/custom_bottom_dialog_mid_ani.json",
                        0, getString(R.string.transfer_to_hibox_connecting));
                // Funcid and data go out exactly as the incoming event carried them.
                DeviceEventCommand postRequest = new DeviceEventCommand(linkageCommand);
                NetManager.getInstance().sendCommand(postRequest);
                break;
            case 2:
                Locale locale = HiApplication.getLocale();
                String tip;
                // Locale equality is exact, so only plain Chinese, or Chinese with the China
                // region, shows resMsg; all others show resI18nMsg.
                if (Locale.CHINESE.equals(locale) || Locale.CHINA.equals(locale)) {
                    tip = linkageCommand.getResMsg();
                } else {
                    tip = linkageCommand.getResI18nMsg();
                }
                // Any code other than 200, including other 2xx values, takes the failure path.
                if (linkageCommand.getResCode() == 200) {
                    dialog.showSuccess(tip);
                } else {
                    dialog.showFailureWithLeftButton(tip, getString(R.string.cancel));
                }
                break;
        }
    }

    /**
     * Otto handler; only the employee whose uid matches DeviceLinkageLogic.imid retitles the
     * dialog.
     */
    @Subscribe
    public void onGetEmployeeEvent(GetEmployeeEvent getEmployeeEvent) {
        LogUtil.d("BaseOperation: MeetingOutOperation", "获取到盒子企业信息");
        EmployeeEntity employeeEntity = getEmployeeEvent.getEmployee();
        if (employeeEntity != null && employeeEntity.getUid() == DeviceLinkageLogic.imid) {
            dialog.updateTitle(getString(R.string.transfer_to_hibox_meeting_name, employeeEntity.getName()));
        }
    }

}
