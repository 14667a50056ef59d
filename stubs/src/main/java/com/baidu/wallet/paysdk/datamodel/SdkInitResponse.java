// Stand-in for the wallet SDK's start-up settings (com.baidu.wallet.paysdk.datamodel
// .SdkInitResponse), which come from the wallet service; here none are set.
package com.baidu.wallet.paysdk.datamodel;

public class SdkInitResponse {
    private static final SdkInitResponse INSTANCE = new SdkInitResponse();

    /** "1" when payments should go to the installed pay app first. */
    public String rpcPayFirst;

    public static SdkInitResponse getInstance() {
        return INSTANCE;
    }

    /** The card-binding sign-in page for this source; none is known here. */
    public String getLoginUrl(String from) {
        return null;
    }
}
