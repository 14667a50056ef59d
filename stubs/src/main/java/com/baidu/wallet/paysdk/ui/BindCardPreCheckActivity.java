// Stand-in for the wallet SDK's card-binding page (com.baidu.wallet.paysdk.ui
// .BindCardPreCheckActivity). The wallet service is not reachable here, so the page closes at once.
package com.baidu.wallet.paysdk.ui;

import android.app.Activity;
import android.os.Bundle;

public class BindCardPreCheckActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
