/*
 * Lets the user turn the group assistant on or off with two buttons. initParam loads the settings
 * through DataLoader: loadData reads the user info and keeps its flag, then loadFinish shows the
 * matching check mark. A click checks the network, disables both buttons and calls setCheck, which
 * redraws the marks and sends a sync request only when the choice differs from the loaded setting.
 * A message from SettingHandler enables the buttons again and reloads the settings.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.entity.UserInfo;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.dataload.DataLoader;

import java.lang.ref.WeakReference;

/**
 * 群助手设置界面
 * 
 */
public class GroupAssistantSettingActivity extends BaseActivity implements View.OnClickListener,
        DataLoadCallback {
    /**
     * Id passed to DataLoader and returned to loadData and loadFinish to pick this load.
     */
    private static final int GET_SETTING = 200;
    /**
     * Static, like set, so the loaded state is shared by every instance of this screen.
     */
    private static boolean isChecked;

    private final SettingLogic settingLogic = SettingLogic.getInstance();
    private static UserInfo set;

    private View btnCheck;
    private View btnNotCheck;

    private final Handler handler = new SettingHandler(this);

    private static class SettingHandler extends Handler {
        private final WeakReference<GroupAssistantSettingActivity> activityRef;

        /**
         * 强制使用有参的构造方法
         * 
         * @param activity
         */
        SettingHandler(final GroupAssistantSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            GroupAssistantSettingActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            activity.handleMessage(msg);
        }
    }

    @Override
    protected void initListener(final Context context) {
        findViewById(R.id.assistant_hidden).setOnClickListener(this);
        findViewById(R.id.assistant_show).setOnClickListener(this);
    }

    @Override
    protected void initParam(final Context context) {
        DataLoader.getInstance().load(this, GET_SETTING, this);
    }

    @Override
    protected void initView(final Context context) {
        btnCheck = findViewById(R.id.btn_check);
        btnNotCheck = findViewById(R.id.btn_not_check);
    }

    @Override
    public void loadData(int id) {
        switch (id) {
            case GET_SETTING:
                // The loaded user info also replaces HiApplication.userInfo; when there is none,
                // the screen closes.
                set = settingLogic.getUserInfo();
                HiApplication.userInfo = set;
                if (set == null) {
                    finish();
                    return;
                }
                isChecked = set.useGroupAssistant;
                break;
            default:
                break;
        }
    }

    @Override
    public void loadFinish(int id) {
        switch (id) {
            case GET_SETTING:
                // 设置check
                if (set == null) {
                    // set is null only when loadData has already called finish, so no mark is
                    // drawn.
                    break;
                }
                setCheck(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtil.checkNetworkWithToast()) {
            return;
        }
        // Both buttons stay unclickable until handleMessage receives its completion code.
        setClickEnable(false);
        switch (v.getId()) {
            case R.id.assistant_hidden:
                setCheck(false);
                break;
            case R.id.assistant_show:
                setCheck(true);
                break;
        }
    }

    void handleMessage(final Message msg) {
        switch (msg.what) {
            // Enables the buttons again and reloads the settings so the marks follow the stored
            // value.
            case 131094:
                setClickEnable(true);
                initParam(this);
                break;
            default:
                break;
        }
    }

    private void setClickEnable(boolean b) {
        btnCheck.setClickable(b);
        btnNotCheck.setClickable(b);
    }

    private void setCheck(boolean isCheck) {
        if (isCheck) {
            btnCheck.setVisibility(View.VISIBLE);
            btnNotCheck.setVisibility(View.GONE);
        } else {
            btnCheck.setVisibility(View.GONE);
            btnNotCheck.setVisibility(View.VISIBLE);
        }
        // Skips the request when the choice equals the loaded setting; e.g. with useGroupAssistant
        // true, tapping show only redraws the marks.
        if (isCheck == set.useGroupAssistant) {
            return;
        }
        SettingLogic.getInstance().requestSettingSync(isCheck);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_assistant_setting;
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }
}
