/*
 * Applies FontSizeManager's size for the view's context, read as dp so that the text scales with
 * screen density.
 */
package com.baidu.hi.kpswitch.util;

import android.util.TypedValue;
import android.widget.TextView;

import com.baidu.hi.utils.FontSizeManager;

/**
 * Display settings for text shown in an input panel.
 */
public class DisplayUtil {

    /** Shows the view's text at the chat text size the user picked. */
    public static void initView(TextView view) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeManager.getFontSize(view.getContext()));
    }
}
