// Stand-in for the wallet SDK's top-up quota answer (com.baidu.wallet.balance.datamodel
// .BalanceChargeQuotaCheckResponse), which comes from the wallet service.
package com.baidu.wallet.balance.datamodel;

public class BalanceChargeQuotaCheckResponse {
    /** Account level: 0 when the user has no verified identity. */
    public int account_level = -1;
    /** "1" when the amount is over the user's quota. */
    public String exceed_quota;
    public String auth_prompt;
    public String quota_prompt;
    public String quota_process_url;
    public String service_type;

    public boolean isLevelZero() {
        return account_level == 0;
    }

    public boolean isExceedQuota() {
        return "1".equals(exceed_quota);
    }

    public String getAuthPrompt() {
        return auth_prompt;
    }

    public String getQuotaPrompt() {
        return quota_prompt;
    }

    public String getQuotaProcessUrl() {
        return quota_process_url;
    }

    public String getServiceType() {
        return service_type;
    }
}
