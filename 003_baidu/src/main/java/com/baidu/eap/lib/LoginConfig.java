/*
 * Process-wide shared instance whose public fields the host writes and the login screen reads;
 * boxed Integer fields let null mean unset.
 */
package com.baidu.eap.lib;

import android.net.Uri;

/**
 * How the host app wants the SDK's login screen to look; a null field keeps LoginLayout's default.
 */
public class LoginConfig {
    private static final LoginConfig INSTANCE = new LoginConfig();

    public Uri logoUri;
    public Integer backgroundColor;
    public Integer buttonStartColor;
    public Integer buttonEndColor;
    public Integer buttonTextColor;

    public static LoginConfig getInstance() {
        return INSTANCE;
    }
}
