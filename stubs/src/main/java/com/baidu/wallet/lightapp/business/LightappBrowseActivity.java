// Stand-in for the wallet SDK's light-app browser (com.baidu.wallet.lightapp.business
// .LightappBrowseActivity), which opens a wallet page given as "jump_url". The wallet service is
// not reachable here, so the page closes at once.
package com.baidu.wallet.lightapp.business;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class LightappBrowseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LightappBrowseActivity", "wallet page not available: " + getIntent().getStringExtra("jump_url"));
        finish();
    }
}
