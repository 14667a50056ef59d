/*
 * Static drawable helpers; the single method loads a resource drawable and sizes its bounds to its
 * intrinsic size.
 */
package com.baidu.hi.common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Drawable 工具.
 */
public final class DrawableUtil {

    private DrawableUtil() {
    }

    /**
     * The drawable with its bounds set to its own size, ready for TextView.setCompoundDrawables,
     * which draws nothing for a drawable with empty bounds.
     */
    public static Drawable getBoundedDrawable(Resources resources, int resId) {
        Drawable drawable = resources.getDrawable(resId);
        // Intrinsic sizes are device pixels; a drawable without one reports -1, leaving bounds
        // that draw nothing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
