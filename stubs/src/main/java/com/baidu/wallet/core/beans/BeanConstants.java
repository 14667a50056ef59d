// Stand-in for the wallet SDK's settings (com.baidu.wallet.core.beans.BeanConstants): channel and
// version that initWallet fills in.
package com.baidu.wallet.core.beans;

public class BeanConstants {
    public static final String VERSION_NO = "stub";
    /** Whether the bus-card (HCE) module is in the SDK; it is not. */
    public static final boolean INCLUDE_HCE = false;
    public static String CHANNEL_ID = "";
    public static String SDK_VERSION = "";
}
