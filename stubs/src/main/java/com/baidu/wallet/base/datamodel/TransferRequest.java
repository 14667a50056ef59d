// Stand-in for the wallet SDK's transfer request data (com.baidu.wallet.base.datamodel
// .TransferRequest); the wallet service that would take it is not reachable here.
package com.baidu.wallet.base.datamodel;

public class TransferRequest {
    public int mTransferType;
}
