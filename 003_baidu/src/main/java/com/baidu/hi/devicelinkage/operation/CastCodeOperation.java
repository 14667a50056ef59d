/*
 * Asks the device for a cast code and, on a successful response, opens the screen that displays
 * it. When funcType is 1, it reports the operation and shows a countdown dialog titled with the
 * employee name for DeviceLinkageLogic.imid. It then sets funcId to 4 and sends the event through
 * NetManager. When funcType is 2, it splits the response data into a corp id and a code, looks up
 * the corp name, and starts the screen from that lookup's callback. Other response codes show a
 * failure message chosen by app locale in the shared dialog, which onGetEmployeeEvent also
 * retitles when a missing name arrives.
 */
package com.baidu.hi.devicelinkage.operation;

import android.content.Intent;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.devicelinkage.LinkageDialogController;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;
import com.baidu.hi.devicelinkage.command.DeviceEventCommand;
import com.baidu.hi.eapp.entity.CorpEntity;
import com.baidu.hi.eapp.entity.CorpLightInfo;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.event.GetEmployeeEvent;
import com.baidu.hi.eapp.logic.CorpInfoManager;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.eapp.logic.CorpManagerResultCallback;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.StringCheckUtil;
import com.squareup.otto.Subscribe;

import java.util.Locale;

public class CastCodeOperation extends BaseOperation {

    /**
     * Package-private, unlike the other operations' dialog fields; one controller serves the
     * request, the response and the retitle.
     */
    final LinkageDialogController dialog = new LinkageDialogController(4);

    @Override
    public void execute(DeviceEventInfo linkageCommand) {
        // The network check comes before imid is read; when offline, the failure dialog is shown
        // and nothing is reported or sent.
        if (!NetworkUtil.isConnected()) {
            dialog.showFailure(getString(R.string.alert_network_error));
            return;
        }
        long imid = DeviceLinkageLogic.imid;

        switch (linkageCommand.getFuncType()) {
            case 1:
                BusinessReport.reportOperation(4);
                String name = "";
                // A cached employee names the title at once; otherwise the title starts with an
                // empty name and a query lets onGetEmployeeEvent fill it in.
                EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imid);
                if (employeeEntity != null) {
                    name = employeeEntity.getName();
                } else {
                    EappContactLogic.getInstance().queryEmployeeOfUid(imid, 0);
                }
                dialog.showCountdownDialog(getString(R.string.transfer_to_hibox_meeting_name, name),
                        "json/custom_bottom_dialog_mid_ani.json"
                        , 0
                        , getString(R.string.transfer_to_hibox_casting));
                // The outgoing event always carries funcId 4, whatever id it arrived with.
                linkageCommand.setFuncId(4);
                DeviceEventCommand postRequest = new DeviceEventCommand(linkageCommand);
                NetManager.getInstance().sendCommand(postRequest);
                break;
            case 2:
                // Only a 200 response with non-empty data takes the cast path; a 200 with empty
                // data breaks out without touching the dialog, and any other code reaches the
                // failure message below.
                if (linkageCommand.getResCode() == 200) {
                    String data = linkageCommand.getData();
                    if (StringCheckUtil.isNotEmpty(data)) {
                        // data holds "corpId,code"
                        String[] params = data.split(",");
                        // Example: data "12345,678901" gives mcId 12345 and code "678901"; text
                        // after a second comma lands in neither value.
                        long mcId = Long.parseLong(params[0]);
                        String code = params[1];
                        // The code is captured by the callback, and only onReceiveCorpAllInfo
                        // opens the screen; the three other callbacks do nothing.
                        CorpInfoManager.getInstance().getCorpInfo(mcId, new CorpManagerResultCallback() {
                            @Override
                            public void onReceiveCorpAllInfo(CorpEntity corpInfo) {
                                String corpName = "";
                                // A null corpInfo still opens the screen, with an empty corp name.
                                if (corpInfo != null) {
                                    corpName = corpInfo.getCorpName();
                                }
                                Intent intent = new Intent(IntentUtil.TOUP_SCREEN_CODE);
                                intent.putExtra(IntentUtil.TOUP_SCREEN_CODE_CORP_NAME, corpName);
                                intent.putExtra(IntentUtil.TOUP_SCREEN_CODE_CODE, code);
                                // Required because the activity is started from the application
                                // context rather than from an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                HiApplication.context.startActivity(intent);
                            }

                            @Override
                            public void onReceiveCorpLightInfo(CorpLightInfo corpLightInfo) {

                            }

                            @Override
                            public void onNetSuccessCacheFail() {

                            }

                            @Override
                            public void onNetFail() {

                            }
                        });
                        // Returning skips the failure dialog, since the outcome now arrives
                        // through the corp info callback.
                        return;
                    }
                    break;
                }
                Locale locale = HiApplication.getLocale();
                // Exact locale match: only plain Chinese, or Chinese with the China region, gets
                // resMsg; every other locale gets resI18nMsg.
                if (Locale.CHINESE.equals(locale) || Locale.CHINA.equals(locale)) {
                    dialog.showFailure(linkageCommand.getResMsg());
                } else {
                    dialog.showFailure(linkageCommand.getResI18nMsg());
                }
                break;
        }
    }

    /**
     * Otto handler; events for any uid other than DeviceLinkageLogic.imid are ignored, so only the
     * matching lookup retitles the dialog.
     */
    @Subscribe
    public void onGetEmployeeEvent(GetEmployeeEvent getEmployeeEvent) {
        LogUtil.d("BaseOperation: CastCodeOperation", "获取到盒子企业信息");
        EmployeeEntity employeeEntity = getEmployeeEvent.getEmployee();
        if (employeeEntity != null && employeeEntity.getUid() == DeviceLinkageLogic.imid) {
            dialog.updateTitle(getString(R.string.transfer_to_hibox_meeting_name, employeeEntity.getName()));
        }
    }
}
