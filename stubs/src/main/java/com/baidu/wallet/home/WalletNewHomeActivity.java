// Stand-in for the wallet SDK's home page (com.baidu.wallet.home.WalletNewHomeActivity). The wallet
// service is not reachable here, so the page closes at once; its widgets' handler stays unset.
package com.baidu.wallet.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class WalletNewHomeActivity extends Activity {
    /** Handles the home widgets' clicks while the page is open; never set here. */
    public static Handler widgetHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
