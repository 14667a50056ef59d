package com.baidu.hi.devicelinkage.operation;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.devicelinkage.LinkageDialog;
import com.baidu.hi.devicelinkage.manager.DeviceLinkageManager;
import com.baidu.hi.devicelinkage.entity.EventFuncEntity;
import com.baidu.hi.devicelinkage.entity.LinkageCommand;
import com.baidu.hi.devicelinkage.request.LinkageRequest;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.event.GetEmployeeEvent;
import com.baidu.hi.eapp.logic.CorpManager;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.NetworkUtil;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Locale;

/**
 * Requests the list of functions the linked device supports and shows them.
 */
public class FunctionListOperation extends BaseOperation {

    private final LinkageDialog dialog = new LinkageDialog(7);

    @Override
    public void execute(LinkageCommand linkageCommand) {
        if (!NetworkUtil.isConnected()) {
            dialog.showError(getString(R.string.alert_network_error));
            return;
        }
        // Unlike the siblings, the name lookup runs for both types, so a reply can also trigger an
        // employee fetch.
        long imid = DeviceLinkageManager.imid;
        String name = "";
        EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imid);
        if (employeeEntity != null) {
            name = employeeEntity.getName();
        } else {
            CorpManager.getInstance().fetchEmployee(imid);
        }
        switch (linkageCommand.getType()) {
            case 1:
                BusinessReport.reportAction(3);
                BusinessReport.reportOperation(7);
                dialog.showLoading(getString(R.string.transfer_to_hibox_meeting_name, name), "json/custom_bottom_dialog_mid_ani.json", 0, getString(R.string.transfer_to_hibox_connecting));
                linkageCommand.setOperationType(7);
                LinkageRequest postRequest = new LinkageRequest(linkageCommand);
                NetManager.getInstance().sendCommand(postRequest);
                break;
            case 2:
                Locale locale = HiApplication.getLocale();
                List<EventFuncEntity> functionList = linkageCommand.getFunctionList();
                switch (linkageCommand.getCode()) {
                    case 200:
                        if (functionList != null && !functionList.isEmpty()) {
                            // The title uses the name resolved on this call, which may be empty
                            // until the employee event updates it.
                            dialog.showFunctionList(getString(R.string.transfer_to_hibox_meeting_name, name), getString(R.string.transfer_to_hibox_funcList), functionList);
                        } else {
                            dialog.showMessage("盒子不支持任何功能");
                        }
                        break;
                    // With this code, the reply is reduced to a single supported function. Only
                    // the first list entry is shown.
                    case 17001:
                        if (functionList != null && !functionList.isEmpty()) {
                            EventFuncEntity supportCmd = functionList.get(0);
                            String cmdName;
                            // Reports operation 1, not 7, when only one function is supported.
                            BusinessReport.reportOperation(1);
                            if (Locale.CHINESE.equals(locale) || Locale.CHINA.equals(locale)) {
                                cmdName = supportCmd.getChineseName();
                            } else {
                                cmdName = supportCmd.getEnglishName();
                            }
                            dialog.showSingleFunction(cmdName);
                        } else {
                            dialog.showMessage("盒子不支持任何功能");
                        }
                        break;
                    default:
                        if (Locale.CHINESE.equals(locale) || Locale.CHINA.equals(locale)) {
                            dialog.showError(linkageCommand.getChineseMessage());
                        } else {
                            dialog.showError(linkageCommand.getEnglishMessage());
                        }
                        break;
                }
                break;
        }
    }

    @Subscribe
    public void onGetEmployeeEvent(GetEmployeeEvent getEmployeeEvent) {
        EmployeeEntity employeeEntity = getEmployeeEvent.getEmployee();
        if (employeeEntity != null && employeeEntity.getUid() == DeviceLinkageManager.imid) {
            dialog.updateTitle(getString(R.string.transfer_to_hibox_meeting_name, employeeEntity.getName()));
        }
    }
}
