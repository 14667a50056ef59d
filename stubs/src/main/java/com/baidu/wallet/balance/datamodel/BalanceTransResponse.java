// Stand-in for the wallet SDK's balance-history answer (com.baidu.wallet.balance.datamodel
// .BalanceTransResponse), which comes from the wallet service.
package com.baidu.wallet.balance.datamodel;

import java.io.Serializable;

public class BalanceTransResponse implements Serializable {
    public AccountInfo[] account_info;
    public int total_count;

    public static class AccountInfo implements Serializable {
        public String amount;
        /** 1 money out, 2 money in. */
        public int behav;
        public String date;
        public String mCreateTime;
        public String remark;
        public String trans_di;
        public String trans_type_name;
        public String annotation_url;
    }
}
