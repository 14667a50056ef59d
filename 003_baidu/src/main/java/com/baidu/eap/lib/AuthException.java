/*
 * Exception whose user-facing message is decided at construction: the server's text if there is
 * any, otherwise a localized default chosen by the sign of the code.
 */
package com.baidu.eap.lib;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.eap.lib.network.ApiResponse;

/**
 * A failed SDK call: either a server reply that is not a success (its code, message and message
 * type are kept) or a transport failure with a negative code (-1 I/O, -2 timeout, -4 unknown host,
 * -5 other or parse error, see NetworkClient).
 */
public class AuthException extends Exception {

    /** Server code for a session the server no longer accepts. */
    private static final int CODE_SESSION_INVALID = 401;

    private final int code;
    private final int errorMessageType;
    private final String message;

    public AuthException(Context context, ApiResponse response) {
        this(context, response.getCode(), response.getErrorMsg(), response.getErrorMessageType());
    }

    /**
     * For transport failures: there is no server message, so the message comes from resources.
     */
    public AuthException(Context context, int code) {
        this(context, code, null, 0);
    }

    private AuthException(Context context, int code, String serverMessage, int errorMessageType) {
        // The plain message always holds the code, and getLocalizedMessage falls back to it when
        // no other message exists.
        super("code " + code);
        this.code = code;
        this.errorMessageType = errorMessageType;
        if (!TextUtils.isEmpty(serverMessage)) {
            message = serverMessage;
        } else if (context != null) {
            // Example: code -2 with a context gives alert_network_error, while code 500 without a
            // server text gives error_default.
            message = context.getString(code < 0 ? R.string.alert_network_error : R.string.error_default);
        } else {
            // Without a context no string can be loaded, so getLocalizedMessage returns "code N".
            message = null;
        }
    }

    public int getCode() {
        return code;
    }

    /** 1: show the message in a dialog; else in a toast (see BaseActivity). */
    public int getErrorMessageType() {
        return errorMessageType;
    }

    /** True when the server says the session is gone, so the local one must end too. */
    public boolean shouldLogout() {
        return code == CODE_SESSION_INVALID;
    }

    @Override
    public String getLocalizedMessage() {
        return message != null ? message : super.getLocalizedMessage();
    }
}
