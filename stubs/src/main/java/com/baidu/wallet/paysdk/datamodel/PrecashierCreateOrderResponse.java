// Stand-in for the wallet SDK's pre-cashier order answer (com.baidu.wallet.paysdk.datamodel
// .PrecashierCreateOrderResponse), which comes from the wallet service.
package com.baidu.wallet.paysdk.datamodel;

public class PrecashierCreateOrderResponse {
}
