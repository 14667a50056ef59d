/*
 * Int-backed enum: the private constructor numbers the values 0 to 6 in array order through a
 * static counter. swigToEnum maps a native int back to the shared instance and throws
 * IllegalArgumentException for anything unknown.
 */
package com.baidu.hi.hicore;

/**
 * Login state of the native session, numbered from 0 in the order the values are listed.
 */
public final class LoginState_T {
    private final String swigName;
    private final int swigValue;
    private static LoginState_T[] swigValues = { new LoginState_T("LS_UNLOGIN"),
            new LoginState_T("LS_LOGGEDIN"),
            new LoginState_T("LS_RETRYING"),
            new LoginState_T("LS_RETRYCOUNTING"),
            new LoginState_T("LS_OFFLINE"),
            new LoginState_T("LS_NULL"),
            new LoginState_T("LS_LOGGING") };
    /**
     * Static initializers run in text order, so the array above is built while this field still
     * holds its default 0 and counts up to 7. This line then sets it back to 0; nothing reads it
     * afterwards, since the constructor is private.
     */
    private static int swigNext = 0;

    private LoginState_T(String swigName) {
        this.swigName = swigName;
        this.swigValue = swigNext++;
    }

    public static LoginState_T swigToEnum(int swigValue) {
        // Values equal indices, so 4 returns swigValues[4] (LS_OFFLINE) without a scan. The loop
        // only sees values outside 0 to 6, finds no match, and the method throws.
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (int i = 0; i < swigValues.length; i++)
            if (swigValues[i].swigValue == swigValue)
                return swigValues[i];
        throw new IllegalArgumentException("No enum " + LoginState_T.class + " with value " + swigValue);
    }

    public final int swigValue() {
        return swigValue;
    }

    public String toString() {
        return swigName;
    }

    /**
     * The constants are the array entries themselves, so == works against swigToEnum results.
     */
    public final static LoginState_T LS_UNLOGIN = swigValues[0];
    public final static LoginState_T LS_LOGGEDIN = swigValues[1];
    public final static LoginState_T LS_RETRYING = swigValues[2];
    public final static LoginState_T LS_RETRYCOUNTING = swigValues[3];
    public final static LoginState_T LS_OFFLINE = swigValues[4];
    public final static LoginState_T LS_NULL = swigValues[5];
    public final static LoginState_T LS_LOGGING = swigValues[6];
}
