package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 提供安全WebView
 *
 */

public final class HiSafeWebView extends WebView {
    /**
     * 构造方法
     *
     * @param context context
     */
    public HiSafeWebView(Context context) {
        // The one-argument constructor chains to the three-argument one, so every instance gets
        // configureSettings().
        this(context, null);
    }

    /**
     * 构造方法
     *
     * @param context  context
     * @param attrs    attrs
     */
    public HiSafeWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    /**
     * 构造方法
     *
     * @param context  context
     * @param attrs    attrs
     * @param defStyle defStyle
     */
    public HiSafeWebView(Context context,
                         AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        // This runs in every constructor, so the settings are in place before any page can load.
        configureSettings();
    }

    /**
     * 配置WebView，Android版本不同导致WebView的默认配置不同，为了安全，关闭不安全的选项
     */
    @SuppressLint({"SetJavaScriptEnabled", "ObsoleteSdkInt"})
    private void configureSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API levels 11 to 16 the platform itself registers these bridge objects. Removing
            // them keeps page script from reaching them, since addJavascriptInterface below cannot
            // add anything back.
            super.removeJavascriptInterface("searchBoxJavaBridge_");
            super.removeJavascriptInterface("accessibility");
            super.removeJavascriptInterface("accessibilityTraversal");
        }

        // No file access from WebViews
        getSettings().setAllowFileAccess(false);

        // We need to enable JavaScript
        //允许JS
        getSettings().setJavaScriptEnabled(true);

        // Only applied up to API 18. Later levels ignore password saving.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // We don't want to save any passwords
            getSettings().setSavePassword(false);
        }
    }

    /**
     * Disabled on purpose: JavaScript interfaces can never be added to this WebView.
     */
    @Override
    @Deprecated
    public void addJavascriptInterface(Object object, String name) {
        return;
    }
}
