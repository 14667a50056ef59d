/*
 * Call screen driven by VoiceManager. It registers itself there on start and redraws from the
 * current VoiceCall whenever VoiceManager or the network reports a change. On destroy it
 * unregisters only if it is still the registered screen. updateUiLayout is the one place that maps
 * a call to its name, state text and answer button. ProximitySensor toggles a cover view through
 * setProximitySensorNearby, and dismissKeyguard switches the lock screen flags.
 */
package com.baidu.hi.voice.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.multimedia.NetworkStatus;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.utils.VoiceContactResolver;

/**
 * 通话界面：显示通话对象和状态，来电时可接听，任何时候可挂断。VoiceManager 在通话开始时打开它，
 * 通话结束时关闭它。
 */
public class InCallActivity extends BaseActivity {

    private static final String TAG = "InCallActivity";

    private TextView nameView;

    private TextView stateView;

    private Button answerButton;

    private Button hangUpButton;

    private View proximityCover;

    private Dialog pendingDialog;

    private boolean proximitySensorNearby = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_in_call;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initView(Context context) {
        nameView = (TextView) findViewById(R.id.in_call_name);
        stateView = (TextView) findViewById(R.id.in_call_state);
        answerButton = (Button) findViewById(R.id.in_call_answer);
        hangUpButton = (Button) findViewById(R.id.in_call_hang_up);
        proximityCover = findViewById(R.id.in_call_proximity_cover);
    }

    @Override
    protected void initParam(Context context) {
        // Registered first, then drawn from whatever call VoiceManager holds now. With no current
        // call, the views keep their layout defaults.
        VoiceManager.getInstance().setInCallActivity(this);
        updateUiLayout(VoiceManager.getInstance().getCurrentCall());
    }

    @Override
    protected void initListener(Context context) {
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a click after the call is gone does nothing.
                VoiceCall call = VoiceManager.getInstance().getCurrentCall();
                if (call == null) {
                    return;
                }
                // A one-to-one call is answered through its caller, a multi call by its call mode.
                if (call.isDoubleCall()) {
                    VoiceManager.getInstance().requestJoinConf(call.getId());
                } else {
                    CallInteractor2.getInstance().accept(call.getCallMode());
                }
            }
        });
        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen does not finish itself here.
                VoiceManager.getInstance().endCall(1, false, false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        VoiceManager.getInstance().onInCallUiShowing(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VoiceManager.getInstance().onInCallUiShowing(false);
    }

    @Override
    protected void onDestroy() {
        dismissPendingDialogs();
        // A newer call screen may already have registered. Clearing only when this is still the
        // registered screen keeps that newer link.
        if (VoiceManager.getInstance().getInCallActivity() == this) {
            VoiceManager.getInstance().setInCallActivity(null);
        }
        super.onDestroy();
    }

    /**
     * Shows the call's peer or conference name and its state; the answer button only while the
     * call rings in.
     */
    public void updateUiLayout(VoiceCall call) {
        if (call == null) {
            return;
        }
        // A two-party call with a known peer shows the peer's name. Any other call, or a two-party
        // call without a current party, is named by resolving the call id.
        if (call.isDoubleCall() && call.getCurrentParty() != null) {
            nameView.setText(call.getCurrentParty().getDisplayName());
        } else {
            nameView.setText(VoiceContactResolver.getInstance().getDisplayName(call.getId()));
        }
        int stateText;
        // INCOMING and DISCONNECTED are tested before isCalling, so even if isCalling covered
        // either one, the more specific text would win. Every other state counts as ongoing.
        if (call.getState() == VoiceCall.CallState.INCOMING) {
            stateText = R.string.voice_call_incoming;
        } else if (call.getState() == VoiceCall.CallState.DISCONNECTED) {
            stateText = R.string.voice_call_ended;
        } else if (VoiceCall.CallState.isCalling(call.getState())) {
            stateText = R.string.notification_outgoing_call;
        } else {
            stateText = R.string.voice_call_ongoing;
        }
        stateView.setText(stateText);
        // Hidden in every other state, so a call that is answered or ends loses the button on the
        // next redraw.
        answerButton.setVisibility(call.getState() == VoiceCall.CallState.INCOMING ? View.VISIBLE : View.GONE);
    }

    public void notifyAddMemberCalleeState(VoiceCall call) {
        // Both callee notices redraw the whole screen from the given call.
        updateUiLayout(call);
    }

    public void notifyMultiCreateCalleeState(VoiceCall call) {
        updateUiLayout(call);
    }

    public void onStatusNotify(NetworkStatus status) {
        LogUtil.voip(TAG, "onStatusNotify: " + status.getStatus());
        // The status is only logged; the redraw takes the current call from VoiceManager, not from
        // the status.
        updateUiLayout(VoiceManager.getInstance().getCurrentCall());
    }

    public void onNetworkProbeResult(boolean hasPort) {
        LogUtil.voip(TAG, "onNetworkProbeResult: " + hasPort);
        updateUiLayout(VoiceManager.getInstance().getCurrentCall());
    }

    public void onFreeDataStatusChanged(boolean isLowSqr, boolean isUnlimitedData, boolean isDataConnected) {
        // Only logged; nothing on screen changes.
        LogUtil.voip(TAG, "onFreeDataStatusChanged lowSqr: " + isLowSqr + " unlimited: " + isUnlimitedData
                + " connected: " + isDataConnected);
    }

    /**
     * While the call rings in or goes on, the screen shows over the lock screen.
     */
    public void dismissKeyguard(boolean inCall) {
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        // The same three flags are added or cleared together, so turning the feature off releases
        // everything that was turned on.
        if (inCall) {
            getWindow().addFlags(flags);
        } else {
            getWindow().clearFlags(flags);
        }
    }

    public void dismissPendingDialogs() {
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
        // Reset even when the dialog was no longer showing.
        pendingDialog = null;
    }

    public boolean isProximitySensorNearby() {
        return proximitySensorNearby;
    }

    /**
     * Near the ear the screen is covered, so the cheek presses nothing.
     */
    public void setProximitySensorNearby(boolean nearby) {
        // Stored so that isProximitySensorNearby reports the same state the cover shows.
        proximitySensorNearby = nearby;
        proximityCover.setVisibility(nearby ? View.VISIBLE : View.GONE);
    }
}
