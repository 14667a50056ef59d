/*
 * Helpers for the splash screen: a one-second fade-out animation, choosing and showing the logo
 * drawable, and leaving the splash. Leaving opens MainActivity when no login is needed, then
 * finishes the splash and any Logo activity in the top two stack positions.
 */
package com.baidu.hi.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.activities.Logo;
import com.baidu.hi.push.R;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.DrawableUtil;
import com.baidu.hi.utils.LogUtil;

/**
 *
 * @Description 获取homeLogo，供SplashAvtivity调用
 */
public class SplashLogic {
    private static final String TAG = "SplashLogic";

    public static Animation createFadeOutAnimation() {
        // Alpha runs from 1 to 0 over 1000 ms, and fillAfter keeps the view transparent once the
        // animation ends.
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        return animation;
    }

    public static Drawable getLogoDrawable(@NonNull Context context) {
        int id;

        // Tests a fixed string; it contains no "duenergy", so the default logo is chosen.
        if ("com.baidu.hi".contains("duenergy")) {
            id = R.drawable.logo_duenergy;
        } else {
            id = R.drawable.logo;
        }

        return DrawableUtil.getDrawable(context, id);
    }

    /**
     * 在view上显示logo
     *
     * @param imgLogo 需要在上面显示logo的view
     */
    public static void showLogo(Drawable logo, ImageView imgLogo) {
        // A null drawable or view leaves the screen unchanged.
        if (logo == null || imgLogo == null) {
            return;
        }

        imgLogo.setImageDrawable(logo);
        LogUtil.d(TAG, "CipherDB::showLogo OK.");
    }

    public static void finishSplash(Activity activity) {
        LogUtil.d(TAG, "finish SplashActivity");
        // A false needLogin(true) sends the user straight to the main screen; the cast requires
        // the activity to be a Logo.
        if (!LoginLogic.getInstance().needLogin(true)) {
            Intent intent = new Intent(activity, MainActivity.class);
            ((Logo) activity).orignalStartActivityWithoutAnimation(intent);
        }
        activity.finish();
        // finish any Logo activity still left at the top of the stack
        LogUtil.e(TAG, "isPageFinished is not finished");
        // Only the top and second stack entries are checked.
        BaseBridgeActivity topActivity = BaseBridgeActivity.getTopActivity();
        if (topActivity instanceof Logo) {
            LogUtil.e(TAG, "topActivity is Logo. finish it.");
            topActivity.finish();
        }
        topActivity = BaseBridgeActivity.getSecondActivity();
        if (topActivity instanceof Logo) {
            LogUtil.e(TAG, "secondActivity is Logo. finish it.");
            topActivity.finish();
        }
    }
}
