/*
 * AuthException that also carries the captcha key; its code and message come from the same
 * response as in AuthException.
 */
package com.baidu.eap.lib;

import android.content.Context;

import com.baidu.eap.lib.network.ApiResponse;

/**
 * A failed login after which the server wants a captcha; captchaKey fetches it (AuthService).
 */
public class NeedCaptchaException extends AuthException {
    private final String captchaKey;

    public NeedCaptchaException(Context context, ApiResponse response, String captchaKey) {
        super(context, response);
        this.captchaKey = captchaKey;
    }

    public String getCaptchaKey() {
        return captchaKey;
    }
}
