// Stand-in for the wallet SDK's home-page settings (com.baidu.wallet.home.datamodel
// .HomeCfgResponse), which the SDK fetches from the wallet service; here one group's data.
package com.baidu.wallet.home.datamodel;

public class HomeCfgResponse {

    public static class ConfigData {
        public String group_name;

        public String getGroup_name() {
            return group_name;
        }
    }
}
