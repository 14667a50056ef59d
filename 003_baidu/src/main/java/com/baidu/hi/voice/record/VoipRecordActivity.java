/*
 * Shows the call record pages and, above them, a bar for any ongoing voice call. A presenter built
 * in onCreate loads the records when the view is set up and again on each record-change bus event,
 * and two buttons swap the page fragment in the container. While resumed, the activity listens to
 * VoiceManager call-state and member-leave events and redraws the bar; for a connected call the
 * bar runs a one-second timer that writes the elapsed time. Tapping the bar opens the in-call
 * screen, and a RESULT_OK coming back from it closes this screen.
 */
package com.baidu.hi.voice.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.eapp.event.VoipEventRecordChange;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.voice.presenter.CallEventListeners;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.entities.VoiceCall.CallState;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.record.manager.VoiceRecordManager;
import com.baidu.hi.voice.utils.CallTimer;
import com.baidu.hi.voice.view.InCallActivity;
import com.baidu.hi.widget.NaviBar;
import com.squareup.otto.Subscribe;

public class VoipRecordActivity extends BaseActivity implements CallEventListeners.StateChangeListener,
        CallEventListeners.MemberLeaveListener {

    /**
     * Tick period of the call timer, one second, so the shown elapsed time advances once per
     * second.
     */
    private static final long CALL_TIME_UPDATE_INTERVAL = 1 * DateUtils.SECOND_IN_MILLIS;

    /**
     * Request code for launching InCallActivity; onActivityResult matches it to decide whether to
     * finish.
     */
    public static final int REQUEST_CODE = 10000;

    private static final String TAG = "VoipRecordActivity";

    // call time in voice call active bar
    private CallTimer mCallTimer;

    /**
     * Fragment host whose top margin showVoipBar shifts to make room for the call bar.
     */
    private FrameLayout container;

    private View voiceCallActiveBar;
    private TextView voiceCallActiveBarDesc;
    private TextView voiceCallActiveBarTimer;


    private VoipRecordPresenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voip_record;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initParam(Context context) {
    }

    @Override
    protected void initView(Context context) {
        container = (FrameLayout) findViewById(R.id.container);

        voiceCallActiveBar = findViewById(R.id.voice_call_active_bar);
        voiceCallActiveBarDesc = (TextView) findViewById(R.id.voice_call_active_bar_desc);
        voiceCallActiveBarTimer = (TextView) findViewById(R.id.voice_call_active_bar_timer);

        final NaviBar navi = (NaviBar) findViewById(R.id.navibar_layout);
        navi.setTitle(getString(R.string.call));
        navi.setForwardVisibility(View.GONE);
        navi.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loads the records as soon as the views exist; mPresenter must already be set, which
        // onCreate does before calling super.onCreate.
        mPresenter.start();

        findViewById(R.id.voice_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(0);
            }
        });

        View dialBtn = findViewById(R.id.dial_btn);
        // The dial button is hidden when dialing is disabled; its listener is still attached but
        // cannot be tapped while gone.
        if(!EappManager.getInstance().isDialEnabled()){
            dialBtn.setVisibility(View.GONE);
        }
        dialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the in-call screen closes the record list as well; other
        // results leave it open.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenter and bus registration come before super.onCreate so both are ready if the base
        // class runs initView during it.
        mPresenter = new VoipRecordPresenter(this);
        HiApplication.getInstance().registerBus(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initListener(Context context) {
        voiceCallActiveBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(VoipRecordActivity.this, InCallActivity.class),
                        REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerBus call in onCreate, so record-change events stop once the
        // activity is destroyed.
        HiApplication.getInstance().unregisterBus(this);
        super.onDestroy();
    }

    @Override
    public void onMemberLeaved(VoiceCall callInfo, Participant leaverUsers) {
        LogUtil.D(TAG, "onMemberLeaved() ");
        updateVoiceCallActiveBar(true);
    }

    @Subscribe
    public void onRecordChanged(VoipEventRecordChange event) {
        // Reruns the presenter load so the list reflects the changed records.
        mPresenter.start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are added here and removed in onStop; the bar is then redrawn because the call
        // may have changed while the screen was hidden.
        VoiceManager.getInstance().addStateChangeListener(this);
        VoiceManager.getInstance().addMemberLeaveListener(this);
        updateVoiceCallActiveBar(true);
        // Seeing the records clears the unread count on the main screen's call button.
        VoiceRecordManager.getInstance().markAllRead();
    }

    @Override
    public void onStateChange(VoiceCall callInfo) {
        LogUtil.D(TAG, "onStateChange() " + callInfo.getState());
        CallState state = callInfo.getState();
        // Active states show or refresh the bar and DISCONNECTED hides it; any other state leaves
        // the bar as it is.
        if (CallState.isActive(state)) {
            updateVoiceCallActiveBar(true);
        } else if (state == CallState.DISCONNECTED) {
            updateVoiceCallActiveBar(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        VoiceManager.getInstance().removeStateChangeListener(this);
        VoiceManager.getInstance().removeMemberLeaveListener(this);

        // Hiding the bar here also cancels the call timer so it stops ticking while the screen is
        // not visible.
        updateVoiceCallActiveBar(false);
    }

    public void showVoipBar(boolean showVoipBar) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // Top margin is 42dp when asked for or when the call bar is already visible, otherwise 0;
        // e.g. bar gone and showVoipBar false gives top 0. The bottom is always pulled down 6dp.
        int top = showVoipBar || voiceCallActiveBar.getVisibility() == View.VISIBLE
                ? MiscUtils.dpToPx(42) : 0;
        lp.setMargins(0, top, 0, MiscUtils.dpToPx(-6));
        container.setLayoutParams(lp);
    }

    public void switchFragment(final int tabIndex) {
        // Posted to the UI thread so callers on any thread can switch pages; tab 0 is the voice
        // records, tab 1 the dial page.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // Each switch replaces the current fragment in the container. commitAllowingStateLoss
                // lets this run after state is saved, at the cost of losing the change on restore.
                transaction.replace(R.id.container, VoipRecordPageFactory.getInstance(tabIndex));
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * update the call time shown in the voice call active bar
     */
    void updateCallTime() {
        LogUtil.D(TAG, "updateCallTime");

        // With no current call, the periodic updates have nothing to show, so the timer is
        // stopped.
        VoiceCall callInfo = VoiceManager.getInstance().getCurrentCall();
        if (callInfo == null) {
            mCallTimer.cancel();
        } else if (callInfo.getState() == CallState.CONNECTED &&
                (callInfo.isDoubleCall() || (callInfo.countActiveMembers() > 0))) {
            // Elapsed seconds since the call entered its current state, on the same
            // elapsedRealtime clock; e.g. 125000 ms elapsed gives 125 s, which formatElapsedTime
            // turns into "02:05".
            long starttime = callInfo.getStateChangeTime();
            long nowtime = SystemClock.elapsedRealtime();
            long duration = (nowtime - starttime) / 1000;
            String callTime = DateUtils.formatElapsedTime(duration);
            voiceCallActiveBarTimer.setText(callTime);
            // The formatted text is also stored on the call object, so the duration is kept beyond
            // this screen's display.
            callInfo.setDuration(callTime);
        }
    }

    /**
     * update voice call active bar as per the call status
     *
     * @param show
     *            show voice call active bar or hide it.
     */
    void updateVoiceCallActiveBar(boolean show) {
        LogUtil.D(TAG, "updateVoiceCallActiveBar");
        // Any running timer is dropped first, so each redraw starts from a clean state and a new
        // timer is created only for a connected call.
        if (mCallTimer != null) {
            mCallTimer.cancel();
            mCallTimer = null;
        }

        if (!show) {
            voiceCallActiveBar.setVisibility(View.GONE);
        } else {
            // Defaults before the state checks: empty timer text and the arrow icon, which stays
            // unless a connected call replaces it with the clock.
            voiceCallActiveBarTimer.setText("");
            voiceCallActiveBarTimer.setBackgroundResource(R.drawable.go_next);

            VoiceCall callInfo = VoiceManager.getInstance().getCurrentCall();
            // The bar is made visible only for an active current call; with no call or an inactive
            // one its visibility is left unchanged.
            if (show && callInfo != null && CallState.isActive(callInfo.getState())) {
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.voice_call)).append(" ");
                // While still calling, the text depends on the kind of call: the outgoing-call
                // string for a two-person call, or the waiting-to-join string for a multi-party
                // one.
                if (CallState.isCalling(callInfo.getState())) {
                    if (callInfo.isDoubleCall()) {
                        sb.append(getString(R.string.notification_outgoing_call));
                    } else {
                        sb.append(getString(R.string.voice_outgoing_call_waiting_join_multi));
                    }
                } else if (callInfo.getState() == CallState.CONNECTED) {
                    // A connected call starts the clock only when it is two-person or at least one
                    // other member is active; otherwise it still reads as waiting, with the arrow
                    // icon.
                    if (callInfo.isDoubleCall() || callInfo.countActiveMembers() > 0) {
                        voiceCallActiveBarTimer.setBackgroundResource(0);
                        if (mCallTimer == null) {
                            mCallTimer = new CallTimer(new CallTimer.CallTimerTask() {
                                @Override
                                public void onTick() {
                                    updateCallTime();
                                }
                            });
                        }
                        mCallTimer.start(CALL_TIME_UPDATE_INTERVAL);
                    } else {
                        sb.append(getString(R.string.voice_outgoing_call_waiting_join_multi));
                        voiceCallActiveBarTimer.setBackgroundResource(R.drawable.go_next);
                    }
                } else if (callInfo.getState() == CallState.DISCONNECTED) {
                    voiceCallActiveBar.setVisibility(View.GONE);
                }
                voiceCallActiveBarDesc.setText(sb.toString());
                voiceCallActiveBar.setVisibility(View.VISIBLE);
            }
        }

        // The container margin is recomputed after each redraw, using the message bar's visibility
        // together with the call bar's.
        boolean messageShown = findViewById(R.id.layout_message_bar).getVisibility() == View.VISIBLE;
        showVoipBar(messageShown);
    }
}
