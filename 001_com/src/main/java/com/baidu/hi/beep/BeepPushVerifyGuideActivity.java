/*
 * Guide screen for push verification. initParam reads the type from the intent and marks the beep
 * guide as disabled through PreferenceUtil each time the screen is set up. pushVerify closes the
 * screen and starts BeepLogic security certification with that type.
 */
package com.baidu.hi.beep;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.beep.auth.BeepLogic;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.push.R;

public class BeepPushVerifyGuideActivity extends BaseActivity {
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.beep_activity_push_verify_guide;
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
        // Defaults to 126 when missing; type 11129 swaps the info text for beep_gesture_verify_qr.
        type = getIntent().getIntExtra(BeepGuideActivity.TYPE, 126);
        if (type == 11129) {
            ((TextView) findViewById(R.id.info)).setText(com.baidu.hi.email.R.string.beep_gesture_verify_qr);
        }
        PreferenceUtil.disableBeepGuide();
    }

    public void pushVerify(View view) {
        finish();
        BeepLogic.getInstance().toSecurityCertification(this, type);
    }

    @Override
    public void finish() {
        BeepLogic.getInstance().setVerifying(false);
        super.finish();
        // Called after super.finish so the screen closes with the slide-out-to-bottom animation.
        overridePendingTransition(R.anim.no_anin, R.anim.slide_out_to_bottom);
    }
}
