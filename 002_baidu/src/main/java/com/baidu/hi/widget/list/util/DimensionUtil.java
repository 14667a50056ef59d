/*
 * Turns a dip length into pixels by multiplying by the context's display density, with no
 * rounding: 8 dip at density 2.0 is 16.0 px.
 */
package com.baidu.hi.widget.list.util;

import android.content.Context;

/**
 * Converts sizes between units for the list widgets.
 */
public final class DimensionUtil {

    private DimensionUtil() {
    }

    public static float dipToPx(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }
}
