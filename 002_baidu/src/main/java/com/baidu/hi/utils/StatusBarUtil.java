/*
 * Colours an activity's status bar. On Lollipop and later, when an action-bar view is found
 * (advance_search_container first, otherwise the given id), the bar is either painted directly
 * with its padding cleared, or made transparent with the action bar padded down by the status bar
 * height. Otherwise, from API 19, it sets the translucent-status flag, adds or reuses a
 * StatusBarView in the decor view tinted with the colour darkened by alpha, and makes the
 * content's children fit system windows.
 */
package com.baidu.hi.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.baidu.hi.qr.R;
import com.baidu.hi.widget.StatusBarView;

/**
 * The util of status bar.
 */
public class StatusBarUtil {

    /**
     * getStatusBarHeight.
     */
    public static int getStatusBarHeight(@NonNull Activity activity) {
        // getIdentifier returns 0 when no such dimen exists, and getDimensionPixelSize then throws
        // Resources.NotFoundException.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return activity.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * setTranslucentStatus.
     */
    private static void setTranslucentStatus(@NonNull Activity activity) {
        Window window = activity.getWindow();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // Lays content out beneath the status bar with stable insets. This replaces any system UI
        // visibility flags set earlier.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Needed for setStatusBarColor to take effect. The transparent colour lets the padded
        // action bar show through.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * isFullScreen.
     *
     */
    @SuppressLint("ObsoleteSdkInt")
    public static boolean isFullScreen(@NonNull Activity activity) {
        // Below Lollipop this returns false whatever flags are set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        return (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    /**
     * fitChildrenToSystemWindows.
     *
     */
    private static void fitChildrenToSystemWindows(Activity activity) {
        // Only direct ViewGroup children of the content frame change. Each takes the status bar
        // inset as padding and clips its drawing to that padding.
        ViewGroup mContentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        int count = mContentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = mContentView.getChildAt(i);
            if (childView instanceof ViewGroup) {
                childView.setFitsSystemWindows(true);
                ((ViewGroup) childView).setClipToPadding(true);
            }
        }
    }

    /**
     * Darkens the colour by alpha/255 and forces it opaque. Example: red 200 with alpha 51 gives a
     * = 0.8, and 200*0.8+0.5 = 160.5 truncates to 160. Alpha 255 yields black, and alpha 0 returns
     * the colour unchanged, its own alpha byte included.
     */
    private static int calculateStatusBarColor(@ColorInt int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * setStatusBarColor.
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int statusColor, int mCustomActionBarId) {
        // advance_search_container takes precedence over the custom id, and an id of 0 means no
        // custom bar.
        View viewById = activity.findViewById(R.id.advance_search_container);
        View actionBarView = viewById;
        if (actionBarView == null) {
            if (mCustomActionBarId != 0) {
                actionBarView = activity.findViewById(mCustomActionBarId);
            }
        }
        // Below Lollipop, or when no bar view is found, nothing changes. Clearing the padding
        // undoes the inset from setStatusBarColorCompat, since content no longer lays out beneath
        // the status bar.
        if (actionBarView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarColorLollipop(activity, statusColor);
            clearStatusBarPadding(activity, actionBarView);
        }
    }

    /**
     * Lollipop with a bar view gets a transparent status bar and a bar padded by its height. Any
     * other case from API 19, Lollipop without a bar view included, gets the translucent flag plus
     * a tinted fake status bar.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static void setStatusBarColorCompat(Activity activity, @ColorInt int statusColor, int alphaValue, int customActionBarId) {
        View viewById = activity.findViewById(R.id.advance_search_container);
        View actionBarView = viewById;
        if (actionBarView == null) {
            if (customActionBarId != 0) {
                actionBarView = activity.findViewById(customActionBarId);
            }
        }
        if (actionBarView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTranslucentStatus(activity);
            applyStatusBarPadding(activity, actionBarView);
        } else if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // Looking the fake bar up by id keeps repeated calls from stacking views. A hidden one
            // is made visible again and recoloured.
            View fakeStatusBarView = decorView.findViewById(R.id.statusbarutil_fake_status_bar_view);
            if (fakeStatusBarView != null) {
                if (fakeStatusBarView.getVisibility() == View.GONE) {
                    fakeStatusBarView.setVisibility(View.VISIBLE);
                }
                fakeStatusBarView.setBackgroundColor(calculateStatusBarColor(statusColor, alphaValue));
            } else {
                decorView.addView(createFakeStatusBar(activity, statusColor, alphaValue));
            }
            fitChildrenToSystemWindows(activity);
        }
    }

    /**
     * applyStatusBarPadding.
     */
    private static void applyStatusBarPadding(@NonNull Activity activity, View actionBarView) {
        actionBarView.setPadding(0, getStatusBarHeight(activity), 0, 0);
    }

    /**
     * Passes 0 as the custom id, so only advance_search_container can select the Lollipop path.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static void setStatusBarColorDefault(Activity activity, @ColorInt int statusColor, int alphaValue) {
        setStatusBarColorCompat(activity, statusColor, alphaValue, 0);
    }

    private static void clearStatusBarPadding(Activity activity, View actionBarView) {
        actionBarView.setPadding(0, 0, 0, 0);
    }

    private static StatusBarView createFakeStatusBar(Activity activity, @ColorInt int statusColor, int alphaValue) {
        StatusBarView fakeStatusBarView = new StatusBarView(activity);
        fakeStatusBarView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(activity)));
        fakeStatusBarView.setBackgroundColor(calculateStatusBarColor(statusColor, alphaValue));
        // setStatusBarColorCompat looks up this id to reuse the view on later calls.
        fakeStatusBarView.setId(R.id.statusbarutil_fake_status_bar_view);

        return fakeStatusBarView;
    }

    /**
     * setStatusBarColorLollipop.
     */
    private static void setStatusBarColorLollipop(Activity activity, @ColorInt int statusColor) {
        Window window = activity.getWindow();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // Setting LAYOUT_STABLE alone drops LAYOUT_FULLSCREEN, so content stops laying out beneath
        // the now-coloured bar.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
    }

}
