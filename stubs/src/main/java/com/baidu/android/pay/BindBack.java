// Stand-in for the pay SDK's card-binding callback (com.baidu.android.pay.BindBack).
package com.baidu.android.pay;

public interface BindBack {

    /**
     * @param statusCode 0 when a card was bound
     * @param desc       the SDK's description, may be null
     */
    void onBindResult(int statusCode, String desc);
}
