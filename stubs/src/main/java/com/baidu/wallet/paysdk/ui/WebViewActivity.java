// Stand-in for the wallet SDK's web page (com.baidu.wallet.paysdk.ui.WebViewActivity). Wallet pages
// don't open here: the page closes at once.
package com.baidu.wallet.paysdk.ui;

import android.app.Activity;
import android.os.Bundle;

public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
