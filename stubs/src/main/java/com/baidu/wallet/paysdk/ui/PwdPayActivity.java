// Stand-in for the wallet SDK's payment-password page (com.baidu.wallet.paysdk.ui.PwdPayActivity).
// The wallet service is not reachable here: the page closes at once, cancelled, and nothing is
// paid or withdrawn.
package com.baidu.wallet.paysdk.ui;

import android.app.Activity;
import android.os.Bundle;

public class PwdPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
