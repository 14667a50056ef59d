/*
 * Exposes the app switch as the "APPSWITCH" feature. openUrl turns a URL into a VIEW/BROWSABLE
 * intent and hands it to AppSwitchManager, which routes it to AppSwitchActivity. destroy releases
 * the shared download helper.
 */
package com.baidu.browser.sailor.feature.appswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.browser.sailor.platform.featurecenter.Feature;

/**
 * 应用唤起 feature
 */

public class AppSwitchFeature extends Feature implements UrlOpener {
    public static final String TAG = AppSwitchFeature.class.getSimpleName();

    public AppSwitchFeature(Context context) {
        super(context);
    }

    @Override
    public void openUrl(Activity activity, String url) {
        try {
            // init runs on every call but returns at once after the first, so only the first
            // call's "web" source sets the preferences name.
            AppSwitchManager.getInstance().init(getContext(), false, "web");
            if(activity != null && !TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setData(Uri.parse(url));
                AppSwitchManager.getInstance().startAppSwitch(activity, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * feature destroy
     */
    @Override
    public void destroy() {
        super.destroy();
        AppSwitchManager.quit();
    }

    @Override
    public String getName() {
        return "APPSWITCH";
    }
}
