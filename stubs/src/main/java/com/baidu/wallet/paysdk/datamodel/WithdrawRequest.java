// Stand-in for the wallet SDK's withdrawal request data (com.baidu.wallet.paysdk.datamodel
// .WithdrawRequest); the wallet service that would take it is not reachable here.
package com.baidu.wallet.paysdk.datamodel;

public class WithdrawRequest {
    /** The amount in fen. */
    public String mAmount;
    public WithdrawInfoResponse.FastPayCardInfo mSelectedCard;

    public String getRequestId() {
        return "key_withdraw_request";
    }
}
