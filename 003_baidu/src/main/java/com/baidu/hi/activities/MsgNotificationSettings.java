/*
 * Shows and edits message notification settings: push, message detail, sound, vibration,
 * press-enter-to-send, and an optional ignore-battery-optimization row. Stored settings are read
 * through DataLoader with this activity as the callback, so loadData does the work for each flag
 * and loadFinish applies the result to the switches. Every switch change arrives in
 * onCheckedChanged. For the four notification switches it records the new value in the static
 * isChecked field, then schedules a SET_* load that persists the value through SettingLogic and
 * informs HybridPushManager. HiApplication.userInfo is refreshed after each read or write. A
 * weakly referenced handler shows or hides the battery row and reloads settings when an update
 * message arrives.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.entity.UserInfo;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.net2.HybridPushManager;
import com.baidu.hi.utils.ApplicationInfoUtil;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.DeviceInfo;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.SystemIntentUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.widget.Switch;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 消息通知提醒设置页面
 */
public class MsgNotificationSettings extends BaseActivity implements OnClickListener,
        OnCheckedChangeListener, DataLoadCallback {

    /**
     * Flags passed to DataLoader and handled in loadData and loadFinish. GET_SETTING only
     * refreshes the global user info, the SETCHECKED variant also initialises the switches, and
     * the UPDATE variant refreshes the group-assistant label.
     */
    private static final int GET_SETTING = 200;
    private static final int GET_SETTING_WITH_SETCHECKED = 201;
    private static final int GET_SETTING_WITH_UPDATE = 202;

    /**
     * Flags for writing one notification switch; each of them takes its new value from the static
     * isChecked field.
     */
    private static final int SET_PUSH = 203;
    private static final int SET_SHOW_DETAIL = 204;
    private static final int SET_SOUND = 205;
    private static final int SET_SHOCK = 206;

    /**
     * Handler message codes that show or hide the battery-optimization row; the ENABLE code is
     * also matched as a request code in onActivityResult.
     */
    private static final int ENABLE_IGNORE_BATTERY_OPTIMIZATION_VIEW = 10001;
    private static final int DISABLE_IGNORE_BATTERY_OPTIMIZATION_VIEW = 10002;

    // 最近一次开关切换后的选中状态
    private static boolean isChecked;

    private static final SettingLogic mLogic = SettingLogic.getInstance();
    /**
     * Holds the settings loaded by the SETCHECKED and UPDATE flags; because it is static it is
     * shared by every instance of this page, and loadFinish and updateGroupAssistant read it
     * again.
     */
    private static UserInfo set;

    private Switch mMessagePushSetting;
    private Switch mMessageNotificationDetail;
    private Switch mSoundSetting, mShockSetting;
    private TextView useAssistantTv;

    private View mBatteryOptimizationDivider;
    private View mBatteryOptimizationLayout;
    private Switch mBatteryOptimizationSwitch;

    private View guideForPushDivider;
    private View guideForPushLayout;

    private Switch pressEnterToSendMsg;

    private ImageView msgSchemeGifView;
    /**
     * Animated hint that exists only when the page is opened with the goto_msg_scheme_set extra;
     * it is null when not shown or once recycled.
     */
    private GifDrawable mGifDrawable = null;

    /**
     * 免打扰项对应的提示图
     */
    private Map<String, ImageView> staticNotificationMap;

    /**
     * Created during field initialisation on the thread that builds the activity, so work handed
     * elsewhere can post view changes back through it.
     */
    final MsgNotificationSettings.SettingsMessageHandler mHandler =
            new SettingsMessageHandler(this);

    @Override
    protected Handler initHandler() {
        return mHandler;
    }

    /**
     * Holds the activity weakly so queued messages don't keep a finished page alive; messages that
     * arrive after it has been collected are dropped.
     */
    private static class SettingsMessageHandler extends Handler {
        private final WeakReference<MsgNotificationSettings> settingsRef;

        SettingsMessageHandler(MsgNotificationSettings settings) {
            settingsRef = new WeakReference<>(settings);
        }

        @Override
        public void handleMessage(Message msg) {
            MsgNotificationSettings settings = settingsRef.get();
            if (settings == null) {
                return;
            }
            switch (msg.what) {
                case ENABLE_IGNORE_BATTERY_OPTIMIZATION_VIEW:
                    settings.enableIgnoreBatteryOptimization(true);
                    break;
                case DISABLE_IGNORE_BATTERY_OPTIMIZATION_VIEW:
                    settings.enableIgnoreBatteryOptimization(false);
                    break;
                case 131094: // 设置数据有更新，重新加载
                    // Reloads with the UPDATE flag, which refreshes the stored settings and the
                    // group-assistant label but leaves the switches untouched.
                    DataLoader.getInstance().load(settings,
                            GET_SETTING_WITH_UPDATE, settings);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void initParam(Context context) {
        // The listeners for the four notification switches are attached only after the stored
        // values are applied in loadFinish. Otherwise the initial setChecked calls would fire
        // onCheckedChanged and write the same values back.
        DataLoader.getInstance().load(this, GET_SETTING_WITH_SETCHECKED, MsgNotificationSettings.this);
        // The push guide row is shown only when the device maker is Huawei, compared
        // case-insensitively; on every other device both the row and its divider are hidden.
        if (DeviceInfo.getManufacturer().equalsIgnoreCase("huawei")) {
            guideForPushDivider.setVisibility(View.VISIBLE);
            guideForPushLayout.setVisibility(View.VISIBLE);
        } else {
            guideForPushDivider.setVisibility(View.GONE);
            guideForPushLayout.setVisibility(View.GONE);
        }
        // Brings the press-enter switch into line with its stored value.
        setPressEnterSendMessage();
    }

    @Override
    protected void initView(Context context) {
        mMessagePushSetting = (Switch) findViewById(R.id.setting_message_push);

        mMessageNotificationDetail = (Switch) findViewById(R.id.setting_show_message_details);

        mSoundSetting = (Switch) findViewById(R.id.setting_sound);

        mShockSetting = (Switch) findViewById(R.id.setting_shock);
        useAssistantTv = (TextView) findViewById(R.id.switcher_use_assistant);

        initIgnoreBatteryOptimizationView();
        guideForPushDivider = findViewById(R.id.guide_for_push_divider);
        guideForPushLayout = findViewById(R.id.guide_for_push_layout);
        pressEnterToSendMsg = (Switch) findViewById(R.id.setting_press_enter_to_send);

        // On API 21 and above the sound and vibration rows and their description are hidden, but
        // the switches are still looked up and later set from the stored values.
        if (Build.VERSION.SDK_INT >= 21) {
            findViewById(R.id.msg_sound_vibration_desc).setVisibility(View.GONE);
            findViewById(R.id.msg_sound_layout).setVisibility(View.GONE);
            findViewById(R.id.msg_sound_vibration_divider).setVisibility(View.GONE);
            findViewById(R.id.msg_vibration_layout).setVisibility(View.GONE);
        } else {

            // Below API 21 the description string is formatted with the application label as its
            // argument.
            String appName = ApplicationInfoUtil.getAppLabel(context);
            TextView desc = (TextView) findViewById(R.id.msg_sound_vibration_desc);
            desc.setText(getString(R.string.message_sound_and_shock_info, appName));
        }
    }

    private void initIgnoreBatteryOptimizationView() {
        mBatteryOptimizationDivider = findViewById(R.id.setting_battery_optimization_divider);
        mBatteryOptimizationLayout = findViewById(R.id.setting_battery_optimization_layout);
        mBatteryOptimizationSwitch = (Switch) findViewById(R.id.setting_battery_optimization_switch);
    }

    @Override
    protected void initListener(Context context) {
        mBatteryOptimizationSwitch.setOnCheckedChangeListener(this);
        guideForPushLayout.setOnClickListener(this);
        // The press-enter switch gets both listeners: a click re-syncs it from storage, and a
        // check change saves the new value.
        pressEnterToSendMsg.setOnClickListener(this);
        pressEnterToSendMsg.setOnCheckedChangeListener(this);
        findViewById(R.id.follow_group_setting_layout).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.msg_notification_settings;
    }

    /**
     * Opens the group-assistant settings page; the single View parameter matches the signature
     * Android uses for click handlers declared in layouts.
     */
    public void groupAssistantSetting(View v) {
        Intent it = new Intent(this, GroupAssistantSettingActivity.class);
        startActivity(it);
    }

    /**
     * Runs the work for one DataLoader flag. Read flags refresh HiApplication.userInfo from
     * SettingLogic. Write flags persist isChecked through the matching SettingLogic call, reload
     * the user info so the global copy shows the stored value, and then pass the new state to
     * HybridPushManager.
     */
    public void loadData(int flag) {
        switch (flag) {
            case GET_SETTING:
                HiApplication.userInfo = mLogic.getUserInfo();
                break;
            case GET_SETTING_WITH_SETCHECKED:
                set = mLogic.getUserInfo();
                HiApplication.userInfo = set;
                // Without stored settings the page can't fill its switches, so it closes;
                // loadFinish also skips this flag when set is null.
                if (set == null) {
                    finish();
                    return;
                }
                break;
            case GET_SETTING_WITH_UPDATE:
                set = mLogic.getUserInfo();
                HiApplication.userInfo = set;
                break;

            case SET_PUSH:
                // isChecked must already hold the new value, which is why setSwitchData assigns it
                // before it starts this load.
                mLogic.switchEm(isChecked);
                HiApplication.userInfo = mLogic.getUserInfo();
                LogUtil.i("HybridPushManager", "enablePush since of SET_PUSH changed");
                HybridPushManager.getInstance().enablePush(this, HiApplication.userInfo.push);
                break;

            case SET_SHOW_DETAIL:
                mLogic.switchIm(isChecked);
                HiApplication.userInfo = mLogic.getUserInfo();
                LogUtil.i("HybridPushManager", "onLoginSuccess since of showDetail changed");
                // A change to message details is passed on by re-running the login-success path
                // rather than by a dedicated call.
                HybridPushManager.getInstance().onLoginSuccess(this);
                break;

            case SET_SOUND:
                mLogic.switchSp(isChecked);
                HiApplication.userInfo = mLogic.getUserInfo();
                LogUtil.i("HybridPushManager", "enableNotifySoundAndVibrate since of SET_SOUND" +
                        " changed");
                // Sound and vibration go out together because this call takes both flags, so a
                // change to either one re-sends the pair.
                HybridPushManager.getInstance().enableNotifySoundAndVibrate(this, HiApplication.userInfo.sound,
                        HiApplication.userInfo.shock);
                break;

            case SET_SHOCK:
                mLogic.switchSs(isChecked);
                HiApplication.userInfo = mLogic.getUserInfo();
                LogUtil.i("HybridPushManager", "enableNotifySoundAndVibrate since of SET_SHOCK" +
                        " changed");
                HybridPushManager.getInstance().enableNotifySoundAndVibrate(this, HiApplication.userInfo.sound,
                        HiApplication.userInfo.shock);
                break;
            default:
                break;
        }
    }

    /**
     * Applies the result of a read flag to the page. SETCHECKED sets the four switches from set,
     * wires their listeners, updates the group-assistant label and starts the battery-optimization
     * check. UPDATE only refreshes the label.
     */
    public void loadFinish(int flag) {
        switch (flag) {
            case GET_SETTING_WITH_SETCHECKED:
                if (set == null) {
                    break;
                }
                mMessagePushSetting.setChecked(set.push);
                mMessageNotificationDetail.setChecked(set.showDetail);
                mSoundSetting.setChecked(set.sound);
                mShockSetting.setChecked(set.shock);
                mMessagePushSetting.setOnClickListener(this);
                mMessagePushSetting.setOnCheckedChangeListener(this);
                mMessageNotificationDetail.setOnClickListener(this);
                mMessageNotificationDetail.setOnCheckedChangeListener(this);
                mSoundSetting.setOnClickListener(this);
                mSoundSetting.setOnCheckedChangeListener(this);
                mShockSetting.setOnClickListener(this);
                mShockSetting.setOnCheckedChangeListener(this);
                updateGroupAssistant(set);
                initIgnoreBatteryOptimizationParam();
                break;
            case GET_SETTING_WITH_UPDATE:
                updateGroupAssistant(set);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the yes or the no text depending on useGroupAssistant; a null argument uses the static
     * set instead.
     */
    private void updateGroupAssistant(UserInfo userInfo) {
        if (userInfo == null) {
            userInfo = set;
        }
        if (userInfo.useGroupAssistant) {
            useAssistantTv.setText(getString(R.string.group_assistant_display_yes));
        } else {
            useAssistantTv.setText(getString(R.string.group_assistant_display_no));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch on the page stops and frees the hint animation before normal touch handling;
        // once the hint is cleared, later calls do nothing.
        stopGotoMsgSchemeSet();
        return dispatchTouchProcess(ev);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page reloads HiApplication.userInfo from SettingLogic.
        DataLoader.getInstance().load(this, GET_SETTING, MsgNotificationSettings.this);
    }

    /**
     * Routes a switch change by view id. Each of the four notification switches updates the global
     * user info at once, stores the value in the static isChecked field and starts its SET_* load;
     * that order matters because loadData reads isChecked. The parameter hides the static field,
     * hence the class-qualified name.
     */
    private void setSwitchData(View v, boolean isChecked) {
        switch (v.getId()) {
            case R.id.setting_message_push:// 消息推送
                HiApplication.userInfo.push = isChecked;
                MsgNotificationSettings.isChecked = isChecked;
                DataLoader.getInstance().load(
                        this, SET_PUSH, MsgNotificationSettings.this);
                break;

            case R.id.setting_show_message_details: // 显示消息详情
                HiApplication.userInfo.showDetail = isChecked;
                MsgNotificationSettings.isChecked = isChecked;
                DataLoader.getInstance().load(
                        this, SET_SHOW_DETAIL, MsgNotificationSettings.this);
                break;

            case R.id.setting_sound: // 声音开关
                HiApplication.userInfo.sound = isChecked;
                MsgNotificationSettings.isChecked = isChecked;
                DataLoader.getInstance().load(
                        this, SET_SOUND, MsgNotificationSettings.this);
                break;

            case R.id.setting_shock: // 震动开关
                HiApplication.userInfo.shock = isChecked;
                MsgNotificationSettings.isChecked = isChecked;
                DataLoader.getInstance().load(
                        this, SET_SHOCK, MsgNotificationSettings.this);
                break;

            case R.id.setting_battery_optimization_switch: // 忽略电池优化开关
                // Only a change to checked opens the system request; unchecking does nothing, and
                // that includes the resets made in enableIgnoreBatteryOptimization.
                requestIgnoreBatteryOptimization(isChecked);
                break;

            case R.id.setting_press_enter_to_send:
                // Sets the in-memory flag and persists it, then re-reads the stored value so the
                // switch matches what was saved.
                SettingLogic.getInstance().pressEnterToSend = isChecked;
                SettingLogic.getInstance().setPressEnterSend(isChecked);
                setPressEnterSendMessage();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the stored flag, sets the switch to it and writes the same value back, so after each
     * call the switch and the storage agree.
     */
    private void setPressEnterSendMessage() {
        boolean pressEnterSelect = SettingLogic.getInstance().isPressEnterSend();
        if (pressEnterSelect) {
            pressEnterToSendMsg.setChecked(true);
            SettingLogic.getInstance().setPressEnterSend(true);
        } else {
            pressEnterToSendMsg.setChecked(false);
            SettingLogic.getInstance().setPressEnterSend(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setSwitchData(buttonView, isChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_for_push_layout:
                IntentUtil.startActivity(this, GuideForPush.class);
                break;
            case R.id.setting_press_enter_to_send:
                setPressEnterSendMessage();
                break;
            case R.id.follow_group_setting_layout:
                IntentUtil.startActivity(this, FollowUserListActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 检测是否忽略电池优化
     */
    private void initIgnoreBatteryOptimizationParam() {
        // The row is hidden first and shown only if the check below finds that the app is not
        // exempt from battery optimization.
        enableIgnoreBatteryOptimization(false);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 只有Android 6.0 以上部分手机有此功能
                String manufacturer = DeviceInfo.getManufacturer();
                // The check runs only on API 23 and above on devices not made by Huawei or Xiaomi;
                // everywhere else the row stays hidden.
                if (!"huawei".equalsIgnoreCase(manufacturer)
                        && !"xiaomi".equalsIgnoreCase(manufacturer)
                        && Build.VERSION.SDK_INT >= 23) {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // The row is shown only when the app is not yet exempt. This Runnable is
                    // handed to TaskExecutor, so the view change is posted to mHandler rather than
                    // made here.
                    boolean isIgnore = pm.isIgnoringBatteryOptimizations(getPackageName());
                    if (!isIgnore) {
                        mHandler.sendEmptyMessage(ENABLE_IGNORE_BATTERY_OPTIMIZATION_VIEW);
                    }
                }

            }
        });
    }

    /**
     * 设置{忽略电池优化}可用状态
     *
     * @param enable 可用状态
     */
    void enableIgnoreBatteryOptimization(boolean enable) {
        // Both branches clear the switch, so a visible row starts unchecked; the resulting
        // setChecked(false) reaches setSwitchData and has no effect there.
        if (enable) {
            mBatteryOptimizationDivider.setVisibility(View.VISIBLE);
            mBatteryOptimizationSwitch.setChecked(false);
            mBatteryOptimizationLayout.setVisibility(View.VISIBLE);
        } else {
            mBatteryOptimizationDivider.setVisibility(View.GONE);
            mBatteryOptimizationSwitch.setChecked(false);
            mBatteryOptimizationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转{忽略电池优化}设定界面
     *
     * @param checked 状态
     */
    private void requestIgnoreBatteryOptimization(boolean checked) {
        if (checked) {
            // The system request is made only on API 23 and above, the same level checked in
            // initIgnoreBatteryOptimizationParam.
            if (Build.VERSION.SDK_INT >= 23) {
                SystemIntentUtil.requestIgnoreBatteryOptimizations(this, getPackageName());
            }
        }
    }

    public void settingGroup(View v) {
        Intent it = new Intent(this, GroupSetting.class);
        startActivity(it);
    }

    @Override
    protected void checkFling(int direction) {
        // A right fling closes the page; any other direction is ignored.
        switch (direction) {
            case GESTURE_FLING_RIGHT:
                finish();
                break;
            default:
                // nothing do
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request code, RESULT_OK hides the row, and any other result shows it again with
        // the switch cleared.
        switch (requestCode) {
            case ENABLE_IGNORE_BATTERY_OPTIMIZATION_VIEW:
                if (resultCode == RESULT_OK) {
                    enableIgnoreBatteryOptimization(false);
                } else {
                    enableIgnoreBatteryOptimization(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the global user info if it is still null, so later switch changes have an object
        // to write to.
        if (HiApplication.userInfo == null) {
            HiApplication.userInfo = mLogic.getUserInfo();
        }
        // The hint animation starts only when the launching intent asks for it.
        startGotoMsgSchemeSet();
        updateStaticNotification();
    }

    /**
     * 显示推出消息免打扰设置示意图界面
     */
    private void startGotoMsgSchemeSet() {
        Intent intent = getIntent();
        boolean booleanExtra =
                intent.getBooleanExtra("goto_msg_scheme_set", false);
        if (booleanExtra) {
            msgSchemeGifView = (ImageView) findViewById(R.id.setting_group_gif_view);
            if (msgSchemeGifView != null) {
                try {
                    // If the GIF can't be read, the exception is only printed. mGifDrawable stays
                    // null, and the view is still made visible with no image.
                    mGifDrawable = new GifDrawable(getResources(), R.drawable.press_gif_hand);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                msgSchemeGifView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                msgSchemeGifView.setImageDrawable(mGifDrawable);
                msgSchemeGifView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 停止显示推出消息免打扰设置示意图界面
     */
    private void stopGotoMsgSchemeSet() {
        if (msgSchemeGifView != null) {
            msgSchemeGifView.setImageDrawable(null);
        }
        // Recycling frees the GIF's memory, and setting the field to null keeps a second call from
        // recycling it again.
        if (mGifDrawable != null) {
            mGifDrawable.recycle();
            mGifDrawable = null;
        }
    }

    /**
     * 依次检查各项设置，如果没有设置则显示图片，如果设置了则不显示
     */
    private void updateStaticNotification() {
        // A null map leaves everything unchanged. For each key, a stored value of -1 shows that
        // key's image and any other value hides it.
        if (staticNotificationMap != null) {
            Set<String> set = staticNotificationMap.keySet();
            for (String key : set) {
                ImageView iv = staticNotificationMap.get(key);
                if (iv != null) {
                    int value = PreferenceUtil.getNotificationInt(key);
                    if (value == -1) {
                        iv.setVisibility(View.VISIBLE);
                    } else {
                        iv.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
