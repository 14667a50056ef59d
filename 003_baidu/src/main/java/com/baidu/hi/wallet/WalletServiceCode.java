/*
 * One entry per service opened directly; getType gives the code string, so BALANCE gives
 * "balance".
 */
package com.baidu.hi.wallet;

/**
 * The wallet services the app opens directly, with the service code the wallet SDK knows them by.
 */
public enum WalletServiceCode {
    BALANCE("balance");

    private final String type;

    WalletServiceCode(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
