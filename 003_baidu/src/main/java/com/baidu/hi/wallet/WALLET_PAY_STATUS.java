/*
 * Maps integer pay results to four named states, each with a fixed message.
 */
package com.baidu.hi.wallet;

/**
 * 钱包支付结果: the pay SDK's result code as the lucky money flow reads it.
 */
public enum WALLET_PAY_STATUS {
    SUCCESS(0, "支付成功"),
    PAYING(1, "支付处理中"),
    CANCEL(2, "支付取消"),
    ERROR(-1, "支付失败");

    private final int code;
    private final String msg;

    WALLET_PAY_STATUS(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * A code no entry holds gives ERROR, so an unknown result is never taken as paid.
     */
    public static WALLET_PAY_STATUS parse(int code) {
        // A linear scan over four entries: parse(2) gives CANCEL, while parse(7) falls through to
        // ERROR, as -1 itself does.
        for (WALLET_PAY_STATUS status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return ERROR;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
