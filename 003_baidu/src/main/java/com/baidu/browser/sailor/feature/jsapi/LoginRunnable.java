/*
 * Task posted by LoginJsApi that asks the sailor client to open its login flow, passing the stored
 * parameter string. Both the application context and the client are looked up when the task runs,
 * not when it is posted.
 */
package com.baidu.browser.sailor.feature.jsapi;

import android.content.Context;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.platform.BdSailorPlatform;

class LoginRunnable implements Runnable {
    LoginRunnable(LoginJsApi owner, String param) {
        this.owner = owner;
        this.params = param;
    }

    @Override
    public void run() {
        Context context = BdSailorPlatform.getInstance().getAppContext();
        BdSailor.getInstance().getSailorClient().login(context, params);
    }

    final LoginJsApi owner;
    final String params;
}
