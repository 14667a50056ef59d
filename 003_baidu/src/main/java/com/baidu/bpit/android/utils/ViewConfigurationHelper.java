/*
 * Two static screen helpers: one sorts the device into tablet or not by its screen-size bucket,
 * the other turns the fixed tablet form width from dp into pixels.
 */
package com.baidu.bpit.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

/**
 * Screen size helpers: on a tablet, forms keep a phone's width instead of filling the screen.
 */
public class ViewConfigurationHelper {

    /** Width of a form on a tablet, in dp. */
    private static final int STANDARD_WIDTH_DP = 400;

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Both LARGE and XLARGE pass, since the size constants rise with screen size.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getStandardWidthInPx(Context context) {
        // For example, at density 2.0, 400 dp gives 800 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STANDARD_WIDTH_DP,
                context.getResources().getDisplayMetrics());
    }
}
