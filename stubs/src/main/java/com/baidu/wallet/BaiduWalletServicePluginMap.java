// Stand-in for the wallet SDK's plug-in table (com.baidu.wallet.BaiduWalletServicePluginMap): no
// wallet plug-in or service is installed here.
package com.baidu.wallet;

public class BaiduWalletServicePluginMap {
    private static final BaiduWalletServicePluginMap INSTANCE = new BaiduWalletServicePluginMap();

    public static BaiduWalletServicePluginMap getInstance() {
        return INSTANCE;
    }

    public boolean isPluginExist(String name) {
        return false;
    }

    public boolean isServiceIdExist(long serviceId) {
        return false;
    }
}
