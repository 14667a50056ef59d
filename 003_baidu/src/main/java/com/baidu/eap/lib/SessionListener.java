/*
 * Listener with one call for when a session starts and one for when it ends, the latter with a
 * reason.
 */
package com.baidu.eap.lib;

import android.content.Context;

/**
 * Told when the SDK's session starts or ends (EAPLocalReceiver broadcasts it in the app).
 */
public interface SessionListener {
    void notifyLogin(Context context, String account);

    void notifyLogout(Context context, String account, String reason);
}
