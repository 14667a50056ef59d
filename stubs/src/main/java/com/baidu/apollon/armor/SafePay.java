// Stand-in for the wallet SDK's native payment-security engine (com.baidu.apollon.armor.SafePay),
// which can't be had here: it is never ready, so the SDK's start-up work that needs it is skipped.
package com.baidu.apollon.armor;

public class SafePay {
    private static final SafePay INSTANCE = new SafePay();

    public static SafePay getInstance() {
        return INSTANCE;
    }

    public boolean prepareCompleted() {
        return false;
    }
}
