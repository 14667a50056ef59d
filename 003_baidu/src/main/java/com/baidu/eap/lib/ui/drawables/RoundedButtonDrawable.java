/*
 * Builds a three-state StateListDrawable of solid rounded rectangles that share one corner radius,
 * converted from dp to pixels for the current screen density.
 */
package com.baidu.eap.lib.ui.drawables;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

/**
 * A button background with rounded corners in three colours: normal, pressed and disabled. A null
 * argument takes the SDK's blue button defaults; the radius is in dp.
 */
public class RoundedButtonDrawable extends StateListDrawable {

    public RoundedButtonDrawable(Context context, Integer normal, Integer pressed, Integer disabled,
            Float radiusDp) {
        // A null radius means 4dp, which is 8 pixels at a density of 2.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                radiusDp != null ? radiusDp : 4f, context.getResources().getDisplayMetrics());
        // States are matched in the order they are added: disabled comes first so a disabled view
        // ignores presses, pressed comes next, and the empty set comes last as the fallback.
        addState(new int[]{-android.R.attr.state_enabled},
                shape(disabled != null ? disabled : Color.parseColor("#a0c4ff"), radius));
        addState(new int[]{android.R.attr.state_pressed},
                shape(pressed != null ? pressed : Color.parseColor("#246edd"), radius));
        addState(new int[]{}, shape(normal != null ? normal : Color.parseColor("#1975ff"), radius));
    }

    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }
}
