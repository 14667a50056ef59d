// Stand-in for the wallet SDK's withdrawal page answer (com.baidu.wallet.paysdk.datamodel
// .WithdrawInfoResponse), which comes from the wallet service: its data fields.
package com.baidu.wallet.paysdk.datamodel;

import android.content.Context;

import java.io.Serializable;

public class WithdrawInfoResponse implements Serializable {
    public String available_amount;
    public String left_quota;
    public String quota_desc_url;
    public String auth_prompt;
    public String service_type;
    public String can_bind_card_flag;
    public String withdraw_sp_no;
    public String customer_service_copy;
    public String customer_service_icon;
    public String customer_service_url;
    public FastPayCardInfo[] fastpay_card_info;
    public BannerInfo banner_info;
    /** Account level: 0 when the user has no verified identity. */
    public int stark_account_level = -1;
    public String stark_prompt;
    public String promote_quota_url;
    /** Real-name state: 0 when the user has not been verified. */
    public int auth_status = -1;

    public static class BannerInfo implements Serializable {
        public String banner_switch;
        public String banner_msg;
        public String banner_url;
    }

    public static class FastPayCardInfo implements Serializable {
        public String account_no;
        public String bank_name;
        public String bank_url;
        public String bank_status;
        public String card_type;
        public String is_support;
        public String disabled_reason;
        public String maintained_msg;
        public String estimated_msg;

        public boolean isSupport() {
            return "1".equals(is_support);
        }
    }

    public boolean isNoOne() {
        return stark_account_level == 0;
    }

    public boolean isUnAuth() {
        return auth_status == 0;
    }

    public String getStark_prompt() {
        return stark_prompt;
    }

    public String getPromote_quota_url() {
        return promote_quota_url;
    }

    /** Keeps the answer where the SDK's next pages read it. */
    public void storeResponse(Context context) {
        com.baidu.wallet.core.beans.BeanRequestCache.getInstance().addBeanRequestToCache("key_withdraw_info", this);
    }
}
