/*
 * Shows the app's version screen and drives a single update button whose text, clickability and
 * click action follow the update state. initParam registers the activity on the application event
 * bus and draws the button once in its default state. After that, each UpgradeEvent posted on the
 * bus redraws it through refreshView, until onDestroy unregisters. refreshView compares the
 * installed version with the server version and update URL kept in preferences. That comparison
 * decides whether a click downloads directly or asks for a fresh update check.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.bean.event.UpgradeEvent;
import com.baidu.hi.common.NewFlagManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.update.AppUpdater;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.AccountPageLauncher;
import com.baidu.hi.utils.IntentUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.squareup.otto.Subscribe;

public class About extends BaseActivity {
    private static final String TAG = "About";

    private TextView updateBtn;
    /**
     * Read from preferences on each refreshView call; the download listener reads this field at
     * click time, so it always uses the URL from the latest refresh.
     */
    String updateURL = "";

    /**
     * isDefalut is true only for the first draw from initParam. It lets a known newer version turn
     * the Default state into Update, while statuses arriving from the bus are shown as they are.
     */
    private void refreshView(UpgradeEvent.StatusEnum status, boolean isDefalut) {
        String versionName = IntentUtils.getVersionName(this);
        String serverVersion = PreferenceUtil.getVersionRecordString("update_version_code");
        updateURL = PreferenceUtil.getVersionRecordString("update_url");
        UpgradeEvent.StatusEnum tmpStatus = status;
        // Example: on the first draw, with a newer server version and a non-empty URL stored, a
        // click starts downloading that URL and tmpStatus becomes Update, so the button reads
        // update_to filled with the server version string. With no newer version or an empty URL,
        // a click runs an update check instead.
        if (NewFlagManager.isVersionLower(versionName, serverVersion) && !TextUtils.isEmpty(updateURL)) {
            updateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionLogUtil.logCheckUpdateClick();
                    AppUpdater.getInstance().downloadUpdate(updateURL, false);
                }
            });
            if (isDefalut) {
                tmpStatus = UpgradeEvent.StatusEnum.Update;
            }
        } else {
            updateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionLogUtil.logCheckUpdateClick();
                    AppUpdater.getInstance().checkUpdate(true, false);
                }
            });
        }
        switch (tmpStatus) {
            case Default:
                updateBtn.setText(R.string.check_version_info);
                updateBtn.setClickable(true);
                break;
            case Update:
                updateBtn.setText(getString(R.string.update_to, serverVersion));
                updateBtn.setClickable(true);
                break;
            case Downloading:
                updateBtn.setText(R.string.in_updating);
                // Downloading is the only state here that makes the button unclickable, so no
                // second download can be started from it while one is in progress.
                updateBtn.setClickable(false);
                break;
            case Fail:
                updateBtn.setText(R.string.update_error);
                updateBtn.setClickable(true);
                break;
            case StopByUser:
                updateBtn.setText(R.string.update_stop);
                updateBtn.setClickable(true);
                break;
            case SignError:
                updateBtn.setText(R.string.update_sign_check_fail);
                updateBtn.setClickable(true);
                break;
        }
    }

    public void baiduUserAgreement(View view) {
        AccountPageLauncher.openUserAgreement(this);
    }


    @Override
    protected void checkFling(int direction) {
        // A rightward fling closes the screen; other directions are ignored.
        if (direction == GESTURE_FLING_RIGHT) {
            this.finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through the base class's dispatchTouchProcess, and its result replaces
        // the default dispatch.
        return dispatchTouchProcess(ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.about;
    }

    @Override
    protected Handler initHandler() {
        // No handler is needed; update states arrive through the event bus instead.
        return null;
    }

    @Override
    protected void initListener(Context context) {
    }

    @Override
    protected void initParam(Context context) {
        // Registration must happen before events can reach onGetNotificationEvent; onDestroy
        // undoes it, so each registration has one matching unregister.
        HiApplication.getInstance().registerBus(this);
        // refreshView writes to updateBtn, so initView must already have assigned it before this
        // runs.
        refreshView(UpgradeEvent.StatusEnum.Default, true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView(Context context) {
        TextView versionTextView = (TextView) findViewById(R.id.version_text);
        // The label joins a "V " prefix, the installed version name and a suffix from resources.
        versionTextView.setText("V " + MiscUtils.getAppVersionName(this) + getString(R.string.app_ver_tag));

        updateBtn = (TextView) findViewById(R.id.check_update);

        // The first branch swaps in an alternate logo and agreement texts and hides two about
        // views. The second keeps the default logo and texts, recolours the background and hides
        // the agreement and privacy rows.
        if ("com.baidu.hi".contains("duenergy")) {
            ((ImageView) findViewById(R.id.about_logo)).setImageResource(R.drawable.about_logo_duenergy);
            ((TextView) findViewById(R.id.user_agreement)).setText(R.string.user_agreement_de);
            ((TextView) findViewById(R.id.privacy_policy)).setText(R.string.privacy_protection_statement_de);
            MiscUtils.setViewsVisible(false, findViewById(R.id.about_baidu_img), findViewById(R.id.about_baidu_txt));
        } else {
            ((ImageView) findViewById(R.id.about_logo)).setImageResource(R.drawable.about_logo);
            ((TextView) findViewById(R.id.user_agreement)).setText(R.string.user_agreement_hi);
            ((TextView) findViewById(R.id.privacy_policy)).setText(R.string.privacy_protection_statement_hi);
            findViewById(R.id.about_root).setBackgroundColor(getResources().getColor(R.color.bg_2));
            MiscUtils.setViewsVisible(false, findViewById(R.id.user_agreement_top_divider),
                    findViewById(R.id.user_agreement_layout), findViewById(R.id.user_agreement_bottom_divider),
                    findViewById(R.id.privacy_policy_layout), findViewById(R.id.privacy_policy_bottom_divider));

            //更新按钮
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) updateBtn.getLayoutParams();
            // The button is resized to 241 by 50 dp and moved from the parent's bottom edge to
            // just below linear_menu, centred, with a 41 dp top gap. Removing the bottom rule
            // stops it from still anchoring to the parent's bottom.
            layoutParams.width = MiscUtils.dpToPx(241.0F);
            layoutParams.height = MiscUtils.dpToPx(50.0F);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.linear_menu);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, MiscUtils.dpToPx(41.0F), 0, 0);
            updateBtn.setTextColor(getResources().getColor(R.color.font_setting));
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps bus events from reaching this destroyed activity's views.
        HiApplication.getInstance().unregisterBus(this);
    }

    @Subscribe
    public void onGetNotificationEvent(UpgradeEvent event) {
        // A null event is ignored; otherwise the posted status is drawn as is, without turning
        // Default into Update.
        if (event != null) {
            LogUtil.d(TAG, "Otto_Event::AppUpdate::UpgradeEvent: " + event.status);
            refreshView(event.status, false);
        }
    }

    public void privacyProtectPolicy(View view) {
        AccountPageLauncher.openPrivacyPolicy(this);
    }

}
