/*
 * Confirm-button handler for AppSwitchActivity. If the chosen package is the one tested on the
 * first check and it is not up to date, the click installs the downloaded apk or drives its
 * download and leaves the activity open. Otherwise the click opens the activity's intent, limited
 * to the chosen package, and finishes the activity.
 */
package com.baidu.browser.sailor.feature.appswitch;

import android.content.SharedPreferences;
import android.view.View;

import com.baidu.browser.core.util.BdLog;

class OkClickListener implements View.OnClickListener {
    final AppSwitchActivity mActivity;

    OkClickListener(AppSwitchActivity appSwitchActivity) {
        this.mActivity = appSwitchActivity;
    }

    @Override
    public void onClick(View v) {
        if (this.mActivity.appPackage.equals("com.baidu.browser.apps") && !this.mActivity.isPackageUpToDate("com.baidu.browser.apps")) {
            if (this.mActivity.isDownloaded()) {
                // When the checkbox is ticked, the choice is saved under always_package before
                // installing, just as in the launch branch below.
                if (this.mActivity.alwaysCheckBox.isChecked()) {
                    SharedPreferences.Editor edit = this.mActivity.context.getSharedPreferences(AppSwitchUtils.prefsName, 0).edit();
                    edit.putString("always_package", this.mActivity.appPackage);
                    edit.commit();
                }
                this.mActivity.installDownloadedApk();
                return;
            }
            // State 2 ignores the click, 3 starts a download and every other value resumes;
            // DownloadClickListener instead pauses on 2.
            switch (this.mActivity.downloadState) {
                case 2:
                    return;
                case 3:
                    this.mActivity.startDownload();
                    return;
                default:
                    this.mActivity.resumeDownload();
                    return;
            }
        }
        if (this.mActivity.alwaysCheckBox.isChecked()) {
            SharedPreferences.Editor editor = this.mActivity.context.getSharedPreferences(AppSwitchUtils.prefsName, 0).edit();
            editor.putString("always_package", this.mActivity.appPackage);
            editor.commit();
        }
        // setPackage limits the intent to the chosen app, so no chooser is shown among other
        // handlers.
        this.mActivity.intent.setPackage(this.mActivity.appPackage);
        try {
            this.mActivity.context.startActivity(this.mActivity.intent);
        } catch (Exception e) {
            BdLog.e(e.toString());
        } finally {
            // finish is in finally, so the activity closes even when startActivity throws and the
            // error is only logged.
            this.mActivity.finish();
        }
    }
}
