// Stand-in for the wallet SDK's withdrawal answer (com.baidu.wallet.paysdk.datamodel
// .WithdrawResponse), which comes from the wallet service.
package com.baidu.wallet.paysdk.datamodel;

public class WithdrawResponse {
    public String estimated_msg;
    public String create_time;
    public String handle_time;
    public String success_time;
}
