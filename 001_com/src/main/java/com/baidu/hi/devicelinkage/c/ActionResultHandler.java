/*
 * Shows the outcome of a device action to the user. When offline, it only shows a network-error
 * toast. For func type 2 it shows a success dialog when the result code is 200 and a failure
 * dialog with a cancel button otherwise; other func types are ignored.
 */
package com.baidu.hi.devicelinkage.c;

import com.baidu.hi.HiApplication;
import com.baidu.hi.devicelinkage.LinkageDialogController;
import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;
import com.baidu.hi.email.R;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.ToastUtil;

import java.util.Locale;

public class ActionResultHandler extends BaseDeviceHandler {

    /**
     * Built once per handler and reused for either outcome.
     */
    private final LinkageDialogController resultDialog;

    public ActionResultHandler() {
        resultDialog = new LinkageDialogController(1);
    }

    @Override
    public void handle(DeviceEventInfo deviceEvent) {
        if (!NetworkUtil2.isConnected()) {
            ToastUtil.showToast(getString(R.string.alert_network_error));
            return;
        }
        switch (deviceEvent.getFuncType()) {
            case 1:
                return;
            case 2:
                String msg;
                Locale locale = HiApplication.getLocale();
                // Only the plain Chinese locale and the China locale get the untranslated message;
                // a Taiwan Chinese locale, for example, matches neither and gets the i18n message.
                if (Locale.CHINESE.equals(locale) || Locale.CHINA.equals(locale)) {
                    msg = deviceEvent.getResMsg();
                } else {
                    msg = deviceEvent.getResI18nMsg();
                }
                if (deviceEvent.getResCode() == 200) {
                    resultDialog.showSuccess(msg);
                } else {
                    resultDialog.showFailureWithLeftButton(msg, getString(R.string.cancel));
                }
                return;
            default:
                return;
        }
    }
}
