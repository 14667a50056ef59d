// Stand-in for the wallet SDK's payment request data (com.baidu.wallet.paysdk.datamodel.PayRequest).
package com.baidu.wallet.paysdk.datamodel;

public class PayRequest {
    /** The order text. */
    public String mParams;
    private String payFrom;
    private String orderPrice;

    public String getPayFrom() {
        return payFrom;
    }

    public String getOrderPrice() {
        return orderPrice;
    }
}
