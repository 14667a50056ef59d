/*
 * Screen for a second call that rings while another call is already going on. It registers itself
 * with VoiceManager for as long as it exists and shows the ringing caller's name from
 * VoiceManager's incoming call. It also tells VoiceManager whenever it comes to or leaves the
 * foreground. Answering goes to CallInteractor2, and declining sends a decline request for the
 * incoming call; both close the screen.
 */
package com.baidu.hi.voice.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.qr.R;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.multimedia.IncomingCall;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.request.DeclineRequest;

/**
 * 通话中的第二个来电：可以接听（结束当前通话）或拒绝
 */
public class AnotherIncomingCall extends BaseActivity {

    private TextView nameView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_another_incoming_call;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initView(Context context) {
        nameView = (TextView) findViewById(R.id.another_incoming_name);
    }

    @Override
    protected void initParam(Context context) {
        // Registered before the null check, so even the early finish below goes through onDestroy,
        // which unregisters it.
        VoiceManager.getInstance().setAnotherIncomingCallActivity(this);
        IncomingCall call = VoiceManager.getInstance().getIncomingCall();
        // With no incoming call left there is nothing to show, so the screen closes at once.
        if (call == null) {
            finish();
            return;
        }
        if (call.getLastParticipant() != null) {
            nameView.setText(call.getLastParticipant().getDisplayName());
        }
    }

    @Override
    protected void initListener(Context context) {
        findViewById(R.id.another_incoming_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallInteractor2.getInstance().acceptAnotherIncomingCall();
                finish();
            }
        });
        findViewById(R.id.another_incoming_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The incoming call is read again at click time rather than kept from start. If it
                // is gone, only the screen closes.
                IncomingCall call = VoiceManager.getInstance().getIncomingCall();
                if (call != null) {
                    // Mode -1: the second call is not the current call, so no mode is matched.
                    CallInteractor2.getInstance().rejectCall(new DeclineRequest(call.getConfType(), call.getId(),
                            call.getCid(), -1, 3, false));
                }
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        VoiceManager.getInstance().onAnotherIncomingCallUiShowing(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VoiceManager.getInstance().onAnotherIncomingCallUiShowing(false);
    }

    @Override
    protected void onDestroy() {
        // Cleared without checking, unlike the in-call screen, which clears only while it is still
        // the registered one.
        VoiceManager.getInstance().setAnotherIncomingCallActivity(null);
        super.onDestroy();
    }
}
