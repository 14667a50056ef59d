/*
 * Same int-backed enum pattern for two network states, passed to IHiCoreSession.networkChanged as
 * their swigValue.
 */
package com.baidu.hi.hicore;

/**
 * Network change reported to the native session: 0 connected, 1 disconnected.
 */
public final class NetworkChange_T {
    private final String swigName;
    private final int swigValue;
    private static NetworkChange_T[] swigValues = { new NetworkChange_T("NW_CONNECTED"),
            new NetworkChange_T("NW_DISCONNECTED") };
    private static int swigNext = 0;

    private NetworkChange_T(String swigName) {
        this.swigName = swigName;
        this.swigValue = swigNext++;
    }

    /**
     * Values 0 and 1 take the fast path. For 2 or -1 the bounds check fails, the loop finds no
     * match, and IllegalArgumentException is thrown.
     */
    public static NetworkChange_T swigToEnum(int swigValue) {
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (int i = 0; i < swigValues.length; i++)
            if (swigValues[i].swigValue == swigValue)
                return swigValues[i];
        throw new IllegalArgumentException("No enum " + NetworkChange_T.class + " with value " + swigValue);
    }

    public final int swigValue() {
        return swigValue;
    }

    public String toString() {
        return swigName;
    }

    /**
     * Constants alias the array entries, so identity comparison matches swigToEnum results.
     */
    public final static NetworkChange_T NW_CONNECTED = swigValues[0];
    public final static NetworkChange_T NW_DISCONNECTED = swigValues[1];
}
