// Stand-in for the wallet SDK's top-up tips answer (com.baidu.wallet.balance.datamodel
// .RechargePromptResponse), which comes from the wallet service.
package com.baidu.wallet.balance.datamodel;

public class RechargePromptResponse {
    public String licai_prompt;
    public String customer_service_copy;
    public String customer_service_icon;
    public String customer_service_url;
}
