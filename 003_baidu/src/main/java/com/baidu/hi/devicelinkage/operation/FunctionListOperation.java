/*
 * Asks the device for the functions it supports and shows them. The employee name for
 * DeviceLinkageLogic.imid is resolved before the funcType switch, so the request and the response
 * both use it as the dialog title. When funcType is 1, it reports, shows a connecting countdown,
 * sets funcId to 7 and sends the event. When funcType is 2, a 200 shows the returned function list
 * and a 17001 shows one function name. Any other code shows a failure message chosen by locale.
 */
package com.baidu.hi.devicelinkage.operation;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.devicelinkage.LinkageDialogController;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.devicelinkage.entity.EventFuncEntity;
import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;
import com.baidu.hi.devicelinkage.command.DeviceEventCommand;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.event.GetEmployeeEvent;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.NetworkUtil;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Locale;

public class FunctionListOperation extends BaseOperation {

    /**
     * Shared by both phases and by onGetEmployeeEvent, so the response and a late name update the
     * dialog the request opened.
     */
    private final LinkageDialogController dialog = new LinkageDialogController(7);

    @Override
    public void execute(DeviceEventInfo linkageCommand) {
        if (!NetworkUtil.isConnected()) {
            dialog.showFailure(getString(R.string.alert_network_error));
            return;
        }
        long imid = DeviceLinkageLogic.imid;
        String name = "";
        // Runs for both funcTypes, so a response also issues a query when the name is not cached,
        // and its list dialog starts with an empty name in the title.
        EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imid);
        if (employeeEntity != null) {
            name = employeeEntity.getName();
        } else {
            EappContactLogic.getInstance().queryEmployeeOfUid(imid, 0);
        }
        switch (linkageCommand.getFuncType()) {
            case 1:
                BusinessReport.reportAction(3);
                BusinessReport.reportOperation(7);
                dialog.showCountdownDialog(getString(R.string.transfer_to_hibox_meeting_name, name), "json/custom_bottom_dialog_mid_ani.json", 0, getString(R.string.transfer_to_hibox_connecting));
                // The outgoing event always carries funcId 7, whatever id it arrived with.
                linkageCommand.setFuncId(7);
                DeviceEventCommand postRequest = new DeviceEventCommand(linkageCommand);
                NetManager.getInstance().sendCommand(postRequest);
                break;
            case 2:
                Locale locale = HiApplication.getLocale();
                // May be null; both branches that use it check for null or empty first.
                List<EventFuncEntity> functionList = linkageCommand.getFuncEntities();
                switch (linkageCommand.getResCode()) {
                    case 200:
                        // On 200, a null or empty list shows a success dialog with a fixed text
                        // instead of the list.
                        if (functionList != null && !functionList.isEmpty()) {
                            dialog.showListDialog(getString(R.string.transfer_to_hibox_meeting_name, name), getString(R.string.transfer_to_hibox_funcList), functionList);
                        } else {
                            dialog.showSuccess("盒子不支持任何功能");
                        }
                        break;
                    // On 17001, only the first entry is used; its name, in the app's language,
                    // replaces the dialog message, and the operation is reported with value 1.
                    case 17001:
                        if (functionList != null && !functionList.isEmpty()) {
                            EventFuncEntity supportCmd = functionList.get(0);
                            String cmdName;
                            BusinessReport.reportOperation(1);
                            // Exact locale match: only plain Chinese, or Chinese with the China
                            // region, gets getFuncName; other locales get getFuncI18nName.
                            if (Locale.CHINESE.equals(locale) || Locale.CHINA.equals(locale)) {
                                cmdName = supportCmd.getFuncName();
                            } else {
                                cmdName = supportCmd.getFuncI18nName();
                            }
                            dialog.updateMessage(cmdName);
                        } else {
                            dialog.showSuccess("盒子不支持任何功能");
                        }
                        break;
                    // Any other code shows the device's failure message, chosen by the same exact
                    // locale match.
                    default:
                        if (Locale.CHINESE.equals(locale) || Locale.CHINA.equals(locale)) {
                            dialog.showFailure(linkageCommand.getResMsg());
                        } else {
                            dialog.showFailure(linkageCommand.getResI18nMsg());
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Otto handler; only an employee whose uid equals DeviceLinkageLogic.imid retitles the dialog,
     * and other lookups are ignored.
     */
    @Subscribe
    public void onGetEmployeeEvent(GetEmployeeEvent getEmployeeEvent) {
        EmployeeEntity employeeEntity = getEmployeeEvent.getEmployee();
        if (employeeEntity != null && employeeEntity.getUid() == DeviceLinkageLogic.imid) {
            dialog.updateTitle(getString(R.string.transfer_to_hibox_meeting_name, employeeEntity.getName()));
        }
    }
}
