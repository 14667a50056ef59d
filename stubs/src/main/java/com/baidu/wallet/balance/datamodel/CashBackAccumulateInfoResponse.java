// Stand-in for the wallet SDK's cash-back answer (com.baidu.wallet.balance.datamodel
// .CashBackAccumulateInfoResponse), which comes from the wallet service.
package com.baidu.wallet.balance.datamodel;

import java.io.Serializable;

public class CashBackAccumulateInfoResponse implements Serializable {
    public CashBackItem[] detail;
    public String total_amount;
    public int total_count;

    public static class CashBackItem implements Serializable {
        public String amount;
        public int behav;
        public String date;
        public String remark;
        public String type_name;
        public String banner_url;
    }
}
