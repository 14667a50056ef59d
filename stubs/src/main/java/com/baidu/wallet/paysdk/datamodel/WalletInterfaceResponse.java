// Stand-in for the wallet SDK's entry list answer (com.baidu.wallet.paysdk.datamodel
// .WalletInterfaceResponse), which comes from the wallet service.
package com.baidu.wallet.paysdk.datamodel;

public class WalletInterfaceResponse {
    public Object login_data;
    public Object unlogin_data;

    /** One wallet entry: 1 a wallet web page, 2 an outside page, 3 a wallet service. */
    public static class WalletModuleData {
        public int type;
        public String link_addr;

        public boolean needAnim() {
            return true;
        }
    }
}
