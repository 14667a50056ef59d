/*
 * Keeps one shared instance holding the status bar height and the bottom edge of an activity
 * window's visible frame, both measured from its decor view. getInstance creates the instance on
 * the first call, measuring with that context, and on every call replaces a weak reference to the
 * context. getBottomBarHeight re-measures through that reference and returns the screen height
 * minus the visible bottom.
 */
package com.baidu.hi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.baidu.mail.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 获取状态栏高度，底部导航栏基本信息
 */
public class StatusBarHelper {
    private static volatile StatusBarHelper instance = null;
    private int statusBarHeight = 0;
    private int visibleBottom = 0;

    /**
     * 构造函数
     */
    private StatusBarHelper(Context context) {
        measure(context);
    }

    /**
     * The context must be an Activity, because it is cast to one. A null context leaves both
     * values unchanged, which is 0 on first use.
     */
    private void measure(Context context) {
        if (context != null) {
            Rect rectangle = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
            statusBarHeight = rectangle.top;
            // A visible-frame top of 0 falls back to the platform status_bar_height dimension,
            // read by reflection. If that lookup fails, the height stays 0.
            if (statusBarHeight == 0) {
                try {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(obj).toString());
                    statusBarHeight = context.getResources().getDimensionPixelSize(x);
                } catch (NoSuchFieldException | ClassNotFoundException
                        | IllegalAccessException | InstantiationException e) {
                    LogUtils.e("StatusBarHelper", "", e);
                }
            }
            visibleBottom = rectangle.bottom;
        }
    }

    /**
     * getInstance.
     */
    public synchronized static StatusBarHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StatusBarHelper(context);
        }
        instance.setContext(context);
        return instance;

    }

    private WeakReference<Context> contextRef;

    private void setContext(Context bubbleContext) {
        contextRef = new WeakReference<>(bubbleContext);
    }

    /**
     * 获取底部导航栏高度值.
     */
    @SuppressWarnings("all")
    public int getBottomBarHeight() {
        if (contextRef != null) {
            if (contextRef.get() != null) {
                measure(contextRef.get());
            }
        }
        // Example: a screen height of 1920 and a visible bottom of 1800 give 120. Without a live
        // context, the last measured bottom is reused.
        return ImageLoader.getInstance().getScreenHeight() - visibleBottom;
    }

    /**
     * 获取状态栏高度值.
     */
    public int getStatusBarHeight() {
        // Not re-measured here; the value comes from the last measure call, made at construction
        // or in getBottomBarHeight.
        return statusBarHeight;
    }

    public int getNavigationBarHeight() {
        return getBottomBarHeight();
    }
}
