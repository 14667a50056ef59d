/*
 * Defines a fixed set of message destination constants, each pairing a name with an int value for
 * exchange with native code. The constructors fill swigValues in declaration order, the public
 * constants pick entries from it by index, and swigToEnum maps an int back to its constant.
 */
package com.baidu.hi.hicore;

public final class MessageDestinationType {
    private final String swigName;
    private final int swigValue;
    /**
     * Unnumbered entries take the running counter: DEFAULT 0 through LOGOUT 3, then USER_KEY jumps
     * to 10 and ILLEGAL follows at 11.
     */
    private static MessageDestinationType[] swigValues = { new MessageDestinationType("Destination_DEFAULT"),
            new MessageDestinationType("Destination_PUBLIC_ACCOUNT"),
            new MessageDestinationType("Destination_BATCH_DEFAULT"),
            new MessageDestinationType("Destination_LOGOUT"),
            new MessageDestinationType("Destination_USER_KEY", 10),
            new MessageDestinationType("Destination_ILLEGAL") };

    /**
     * This runs after the array is built, so construction counted from the default 0 and this
     * reset changes no stored value.
     */
    private static int swigNext = 0;

    private MessageDestinationType(String swigName) {
        this.swigName = swigName;
        this.swigValue = swigNext++;
    }

    private MessageDestinationType(String swigName, int swigValue) {
        this.swigName = swigName;
        this.swigValue = swigValue;
        swigNext = swigValue+1;
    }

    private MessageDestinationType(String swigName, MessageDestinationType swigEnum) {
        this.swigName = swigName;
        this.swigValue = swigEnum.swigValue;
        swigNext = this.swigValue+1;
    }

    public static MessageDestinationType swigToEnum(int swigValue) {
        // Fast path when a value equals its index, e.g. 2; 10 exceeds length 6 and is found by the
        // scan as USER_KEY, while 5 passes the range check but index 5 holds 11, so the scan runs
        // and throws.
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (int i = 0; i < swigValues.length; i++)
            if (swigValues[i].swigValue == swigValue)
                return swigValues[i];
        throw new IllegalArgumentException("No enum " + MessageDestinationType.class + " with value " + swigValue);
    }

    public final int swigValue() {
        return swigValue;
    }

    public String toString() {
        return swigName;
    }

    public final static MessageDestinationType Destination_DEFAULT = swigValues[0];
    public final static MessageDestinationType Destination_PUBLIC_ACCOUNT = swigValues[1];
    public final static MessageDestinationType Destination_BATCH_DEFAULT = swigValues[2];
    public final static MessageDestinationType Destination_LOGOUT = swigValues[3];
    public final static MessageDestinationType Destination_USER_KEY = swigValues[4];
    public final static MessageDestinationType Destination_ILLEGAL = swigValues[5];
}
