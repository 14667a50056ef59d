/*
 * Settings screen with a switch that turns gesture verification on or off, and an edit row that is
 * visible only while the switch is on. The presenter, built in onCreate with this activity as its
 * view, checks the gesture on every onStart and answers through showBeepModify or hintBeepModify,
 * which set the switch from code. User actions go to the presenter instead: turning the switch on
 * calls wipeBeepData, turning it off calls pullVerifyRequest, and clicking the edit row calls
 * modifyGesture. The isChanged flag stops switch changes made from code from reaching the
 * presenter.
 */
package com.baidu.hi.beep;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.beep.presenter.BeepGestureController;
import com.baidu.hi.beep.presenter.BeepGesturePresenter;
import com.baidu.hi.beep.presenter.BeepModifyView;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.Switch;

public class BeepGestureActivity extends BaseActivity implements BeepModifyView {

    private static final String TAG = "BeepGestureActivity";
    private Switch beepGestureSwitch;
    private ViewGroup beepGestureEdit;

    BeepGestureController beepGesturePresenter;

    /**
     * Set just before a code-driven setChecked that flips the switch, and cleared by the change
     * listener once it fires.
     */
    boolean isChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beepGesturePresenter = new BeepGesturePresenter(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.beep_activity_gesture;
    }

    @Override
    protected void initView(Context context) {
        beepGestureSwitch = (Switch) findViewById(R.id.beep_gesture_switch);
        beepGestureEdit = (ViewGroup) findViewById(R.id.beep_gesture_edit);
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        beepGestureEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beepGesturePresenter.modifyGesture();
            }
        });
        beepGestureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.D(TAG, "---beepGestureSwitch--" + isChecked);

                // skip the presenter when the change came from showBeepModify/hintBeepModify
                if (!isChanged) {
                    if (isChecked) {
                        beepGesturePresenter.wipeBeepData();
                    } else {
                        beepGesturePresenter.pullVerifyRequest();
                    }
                }
                // Cleared after every callback so the next user toggle reaches the presenter.
                isChanged = false;
            }
        });
    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the switch and edit row are refreshed when the screen comes back
        // into view.
        beepGesturePresenter.checkGesture();
    }

    @Override
    public void showBeepModify() {
        // Example: if the switch is off, isChanged becomes true and setChecked(true) flips it; if
        // it is already on, isChanged stays false.
        isChanged = !beepGestureSwitch.getChecked();
        LogUtil.D(TAG, "---showBeepModify--" + isChanged);
        beepGestureSwitch.setChecked(true);
        beepGestureEdit.setVisibility(View.VISIBLE);
    }

    @Override
    public void hintBeepModify() {
        // Mirror of showBeepModify: the flag is true only when the switch is on and is about to be
        // turned off.
        isChanged = beepGestureSwitch.getChecked();
        LogUtil.D(TAG, "---hintBeepModify--" + isChanged);
        beepGestureSwitch.setChecked(false);
        beepGestureEdit.setVisibility(View.GONE);
    }
}
