/*
 * Guide screen shown before security authentication. initParam reads the verification type and
 * request code from the intent. toSecurityGuide closes this screen and passes both values to
 * CorpLogic.startAuthActivity. Every finish clears the verifying flag in BeepLogic.
 */
package com.baidu.hi.beep;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.beep.auth.BeepLogic;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.email.R;

public class BeepGuideActivity extends BaseActivity {

    public static final String TYPE = "type";
    public static final String REQUEST_CODE = "request_code";
    private int type;
    private int requestCode;

    @Override
    protected int getLayoutId() {
        return R.layout.beep_activity_guide;
    }

    @Override
    protected void initView(Context context) {

    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {

    }

    @Override
    protected void initParam(Context context) {
        // Type defaults to 125 and request code to -1 when the extras are missing; type 11128
        // switches the guide text to the beep_guide_eapp string.
        type = getIntent().getIntExtra(TYPE, 125);
        requestCode = getIntent().getIntExtra(REQUEST_CODE, -1);
        if (type == 11128) {
            ((TextView) findViewById(R.id.guide)).setText(R.string.beep_guide_eapp);
        }
    }

    public void toSecurityGuide(View view) {
        finish();
        CorpLogic.getInstance().startAuthActivity(this, type, requestCode);
    }

    @Override
    public void finish() {
        // Runs on any finish call, including the one in toSecurityGuide, so the flag is already
        // false when the auth activity starts.
        BeepLogic.getInstance().setVerifying(false);
        super.finish();
    }
}
