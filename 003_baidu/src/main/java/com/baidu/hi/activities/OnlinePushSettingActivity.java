/*
 * Settings screen for the online push switch while a desktop peer is connected, with buttons to
 * sign the desktop out and to jump to a fixed chat. It closes itself whenever no desktop peer is
 * present, both on start and when its handler message arrives. A switch change is saved through
 * SettingLogic, broadcast as a UI event and logged, and the status icon follows the switch.
 * Messages reach the activity through a handler that holds it only weakly.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.bean.command.UserSetDeviceCommand;
import com.baidu.hi.common.MultiPeerUtil;
import com.baidu.hi.entity.ClientInfo;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.net2.HybridPushManager;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.widget.Switch;

import java.lang.ref.WeakReference;

public class OnlinePushSettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "OnlinePushSettingActiviy";
    private final Handler handler = new PushSettingHandler(this);
    private Switch pushSwitch;
    private ImageView statusIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_push_setting;
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }
    /**
     * Returns true after calling finish when MultiPeerUtil reports no desktop peer, so callers can
     * stop setting up a screen that is already closing.
     */
    private boolean exit() {
        if( MultiPeerUtil.getInstance().getDesktopPeer() == null ){
            finish();
            return true;
        }
        return false;
    }
    void handleMessage(Message msg) {
        switch (msg.what) {
            // On this message the screen re-checks the desktop peer and closes if it has gone; the
            // return value is not needed here.
            case 262146:
                exit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initListener(Context context) {
        findViewById(R.id.btn_exit_desktop).setOnClickListener(this);
        findViewById(R.id.btn_file_assistant).setOnClickListener(this);
        pushSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initParam(Context context) {
        // With no desktop peer, the stored switch value is never read.
        if( exit() ){
            return;
        }
        UserSetDeviceCommand.ONLINE_PUSH_SWITCH push = SettingLogic.getInstance().getOnlinePushSwitch();
        // A null stored setting leaves the switch and icon as the layout defines them. A value of
        // 1 means on, and any other value means off.
        if(push != null){
            if(push.getValue() == 1) {
                pushSwitch.setCheckedFast(true);
                statusIcon.setImageResource(R.drawable.ic_online_push_switch_open);
            } else {
                pushSwitch.setCheckedFast(false);
                statusIcon.setImageResource(R.drawable.ic_online_push_switch_close);
            }
        }
    }

    @Override
    protected void initView(Context context) {
        pushSwitch = (Switch)findViewById(R.id.switch_push);
        statusIcon = (ImageView)findViewById(R.id.icon_status);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtil.d(TAG, "onCheckedChanged->" + isChecked);
        // The switch stays locked for the whole update, so both the early return and the normal
        // end unlock it.
        pushSwitch.lockSwitch();
        if(!NetworkUtil.checkNetworkWithToast()) {
            // Without a network, the toggle is undone by restoring the opposite of the new state,
            // and nothing is saved or broadcast.
            pushSwitch.setCheckedFast(!isChecked);
            pushSwitch.unlockSwitch();
            return;
        }
        SettingLogic.getInstance().setOnlinePushSwitch(isChecked ? UserSetDeviceCommand.ONLINE_PUSH_SWITCH.ONLINE_PUSH_OPEN
                                                        : UserSetDeviceCommand.ONLINE_PUSH_SWITCH.ONLINE_PUSH_CLOSE);
        // When the user's push flag is set, the hybrid push manager is re-run through its
        // login-success path after the setting changes.
        if( HiApplication.userInfo != null && HiApplication.userInfo.push ) {
            HybridPushManager.getInstance().onLoginSuccess(HiApplication.context);
        }
        // The broadcast carries the value read back from SettingLogic after saving, not isChecked
        // directly.
        UIEvent.getInstance().sendWithArg(131122,
                SettingLogic.getInstance().getOnlinePushSwitch().getValue());
        if (isChecked) {
            statusIcon.setImageResource(R.drawable.ic_online_push_switch_open);
        }else {
            statusIcon.setImageResource(R.drawable.ic_online_push_switch_close);
        }
        ActionLogUtil.logOnlinePushSwitch();
        pushSwitch.unlockSwitch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit_desktop:
                DialogManager.getInstance().showTextConfirmDialog(null
                        , getString(R.string.multi_peer_manager_exit_prompt)
                        , getString(R.string.cancel)
                        , getString(R.string.ok), new DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                // Without a network, the confirm button does nothing beyond
                                // returning true, so no exit request is sent.
                                if( !NetworkUtil.checkNetworkWithToast() ){
                                    return true;
                                }
                                // The peer is fetched again at confirm time because it may have
                                // disconnected while the dialog was open; a null peer skips the
                                // exit call.
                                ClientInfo user = MultiPeerUtil.getInstance().getDesktopPeer();
                                if(user != null) {
                                    LoginLogic.getInstance().exitDesktop(user);
                                    ActionLogUtil.logExitDesktop();
                                }
                                return true;
                            }
                        });
                break;
            case R.id.btn_file_assistant:
                // Closes this screen first, then starts Chat with a fixed user id, chat intent
                // type 1 and zero unread messages.
                finish();
                IntentUtil.startActivityWithExtras(this, Chat.class, "chatUserImid", 2248282820L,
                        "chat_intent_type", 1, "chat_unread_nums", 0);
                ActionLogUtil.logFileAssistantClick();
                break;
        }
    }

    /**
     * Forwards every message to the activity's own handleMessage, and drops it once the activity
     * has been collected.
     */
    private static class PushSettingHandler extends Handler {
        private final WeakReference<OnlinePushSettingActivity> activityRef;
        PushSettingHandler(OnlinePushSettingActivity activity) {
            this.activityRef = new WeakReference<OnlinePushSettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final OnlinePushSettingActivity activity = activityRef.get();
            if(activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }
}
