// Stand-in for the wallet SDK's user answer (com.baidu.wallet.paysdk.datamodel
// .DirectPayContentResponse), which comes from the wallet service: the user's account data.
package com.baidu.wallet.paysdk.datamodel;

public class DirectPayContentResponse {
    public User user;

    public static class Account {
        /** Amounts in fen. */
        public String can_amount;
        public String virtual_amount;
        public String recv_create_time;
    }

    public static class User {
        public String login_name;
        public Account account;
        public int auth_status;
        public int stark_account_level;
        public String stark_auth_msg;
        public String stark_balance_msg;
        public String has_mobile_pwd;
        public String total_back_content;

        public boolean hasMobilePwd() {
            return "1".equals(has_mobile_pwd);
        }

        public String getTotalBackContent() {
            return total_back_content;
        }

        /** The service sends some fields encrypted; nothing is decrypted here. */
        public void decrypt() {
        }
    }
}
