// Stand-in for the wallet SDK's receive-transfer request data (com.baidu.wallet.personal.datamodel
// .TransfRecvRequest); the wallet service that would take it is not reachable here.
package com.baidu.wallet.personal.datamodel;

public class TransfRecvRequest {
    public String recvAmount;
    public String idt;
    public String recv_card_num;
    public String phone;
    public String sms_code;
    public boolean isGatheringSuccess;
}
