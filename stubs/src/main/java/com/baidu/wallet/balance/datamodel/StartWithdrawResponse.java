// Stand-in for the wallet SDK's withdrawal check answer (com.baidu.wallet.balance.datamodel
// .StartWithdrawResponse), which comes from the wallet service.
package com.baidu.wallet.balance.datamodel;

public class StartWithdrawResponse {
    public ViolationInfo violation_info;

    public static class ViolationInfo {
        public String strategy;
        public String prompt_msg;
        public String service_type;
    }
}
