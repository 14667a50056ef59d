/*
 * Settings screen that opens the sub-setting pages, a feedback chat, the privacy statement and the
 * About page, and handles logout. onCreate fills HiApplication.userInfo if it is missing, updates
 * the new-version marker and registers on the application bus, so that a PostNotificationEvent
 * refreshes the marker; onDestroy unregisters it. DataLoader is asked to load with
 * GET_SETTING_WITH_SETCHECKED during init and with GET_SETTING on every pause, and loadData reads
 * user info through the static SettingLogic. Logout is confirmed through DialogManager and ends
 * any active call first. It then tears down the session and opens Login.
 */
package com.baidu.hi.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.bean.event.PostNotificationEvent;
import com.baidu.hi.common.NewFlagManager;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.entity.UserInfo;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;
import com.squareup.otto.Subscribe;

/**
 * 设置界面
 */
@SuppressWarnings("unused")
public class Setting extends BaseActivity implements DataLoadCallback {

    /**
     * Kept so the delayed logout runnable can dismiss it, and set to null after dismissal.
     */
    Dialog logoutDialog;
    private Button msgLogoutButton;
    /**
     * Status ids passed to DataLoader and switched on in loadData; only this first one closes the
     * screen when no user info is found.
     */
    private final static int GET_SETTING_WITH_SETCHECKED = 200;
    private final static int GET_SETTING = 201;

    private ImageView versionNotificationImg;

    /**
     * Shows a result toast for the four codes below and ignores all others. initHandler returns
     * this handler, and onCreate also posts the delayed scheme-setting jump on it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 36883:
                    MiscUtils.showToast(R.string.delete_all_message_success);
                    break;
                case 36884:
                    MiscUtils.showToast(R.string.delete_all_message_fail);
                    break;
                case 36880:
                    MiscUtils.showToast(R.string.delete_all_cloudfile_success);
                    break;
                case 36881:
                    MiscUtils.showToast(R.string.delete_all_cloudfile_fail);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 更新版本提示
     */
    private void updateVersionNotification() {
        // Returns early when the marker view has not been bound.
        if (versionNotificationImg == null) {
            return;
        }

        // The stored update version is compared with the installed versionName. The marker shows
        // when NewFlagManager reports the installed version as lower.
        final String versionRecordString =
                PreferenceUtil.getVersionRecordString("update_version_code");
        PackageManager packageManager = getPackageManager();
        String versionName = null;
        try {
            versionName = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, versionName stays null and is passed to the comparison
            // as is.
            e.printStackTrace();
        }
        if (NewFlagManager.isVersionLower(versionName, versionRecordString)) {
            versionNotificationImg.setVisibility(View.VISIBLE);
        } else {
            versionNotificationImg.setVisibility(View.GONE);
        }
    }

    public void chatHistory(View menuItem) {
        Intent intent = new Intent(Setting.this, HistoryMessageSettings.class);
        startActivity(intent);
    }

    @Override
    protected void checkFling(int direction) {
        if (direction == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return dispatchTouchProcess(event);
    }

    public void dontDisturb(View menuItem) {
        Intent intent = new Intent(this, DontDisturb.class);
        startActivity(intent);
    }

    public void feedback(View menuItem) {
        // Opens a chat with a fixed contact id and intent type 7, given as key/value extras.
        IntentUtil.startActivity(this, Chat.class,
                "chatUserImid", 3950000059L,
                "chat_intent_type", 7);
    }

    public void fontandlanguage(View menuItem) {
        Intent intent = new Intent(Setting.this, FontAndLanguageSettings.class);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting;
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void initListener(Context mContext) {
        msgLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }

    @Override
    protected void initParam(Context mContext) {
        DataLoader.getInstance().load(this, GET_SETTING_WITH_SETCHECKED, this);
    }

    @Override
    protected void initView(Context mContext) {
        versionNotificationImg = (ImageView) findViewById(R.id.setting_version_notification);
        msgLogoutButton = (Button) findViewById(R.id.logout);
        // Feedback and privacy rows, their dividers and the app_name title appear only when the
        // fixed package string lacks "duenergy"; otherwise the title uses app_name_duenergy.
        if (!"com.baidu.hi".contains("duenergy")) {
            findViewById(R.id.show_feedback_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.show_feedback_layout_divider).setVisibility(View.VISIBLE);
            findViewById(R.id.show_privacy_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.show_privacy_layout_divider).setVisibility(View.VISIBLE);
            TextView versionTile = (TextView) findViewById(R.id.setting_version_title);
            versionTile.setText(String.format(getString(R.string.show_version), getString(R.string.app_name)));
        } else {
            TextView versionTile = (TextView) findViewById(R.id.setting_version_title);
            versionTile.setText(String.format(getString(R.string.show_version), getString(R.string.app_name_duenergy)));
        }

        // From API 21 on, the do-not-disturb row and its divider are hidden.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            findViewById(R.id.donot_disturb_divider).setVisibility(View.GONE);
            findViewById(R.id.donot_disturb_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Both cases refresh the shared HiApplication.userInfo from SettingLogic. Only the initial
     * load treats null as fatal and closes the screen, while the pause reload may store null.
     */
    public void loadData(int statusID) {

        switch (statusID) {
            case GET_SETTING_WITH_SETCHECKED:
                // The chained assignment stores the same result in the global field and the local
                // variable.
                UserInfo userInfo = HiApplication.userInfo = logic.getUserInfo();
                if (userInfo == null) {
                    finish();
                    return;
                }
                break;
            case GET_SETTING:
                HiApplication.userInfo = logic.getUserInfo();
                break;
            default:
                break;
        }
    }

    public void loadFinish(int statusID) {

    }

    public void messageNotification(View menuItem) {
        Intent intent = new Intent(Setting.this, MsgNotificationSettings.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        // Filled here only when still missing, so an existing value is kept until loadData
        // replaces it.
        if (HiApplication.userInfo == null) {
            HiApplication.userInfo = logic.getUserInfo();
        }

        updateVersionNotification();
        // 注册接收推送通知的广播
        HiApplication.getInstance().registerBus(this);

        // Runs 200 ms after creation on the main handler. If the goto_msg_scheme_set extra is
        // true, it opens MsgNotificationSettings with the same flag set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = Setting.this.getIntent();
                if (intent != null && intent.getBooleanExtra("goto_msg_scheme_set", false)) {
                    Intent schemeSettingIntent = new Intent(Setting.this, MsgNotificationSettings.class);
                    schemeSettingIntent.putExtra("goto_msg_scheme_set", true);
                    startActivity(schemeSettingIntent);
                }
            }
        }, 200);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销接收推送通知的广播
        HiApplication.getInstance().unregisterBus(this);
    }

    /**
     * 版本更新通知
     */
    @Subscribe
    public void onGetNotificationEvent(final PostNotificationEvent postNotificationEvent) {
        // Any non-null event re-reads the version record; the event's contents are not inspected.
        if (postNotificationEvent != null) {
            updateVersionNotification();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Refreshes HiApplication.userInfo each time the screen pauses; GET_SETTING never finishes
        // the screen, even on null.
        DataLoader.getInstance().load(this, GET_SETTING, this);
    }

    public void settingSecurityAndPrivacy(View menuItem) {
        Intent intent = new Intent(Setting.this, SecurityAndPrivacy.class);
        startActivity(intent);
    }

    void showLogoutDialog() {
        // While a call is active, the prompt uses error_logout_confirm in place of the normal quit
        // text.
        String tipString = HiApplication.context.getString(R.string.dialog_msg_quit_login);
        if (VoiceManager.getInstance().getCurrentCall() != null) {
            tipString = HiApplication.context.getString(R.string.error_logout_confirm);

        }
        logoutDialog = DialogManager.getInstance().showConfirmDialog(new DialogCallback() {

            @Override
            public boolean rightLogic() {
                // The right button only returns true and does nothing else.
                return true;
            }

            @Override
            public boolean leftLogic() {
                // delayTime is 0 normally and 500 ms after ending an active call, so logout runs
                // that long after endCall.
                long delayTime = 0;
                // 通话中先挂断，延迟后再退出登录
                if (VoiceManager.getInstance().getCurrentCall() != null) {
                    VoiceManager.getInstance().endCall(1, true, false);
                    delayTime = 500;
                }
                // Posted to the main looper, so the logout steps run on the main thread in this
                // order: logout, dismiss the dialog, close other activities, end the session for
                // the current user id, reset MessageManager, then open Login and finish this
                // screen.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginLogic.getInstance().logout();
                        if (logoutDialog != null && logoutDialog.isShowing()) {
                            logoutDialog.dismiss();
                            logoutDialog = null;
                        }
                        closeApplicationExceptSelfData();
                        LoginSession.getInstance().onLogout(AccountUtil.getInstance().getCurrentUserId());
                        MessageManager.getInstance().reset();
                        Intent i = new Intent(Setting.this, Login.class);
                        scaleOutStartActivity(i);
                        cleanFinish();
                    }
                }, delayTime);
                return true;
            }
        }, tipString);
    }

    /**
     * Opens the privacy statement in the in-app web view as a root page, with swipe-back disabled
     * and type 0.
     */
    public void showPrivacy(View menuItem) {

        Intent intent = new Intent(Setting.this, HiAppActivity_.class);
        intent.putExtra("hi_app_url", "https://www.vendor.example/duty/wise/wise_secretright.html");
        intent.putExtra("is_root", true);
        intent.putExtra("title", getResources().getString(R.string.privacy_protection_statement));
        intent.putExtra("type", 0);
        intent.putExtra("no_swipeback", true);
        startActivity(intent);
    }

    public void showVersion(View menuItem) {
        // Copies the stored update version into local_shown_version before opening About.
        PreferenceUtil.setNotificationString("local_shown_version",
                PreferenceUtil.getVersionRecordString("update_version_code"));
        Intent intent = new Intent(Setting.this, About.class);
        startActivity(intent);
    }

    /**
     * Static and set when the class is initialised, so it is ready before onCreate and loadData
     * use it.
     */
    private final static SettingLogic logic = SettingLogic.getInstance();
}
